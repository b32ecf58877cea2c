/*
 * Holds the column names shared by the database code. Callers use them to read cursors and fill
 * ContentValues, as OldDataSchemeLoader does, so a renamed value changes which column every such
 * caller touches. Some constant names differ from their string values, and some values repeat, so
 * always refer to the constant rather than retyping the string.
 */
package com.server.auditor.ssh.client.database;

public class Column {

    /**
     * "_id" is the name Android's CursorAdapter requires for the row id column, so tables read
     * through adapters must expose it.
     */
    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String TAG_ID = "tag_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String CREATED_AT = "created_at";
    /**
     * OldDataSchemeLoader writes the host part of a parsed ssh URI into this column of the new
     * hosts table.
     */
    public static final String ADDRESS = "address";
    /**
     * Read from the old uris cursor and written as null in ssh_config when the value is 22.
     */
    public static final String PORT = "port";
    public static final String USERNAME = "username";
    public static final String TITLE = "title";
    public static final String SSH_KEY_TITLE = "ssh_key_title";
    /**
     * OldDataSchemeLoader rebuilds URIs itself from username, host and port, so no cursor in the
     * shown code reads this column.
     */
    public static final String URI = "uri";
    public static final String INTERACTION_DATE = "interaction_date";
    public static final String MARKER = "marker";
    public static final String COMMENT = "comment";
    public static final String CONNECTION_STATUS = "connection_status";
    /**
     * Holds the password after StringEncryptor has re-encrypted it, not the plain text.
     */
    public static final String PASSWORD = "password";
    public static final String FONT_SIZE = "font_size";
    /**
     * Links an old host row to its row in the uris cursor.
     */
    public static final String URI_ID = "uri_id";
    public static final String SSH_CONFIG_ID = "ssh_config_id";
    public static final String SSH_IDENTITY_ID = "ssh_identity_id";
    public static final String HISTORY_ID = "history_id";
    /**
     * The constant name and its stored value differ.
     */
    public static final String RULE_LABEL = "label";
    /**
     * Same value as TITLE, so both constants name one column string.
     */
    public static final String TITLE_USERS_KEY = "title";
    public static final String COMPLETION_DICT_ID = "dict_id";
    public static final String COMMAND = "command";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String LOCAL_PORT = "local_port";
    public static final String REMOTE_PORT = "remote_port";
    public static final String BOUND_ADDRESS = "bound_address";
    public static final String HOST_ID = "host_id";
    public static final String CLOSE_AFTER_RUN = "close_after_run";
    public static final String FORWARDING_HOST = "forwarding_host";
    public static final String IS_VISIBLE = "is_visible";
    public static final String RECENT_CONNECTION_DATE = "recent_connection_date";
    public static final String HOSTNAMES = "hostnames";
    /**
     * Read from the old uris cursor when a URI is rebuilt. New host rows store the address under
     * ADDRESS instead.
     */
    public static final String HOST = "host";
    public static final String HOST_TITLE = "host_title";
    public static final String CHARSET = "charset";
    public static final String PROXY_HOST = "proxy_host";
    public static final String PROXY_ID = "proxy_id";
    public static final String PROXY_USERNAME = "proxy_username";
    public static final String PROXY_PASSWORD = "proxy_password";
    public static final String PROXY_PORT = "proxy_port";
    public static final String PROXY_TYPE = "proxy_type";
    /**
     * The value is spelled "color_schema", unlike the constant name.
     */
    public static final String COLOR_SCHEME = "color_schema";
    public static final String IS_FORWARD_PORT = "is_forward_port";
    public static final String USE_COUNTER = "use_counter";
    public static final String LOCAL_CONFIG_ID = "local_config_id";
    public static final String USE_SSH_KEY = "use_ssh_key";
    public static final String IS_USE_AGENT_FORWARDING = "is_use_agent_forwarding";
    public static final String DEVICE_ID = "device_id";
    /**
     * Copied unchanged from old host rows and old port-forwarding rows.
     */
    public static final String ID_ON_SERVER = "id_on_server";
    public static final String GROUP_ID = "group_id";
    public static final String PARENT_GROUP_ID = "parent_group_id";
    public static final String GROUP_TITLE = "group_title";
    public static final String STATUS = "status";
    public static final String CHAINING_HOSTS = "chaining_hosts";
    public static final String HISTORY_TYPE = "history_type";
    public static final String ICON = "icon";
    /**
     * Holds the timestamp of old connection rows, which the history migration moves into
     * CREATED_AT.
     */
    public static final String DATETIME = "datetime";
    public static final String TELNET_IDENTITY_ID = "telnet_identity_id";
    public static final String TELNET_CONFIG_ID = "telnet_config_id";
    public static final String IS_USE_MOSH = "is_use_mosh";
    public static final String MOSH_SERVER_COMMAND = "mosh_server_command";
    /**
     * The constant name and its value differ; the migration uses this one constant for both the
     * old and the new hosts tables.
     */
    public static final String OS_NAME = "host_os";
    public static final String SSH_KEY_ID = "ssh_key_id";
    public static final String KEY_TYPE = "key_type";
    /**
     * These three values use camelCase, unlike the other snake_case column names.
     */
    public static final String PASS_PHRASE = "passPhrase";
    public static final String KEY_PUBLIC = "publicKey";
    public static final String KEY_PRIVATE = "privateKey";
    public static final String EXPRESSION = "expression";
    public static final String IDENTITY_ID = "identity_id";
    public static final String SNIPPET_ID = "snippet_id";
    /**
     * The constant name is spelled differently from its value.
     */
    public static final String IS_CUSROS_BLINK = "is_cursor_blink";
    public static final String BACKSPACE_TYPE = "backspace_type";
    public static final String LOCAL_SHELL_ARGC = "local_shell_argc";
    public static final String STRICT_CHECK_HOST_KEY = "strict_check_host_key";
    public static final String LOCAL_SHELL_PATH = "local_shell_path";
    public static final String AUTO_FORWARD = "auto_forwarding";
    public static final String KEEP_ALIVE_PACKAGES = "keep_alive_packages";
    public static final String START_UP_SNIPPET_ID = "start_up_snippet_id";
    public static final String START_UP_SNIPPET_EXPRESSION = "start_up_snippet_expression";
    public static final String START_UP_SNIPPET_TITLE = "start_up_snippet_title";
    /**
     * Four shortcut slots, plus an order column beside them.
     */
    public static final String SHORTCUT_1 = "shortcut_1";
    public static final String SHORTCUT_2 = "shortcut_2";
    public static final String SHORTCUT_3 = "shortcut_3";
    public static final String SHORTCUT_4 = "shortcut_4";
    public static final String SHORTCUT_ORDER = "shortcut_order";
    public static final String ENVIRONMENT_VARIABLES = "env_variables";
    public static final String TIMEOUT = "timeout";
}
