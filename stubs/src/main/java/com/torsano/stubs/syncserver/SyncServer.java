package com.torsano.stubs.syncserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's sync and account server (the outside service behind SyncRestInterface):
 * a small working HTTP server on 127.0.0.1 that keeps its data in memory while it runs.
 * It does the work of the calls the app makes: registration (plain and trial; a new account gets
 * a 14-day trial, after which it loses the pro features), login with the hashed password giving
 * an API key and the account's salts, two-factor (a phone registration "sends" a code, printed
 * here and readable by tests, that login, password and e-mail changes then need, status 487),
 * device activation, profile, settings, full and incremental bulk sync (server ids for new
 * objects, updated-at, deletions, the newer side wins), history paging, upload and delete, change
 * password (re-encrypted objects, new salts, all old keys revoked), change and confirm e-mail,
 * logout. A request with no valid key gets 401; an app older than the minimal version set gets
 * 490. Purchases can't be verified here, so a subscription update is refused. Team membership
 * (is-member) is answered from the e-mails made team members here, by the start arguments or
 * {@link #addTeamMember}.
 * Run: {@code java -cp stubs/target/classes:GSON_JAR com.torsano.stubs.syncserver.SyncServer
 * [port [team member e-mail...]]} (port 8000 by default, the app's default base address).
 */
public class SyncServer {

    /** The sets in the order their references point: a set refers only to sets before it. */
    static final String[] SETS = {"sshkeycrypt_set", "identity_set", "snippet_set",
            "proxycommand_set", "sshconfig_set", "telnetconfig_set", "group_set", "host_set",
            "pfrule_set", "portknocking_set", "tag_set", "taghost_set", "hostsnippet_set",
            "hostchain_set", "knownhost_set"};

    /** Reference fields and the set each refers to. */
    static final Map<String, String> REFS = new HashMap<>();

    static {
        REFS.put("ssh_key", "sshkeycrypt_set");
        REFS.put("identity", "identity_set");
        REFS.put("startup_snippet", "snippet_set");
        REFS.put("snippet", "snippet_set");
        REFS.put("proxycommand", "proxycommand_set");
        REFS.put("ssh_config", "sshconfig_set");
        REFS.put("telnet_config", "telnetconfig_set");
        REFS.put("group", "group_set");
        REFS.put("parent_group", "group_set");
        REFS.put("host", "host_set");
        REFS.put("tag", "tag_set");
        REFS.put("hosts_chain", "host_set");
    }

    private static final Pattern SET_REF = Pattern.compile("^([a-z]+_set)/(\\d+)$");
    private static final long TRIAL_MILLIS = 14L * 24 * 3600 * 1000;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> keys = new HashMap<>();
    private final Map<String, Long> keyDevices = new HashMap<>();
    private final Set<String> teamMembers = new HashSet<>();
    private HttpServer server;
    private long lastId;
    private long lastChange;
    private String minimalVersion;

    static class Account {
        String username;
        String password;
        String salt;
        String hmacSalt;
        long userId;
        long trialUntil;
        long created;
        boolean emailConfirmed;
        boolean twoFactor;
        String phone;
        String code;
        JsonObject settings;
        final Map<String, Map<Long, Stored>> sets = new HashMap<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    static class Stored {
        JsonObject object;
        long changed;
        boolean deleted;
    }

    /** Starts a server on 127.0.0.1 at the port given, 0 for any free one. */
    public static SyncServer start(int port) throws IOException {
        SyncServer syncServer = new SyncServer();
        syncServer.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        syncServer.server.createContext("/", syncServer::handle);
        syncServer.server.start();
        return syncServer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        SyncServer syncServer = start(port);
        for (int i = 1; i < args.length; i++) {
            syncServer.addTeamMember(args[i]);
        }
        System.out.println("Sync server stand-in on " + syncServer.getBaseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The app's base address for this server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Apps older than this version get 490; null accepts every version. */
    public synchronized void setMinimalVersion(String version) {
        minimalVersion = version;
    }

    /** Makes the account with this e-mail, now or once registered, a member of a team. */
    public synchronized void addTeamMember(String username) {
        teamMembers.add(username);
    }

    /** The two-factor code last "sent" to the account's phone. */
    public synchronized String getTwoFactorCode(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.code;
    }

    /** The stored objects of a set, deleted ones left out, as the server holds them. */
    public synchronized List<JsonObject> getObjects(String username, String set) {
        List<JsonObject> list = new ArrayList<>();
        for (Stored stored : objects(accounts.get(username), set).values()) {
            if (!stored.deleted) {
                list.add(stored.object.deepCopy());
            }
        }
        return list;
    }

    // Plumbing.

    static class Reply extends Exception {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            JsonElement element;
            if (value == null) {
                element = JsonNull.INSTANCE;
            } else if (value instanceof JsonElement) {
                element = (JsonElement) value;
            } else if (value instanceof String) {
                element = new JsonPrimitive((String) value);
            } else if (value instanceof Boolean) {
                element = new JsonPrimitive((Boolean) value);
            } else {
                element = new JsonPrimitive((Number) value);
            }
            object.add((String) pairs[i], element);
        }
        return object;
    }

    private static JsonArray messages(String message) {
        JsonArray array = new JsonArray();
        array.add(message);
        return array;
    }

    private static Reply fail(int code, Object... pairs) {
        return new Reply(code, obj(pairs));
    }

    private static String str(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        JsonElement body;
        try {
            synchronized (this) {
                Reply reply = route(exchange);
                code = reply.code;
                body = reply.body;
            }
        } catch (Reply reply) {
            code = reply.code;
            body = reply.body;
        } catch (RuntimeException e) {
            code = 400;
            body = obj("detail", "Bad request: " + e);
        }
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (code != 204) {
                out.write(bytes);
            }
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            return form(text);
        }
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static JsonObject form(String text) throws IOException {
        JsonObject object = new JsonObject();
        if (text == null || text.isEmpty()) {
            return object;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            object.addProperty(name, value);
        }
        return object;
    }

    private Reply route(HttpExchange exchange) throws Reply, IOException {
        checkVersion(exchange.getRequestHeaders().getFirst("User-Agent"));
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonObject query = form(exchange.getRequestURI().getRawQuery());
        JsonObject body = "GET".equals(method) || "DELETE".equals(method)
                ? new JsonObject() : readBody(exchange);
        String route = method + " " + path;
        switch (route) {
            case "POST /api/v1/account/check-username/":
                return checkUsername(body);
            case "POST /api/v1/account/register/":
            case "POST /api/v1/account/register/trial/":
                return register(body);
            case "POST /api/v1/account/password/reset/":
                System.out.println("Password reset mail for " + str(body, "username"));
                return new Reply(204, null);
            case "POST /api/v1/account/team/is-member/":
                return new Reply(200, obj("is_team_member", teamMembers.contains(checkPassword(body).username)));
            case "POST /api/v1/account/login/":
                return login(body);
            default:
                break;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = authorize(authorization);
        String key = authorization.substring(authorization.indexOf(':') + 1);
        switch (route) {
            case "POST /api/v1/account/device/migrate/":
                return new Reply(201, obj("api_key", newKey(account)));
            case "POST /api/v1/account/logout/":
                keys.remove(key);
                return new Reply(204, null);
            case "GET /api/v1/account/bulk/":
                return new Reply(200, profile(account));
            case "PUT /api/v1/account/device/":
                return new Reply(204, null);
            case "GET /api/v1/account/settings/":
                return new Reply(200, account.settings != null
                        ? account.settings : obj("synchronize_key", false));
            case "PUT /api/v1/account/settings/":
                account.settings = body;
                return new Reply(204, null);
            case "POST /api/v1/account/crypto/regenerate/":
                return new Reply(200, obj("salt", salt(), "hmac_salt", salt()));
            case "POST /api/v1/account/password/change/":
                return changePassword(account, body);
            case "POST /api/v1/account/email/change/":
                return changeEmail(account, body);
            case "POST /api/v1/account/email/confirm/":
                account.emailConfirmed = true;
                return new Reply(204, null);
            case "POST /api/v1/account/team/instructions/":
                System.out.println("Team instructions mail for " + str(body, "email"));
                return new Reply(204, null);
            case "POST /api/v1/account/subscription/":
                return new Reply(402, obj("detail", "The purchase could not be verified."));
            case "POST /api/v3/account/2fa/phone/":
                return registerPhone(account, body);
            case "POST /api/v3/account/2fa/enable/":
            case "POST /api/v3/account/2fa/disable/":
                checkCode(account, str(body, "authy_token"), 400);
                account.twoFactor = route.endsWith("enable/");
                return new Reply(204, null);
            case "GET /api/v1/sync/bulk/":
                requirePro(account);
                return new Reply(200, changes(account, time(str(query, "last_synced")), null));
            case "POST /api/v1/sync/bulk/":
                requirePro(account);
                return upload(account, body);
            case "GET /api/v1/history/":
                return historyPage(account, query);
            case "POST /api/v1/history/bulk/":
                return historyUpload(account, body, keyDevices.get(key));
            case "DELETE /api/v1/history/":
                account.history.clear();
                return new Reply(204, null);
            default:
                return new Reply(404, obj("detail", "Not found."));
        }
    }

    private void checkVersion(String userAgent) throws Reply {
        if (minimalVersion == null) {
            return;
        }
        String version = userAgent == null || !userAgent.contains("/")
                ? "" : userAgent.substring(userAgent.lastIndexOf('/') + 1);
        String[] have = version.split("\\.");
        String[] need = minimalVersion.split("\\.");
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0;
            int n = Integer.parseInt(need[i]);
            if (h != n) {
                if (h > n) {
                    return;
                }
                throw fail(490, "message", "This version of the app is no longer supported. "
                        + "Please update to " + minimalVersion + " or later.",
                        "minimal_version", minimalVersion);
            }
        }
    }

    // Accounts.

    private String salt() {
        byte[] bytes = new byte[8]; // RNCryptor v3 salts: 8 bytes
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private Reply checkUsername(JsonObject body) throws Reply {
        String username = str(body, "username");
        if (username == null || !username.matches("[^@\\s]+@[^@\\s]+")) {
            throw fail(400, "username", messages("Enter a valid email address."));
        }
        return new Reply(200, obj("result", !accounts.containsKey(username)));
    }

    private Reply register(JsonObject body) throws Reply {
        checkUsername(body);
        String username = str(body, "username");
        if (accounts.containsKey(username)) {
            throw fail(400, "username", messages("A user with that e-mail already exists."));
        }
        String password = str(body, "password1");
        if (password == null || password.isEmpty() || !password.equals(str(body, "password2"))) {
            throw fail(400, "password1", messages("The two passwords do not match."));
        }
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.salt = salt();
        account.hmacSalt = salt();
        account.userId = ++lastId;
        account.created = System.currentTimeMillis();
        account.trialUntil = account.created + TRIAL_MILLIS;
        accounts.put(username, account);
        return new Reply(201, null);
    }

    private Account checkPassword(JsonObject body) throws Reply {
        Account account = accounts.get(str(body, "username"));
        if (account == null || !account.password.equals(str(body, "password"))) {
            throw fail(401, "detail", "Wrong e-mail or password.", "auth_blocked", false);
        }
        return account;
    }

    private void checkCode(Account account, String code, int status) throws Reply {
        if (code == null || code.isEmpty()) {
            throw fail(status == 487 ? 487 : 400, "code_required", true);
        }
        if (!code.equals(account.code)) {
            throw fail(status, "authy_token", messages("Invalid code."));
        }
    }

    private JsonObject newKey(Account account) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        keys.put(key.toString(), account);
        keyDevices.put(key.toString(), ++lastId);
        return obj("username", account.username, "key", key.toString(),
                "salt", account.salt, "hmac_salt", account.hmacSalt);
    }

    private Reply login(JsonObject body) throws Reply {
        Account account = checkPassword(body);
        if (account.twoFactor) {
            checkCode(account, str(body, "authy_token"), 487);
        }
        return new Reply(200, obj("api_key", newKey(account)));
    }

    private Account authorize(String authorization) throws Reply {
        Matcher matcher = authorization == null ? null
                : Pattern.compile("^ApiKey (.+):([0-9a-f]+)$").matcher(authorization);
        Account account = matcher != null && matcher.matches() ? keys.get(matcher.group(2)) : null;
        if (account == null || !account.username.equals(matcher.group(1))) {
            throw fail(401, "detail", "Invalid API key.");
        }
        return account;
    }

    private boolean isPro(Account account) {
        return System.currentTimeMillis() < account.trialUntil;
    }

    private void requirePro(Account account) throws Reply {
        if (!isPro(account)) {
            throw fail(402, "detail", "Sync needs an active plan.");
        }
    }

    private JsonObject profile(Account account) {
        boolean pro = isPro(account);
        JsonObject period = obj("from", format(account.created), "until", format(account.trialUntil));
        return obj("account", obj("user_id", account.userId,
                "email_confirmed", account.emailConfirmed,
                "two_factor_auth", account.twoFactor,
                "plan_type", pro ? "Trial" : "Free",
                "user_type", pro ? "Trial" : "Trial expired",
                "pro_mode", pro,
                "now", format(System.currentTimeMillis()),
                "current_period", period),
                "subscription", null, "team", null);
    }

    private Reply registerPhone(Account account, JsonObject body) throws Reply {
        String phone = str(body, "cellphone");
        if (phone == null || !phone.matches("\\+?[0-9 ]{6,20}")) {
            throw fail(400, "cellphone", messages("Enter a valid phone number."));
        }
        account.phone = phone;
        account.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        System.out.println("Two-factor code for " + account.username + ": " + account.code);
        return new Reply(204, null);
    }

    private Reply changePassword(Account account, JsonObject body) throws Reply {
        if (!account.password.equals(str(body, "old_password"))) {
            throw fail(400, "detail", "The old password is wrong.", "auth_blocked", false);
        }
        if (account.twoFactor) {
            checkCode(account, str(body, "authy_token"), 487);
        }
        long now = tick();
        JsonArray items = body.has("objects") && body.get("objects").isJsonArray()
                ? body.getAsJsonArray("objects") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Stored stored = objects(account, str(item, "set_name")).get(item.get("id").getAsLong());
            if (stored == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                String name = field.getKey();
                JsonElement ref = stored.object.get(name);
                if (REFS.containsKey(name) && field.getValue().isJsonObject()) {
                    // Fields of an object it refers to, e.g. a host's SSH config.
                    Stored target = ref == null || !ref.isJsonPrimitive() ? null
                            : objects(account, REFS.get(name)).get(ref.getAsLong());
                    if (target != null) {
                        for (Map.Entry<String, JsonElement> nested
                                : field.getValue().getAsJsonObject().entrySet()) {
                            target.object.add(nested.getKey(), nested.getValue());
                        }
                        target.changed = now;
                    }
                } else if (!name.equals("id") && !name.equals("set_name")) {
                    stored.object.add(name, field.getValue());
                }
            }
            stored.changed = now;
        }
        // The history was encrypted with the old keys; the app sends it again.
        account.history.clear();
        account.password = str(body, "new_password");
        account.salt = str(body, "salt");
        account.hmacSalt = str(body, "hmac_salt");
        keys.values().removeIf(a -> a == account);
        JsonObject key = newKey(account);
        key.remove("username");
        return new Reply(201, key);
    }

    private Reply changeEmail(Account account, JsonObject body) throws Reply {
        if (!account.password.equals(str(body, "password"))) {
            throw fail(400, "password", messages("The password is wrong."));
        }
        if (account.twoFactor) {
            checkCode(account, str(body, "authy_token"), 487);
        }
        String email = str(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+") || accounts.containsKey(email)) {
            throw fail(400, "email", messages("Enter a valid, unused e-mail address."));
        }
        accounts.remove(account.username);
        if (teamMembers.remove(account.username)) {
            teamMembers.add(email);
        }
        account.username = email;
        account.emailConfirmed = false;
        accounts.put(email, account);
        return new Reply(204, null);
    }

    // Sync.

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(long millis) {
        return utc("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    /** Parses a sync time, with "T" or a space; null or empty means the beginning. */
    private static long time(String text) {
        if (text == null || text.isEmpty()) {
            return Long.MIN_VALUE;
        }
        try {
            return utc("yyyy-MM-dd HH:mm:ss").parse(text.replace('T', ' ')).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    /** A change time, later than every earlier one. */
    private long tick() {
        lastChange = Math.max(lastChange + 1, System.currentTimeMillis());
        return lastChange;
    }

    private static Map<Long, Stored> objects(Account account, String set) {
        return account.sets.computeIfAbsent(set, s -> new LinkedHashMap<>());
    }

    private JsonObject changes(Account account, long since, Map<String, Map<Long, Long>> localIds) {
        JsonObject result = new JsonObject();
        JsonObject deleted = new JsonObject();
        long now = System.currentTimeMillis();
        for (String set : SETS) {
            JsonArray list = new JsonArray();
            JsonArray gone = new JsonArray();
            Map<Long, Long> locals = localIds == null ? null : localIds.get(set);
            for (Map.Entry<Long, Stored> entry : objects(account, set).entrySet()) {
                Stored stored = entry.getValue();
                // Whole seconds: everything changed in the second of "since" is sent again.
                if (stored.changed / 1000 * 1000 < since) {
                    continue;
                }
                if (stored.deleted) {
                    gone.add(entry.getKey());
                } else {
                    JsonObject out = render(set, stored.object);
                    if (locals != null && locals.containsKey(entry.getKey())) {
                        out.addProperty("local_id", locals.get(entry.getKey()));
                    }
                    list.add(out);
                }
            }
            result.add(set, list);
            deleted.add(set, since == Long.MIN_VALUE ? new JsonArray() : gone);
        }
        result.add("deleted_sets", deleted);
        result.addProperty("now", format(now));
        return result;
    }

    /** Writes references as the app reads them: objects with id and address, plain ids in chains. */
    private static JsonObject render(String set, JsonObject stored) {
        JsonObject out = stored.deepCopy();
        out.addProperty("resource_uri", "/api/v1/" + set + "/" + stored.get("id").getAsLong() + "/");
        if ("hostchain_set".equals(set)) {
            return out;
        }
        for (Map.Entry<String, String> ref : REFS.entrySet()) {
            JsonElement value = out.get(ref.getKey());
            if (value != null && value.isJsonPrimitive()) {
                long id = value.getAsLong();
                out.add(ref.getKey(), obj("id", id,
                        "resource_uri", "/api/v1/" + ref.getValue() + "/" + id + "/"));
            }
        }
        return out;
    }

    private Reply upload(Account account, JsonObject body) throws Reply {
        long since = time(str(body, "last_synced"));
        boolean handleErrors = body.has("handle_errors") && body.get("handle_errors").getAsBoolean();
        long now = tick();
        Map<String, Map<Long, Long>> localToId = new HashMap<>();
        Map<String, Map<Long, Long>> idToLocal = new HashMap<>();
        List<Object[]> applied = new ArrayList<>();
        // First every object gets its server id, so references inside the upload resolve.
        for (String set : SETS) {
            JsonElement items = body.get(set);
            if (items == null || !items.isJsonArray()) {
                continue;
            }
            for (JsonElement element : items.getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                Map<Long, Stored> stored = objects(account, set);
                Stored target;
                if (item.has("id") && !item.get("id").isJsonNull()) {
                    long id = item.get("id").getAsLong();
                    target = stored.get(id);
                    if (target == null || target.deleted) {
                        if (handleErrors) {
                            throw fail(400, "object_type", set, "id", id,
                                    "error", "The object was deleted on the server.",
                                    "now", format(now));
                        }
                        continue;
                    }
                    // The newer side wins: an older copy leaves the server's one in place.
                    if (newer(target.object, item)) {
                        continue;
                    }
                } else {
                    long localId = item.get("local_id").getAsLong();
                    target = new Stored();
                    long id = ++lastId;
                    target.object = obj("id", id);
                    stored.put(id, target);
                    localToId.computeIfAbsent(set, s -> new HashMap<>()).put(localId, id);
                    idToLocal.computeIfAbsent(set, s -> new HashMap<>()).put(id, localId);
                }
                applied.add(new Object[]{set, target, item});
            }
        }
        for (Object[] entry : applied) {
            String set = (String) entry[0];
            Stored target = (Stored) entry[1];
            JsonObject item = (JsonObject) entry[2];
            long id = target.object.get("id").getAsLong();
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                String name = field.getKey();
                if (name.equals("id") || name.equals("local_id")) {
                    continue;
                }
                JsonElement value = field.getValue();
                if (REFS.containsKey(name)) {
                    value = resolve(account, set, item, REFS.get(name), value, localToId, handleErrors);
                }
                target.object.add(name, value);
            }
            if (!target.object.has("updated_at") || target.object.get("updated_at").isJsonNull()) {
                target.object.addProperty("updated_at", format(now));
            }
            target.object.addProperty("id", id);
            target.changed = now;
            target.deleted = false;
        }
        JsonElement deleteSets = body.get("delete_sets");
        if (deleteSets != null && deleteSets.isJsonObject()) {
            for (Map.Entry<String, JsonElement> set : deleteSets.getAsJsonObject().entrySet()) {
                if (!set.getValue().isJsonArray()) {
                    continue;
                }
                for (JsonElement id : set.getValue().getAsJsonArray()) {
                    Stored stored = objects(account, set.getKey()).get(id.getAsLong());
                    if (stored != null) {
                        stored.deleted = true;
                        stored.changed = now;
                    }
                }
            }
        }
        return new Reply(200, changes(account, since, idToLocal));
    }

    /** True when the server's copy was changed later than the uploaded one. */
    private static boolean newer(JsonObject server, JsonObject upload) {
        String ours = str(server, "updated_at");
        String theirs = str(upload, "updated_at");
        return ours != null && theirs != null && time(ours) > time(theirs);
    }

    private JsonElement resolve(Account account, String set, JsonObject item, String target,
                                JsonElement value, Map<String, Map<Long, Long>> localToId,
                                boolean handleErrors) throws Reply {
        if (value == null || value.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (value.isJsonArray()) {
            JsonArray ids = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                ids.add(resolve(account, set, item, target, element, localToId, handleErrors));
            }
            return ids;
        }
        if (value.isJsonObject()) {
            value = value.getAsJsonObject().get("id");
        }
        String text = value.getAsString();
        Matcher matcher = SET_REF.matcher(text);
        Long id = null;
        if (matcher.matches()) {
            // "set/N": the object with local id N in this upload, else the one with server id N.
            long n = Long.parseLong(matcher.group(2));
            Map<Long, Long> locals = localToId.get(matcher.group(1));
            id = locals != null && locals.containsKey(n) ? locals.get(n) : n;
            target = matcher.group(1);
        } else if (text.matches("\\d+")) {
            id = Long.parseLong(text);
        }
        Stored stored = id == null ? null : objects(account, target).get(id);
        if (stored == null || stored.deleted) {
            if (handleErrors) {
                JsonElement localId = item.get("local_id");
                throw fail(400, "object_type", set,
                        "local_id", localId == null ? null : localId.getAsLong(),
                        "id", item.has("id") ? item.get("id").getAsLong() : null,
                        "error", "It refers to " + text + ", which the server does not hold.",
                        "now", format(System.currentTimeMillis()));
            }
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(id);
    }

    // History.

    private Reply historyPage(Account account, JsonObject query) {
        int limit = query.has("limit") ? query.get("limit").getAsInt() : 50;
        int offset = query.has("offset") ? query.get("offset").getAsInt() : 0;
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(account.history.size(), offset + limit); i++) {
            page.add(account.history.get(i));
        }
        int total = account.history.size();
        String next = offset + limit < total
                ? "/api/v1/history/?limit=" + limit + "&offset=" + (offset + limit) : null;
        return new Reply(200, obj("objects", page, "meta", obj("limit", limit, "offset", offset,
                "total_count", total, "next", next)));
    }

    private Reply historyUpload(Account account, JsonObject body, Long deviceId) {
        String now = format(System.currentTimeMillis());
        JsonArray created = new JsonArray();
        JsonArray items = body.has("objects") && body.get("objects").isJsonArray()
                ? body.getAsJsonArray("objects") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            entry.addProperty("id", ++lastId);
            entry.add("device", obj("id", deviceId));
            entry.addProperty("created_at", now);
            entry.addProperty("updated_at", now);
            account.history.add(entry);
            created.add(entry);
        }
        JsonArray deleted = new JsonArray();
        if (body.has("deleted") && body.get("deleted").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("deleted")) {
                account.history.removeIf(h -> h.get("id").getAsLong() == id.getAsLong());
                deleted.add(id);
            }
        }
        return new Reply(201, obj("objects", created, "deleted", deleted, "now", now));
    }
}
