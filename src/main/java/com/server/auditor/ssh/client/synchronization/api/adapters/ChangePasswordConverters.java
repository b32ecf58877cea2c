/*
 * Converters from stored rows to the models a password change uploads, one stateless nested class
 * per synced type. Each applies the same guard before building: a row with no positive server id,
 * or one with status STATUS_DELETED, gives null. Otherwise the model gets the row's fields, or the
 * whole row, together with its server id. Callers pick the converter matching the row type.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

/**
 * For a password change: turn each stored object the server holds into the form that carries its
 * encrypted fields, which the change sends re-encrypted under the new password. Objects the
 * server doesn't have, or that are deleted here, give null and are left out.
 */
public final class ChangePasswordConverters {

    /**
     * Only the nested classes are used; no instance of this class is made.
     */
    private ChangePasswordConverters() {
    }

    /**
     * A host model carries the address, title, icon, interaction date and SSH config id, along
     * with the server id.
     */
    public static class HostConverter implements ApiAdapterAbstract.ConverterToApi<HostDBModel, HostChangePasswordModel> {
        @Override
        public HostChangePasswordModel toApiModel(HostDBModel item) {
            // The server id is tested first, so a row that has none gives null whatever its
            // status.
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // The OS type is sent by its enum constant name, and a null backspace setting counts
            // as false.
            return new HostChangePasswordModel(item.getAddress(), item.getTitle(),
                    item.getOsModelType().name(), item.getIcon(), item.getIdOnServer(),
                    item.getInteractionDate(), item.getBackspaceType() != null && item.getBackspaceType(),
                    item.getSshConfigId());
        }
    }

    public static class GroupConverter implements ApiAdapterAbstract.ConverterToApi<GroupDBModel, GroupChangePasswordModel> {
        @Override
        public GroupChangePasswordModel toApiModel(GroupDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A group sends only its title and server id.
            return new GroupChangePasswordModel(item.getTitle(), item.getIdOnServer());
        }
    }

    public static class IdentityConverter implements ApiAdapterAbstract.ConverterToApi<IdentityDBModel, IdentityChangePasswordModel> {
        @Override
        public IdentityChangePasswordModel toApiModel(IdentityDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // An identity carries the username, title and password as they are stored in the row.
            return new IdentityChangePasswordModel(item.getUsername(), item.getTitle(),
                    item.getPassword(), item.getIdOnServer());
        }
    }

    public static class SshKeyConverter implements ApiAdapterAbstract.ConverterToApi<SshKeyDBModel, SshKeyChangePasswordModel> {
        @Override
        public SshKeyChangePasswordModel toApiModel(SshKeyDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // The whole SSH key row is handed to the model, whose constructor chooses the fields.
            return new SshKeyChangePasswordModel(item, item.getIdOnServer());
        }
    }

    public static class TagConverter implements ApiAdapterAbstract.ConverterToApi<TagDBModel, TagChangePasswordModel> {
        @Override
        public TagChangePasswordModel toApiModel(TagDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A tag's server id is cast to int here; the other converters pass it as the getter
            // returns it.
            return new TagChangePasswordModel(item, (int) item.getIdOnServer());
        }
    }

    public static class SnippetConverter implements ApiAdapterAbstract.ConverterToApi<SnippetDBModel, SnippetChangePasswordModel> {
        @Override
        public SnippetChangePasswordModel toApiModel(SnippetDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A snippet carries its title, its expression and its close-after-run default.
            return new SnippetChangePasswordModel(item.getTitle(), item.getExpression(),
                    item.getCloseAfterRunDefault(), item.getIdOnServer());
        }
    }

    public static class PortKnockingConverter implements ApiAdapterAbstract.ConverterToApi<PortKnockingDBModel, PortKnockingChangePasswordModel> {
        @Override
        public PortKnockingChangePasswordModel toApiModel(PortKnockingDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A port knocking row carries only its title and expression.
            return new PortKnockingChangePasswordModel(item.getTitle(), item.getExpression(),
                    item.getIdOnServer());
        }
    }

    public static class RuleConverter implements ApiAdapterAbstract.ConverterToApi<RuleDBModel, RuleChangePasswordModel> {
        @Override
        public RuleChangePasswordModel toApiModel(RuleDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A rule row is passed whole to the model, like SSH keys and tags.
            return new RuleChangePasswordModel(item, item.getIdOnServer());
        }
    }

    public static class KnownHostConverter implements ApiAdapterAbstract.ConverterToApi<KnownHostsDBModel, KnownHostChangePasswordModel> {
        @Override
        public KnownHostChangePasswordModel toApiModel(KnownHostsDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A known host row is passed whole, with its server id alongside.
            return new KnownHostChangePasswordModel(item, item.getIdOnServer());
        }
    }

    public static class ProxyConverter implements ApiAdapterAbstract.ConverterToApi<ProxyDBModel, ProxyChangePasswordModel> {
        @Override
        public ProxyChangePasswordModel toApiModel(ProxyDBModel item) {
            if (item.getIdOnServer() <= 0 || item.getStatus() == ApiAdapterAbstract.STATUS_DELETED) {
                return null;
            }
            // A proxy row is passed whole, with its server id alongside.
            return new ProxyChangePasswordModel(item, item.getIdOnServer());
        }
    }
}
