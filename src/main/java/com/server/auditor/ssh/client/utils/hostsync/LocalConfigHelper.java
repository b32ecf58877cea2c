/*
 * Creates, updates and deletes local-shell config rows through the local-config DB adapter,
 * turning LocalProperties into rows. An update copies the terminal settings onto the stored row
 * and reconciles the startup snippet before saving.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

public class LocalConfigHelper {

    /**
     * Null properties give null and write nothing.
     */
    public static Long createLocalConfig(LocalProperties localProperties) {
        if (localProperties == null) {
            return null;
        }
        LocalConfigDBModel localConfigDBModel = localProperties.toDBModel();
        return AdapterRegistry.getInstance().getLocalConfigDbAdapter().add(localConfigDBModel);
    }

    /**
     * localProperties must be non-null and a row must exist at sshConfigId, which here holds a
     * local config id. Returns the id read from the stored model.
     */
    public static long updateLocalConfig(long sshConfigId, LocalProperties localProperties) {
        LocalConfigDBModel localConfigDBModel = AdapterRegistry.getInstance().getLocalConfigDbAdapter()
                .getItemByLocalId(sshConfigId);

        copyLocalProperties(localConfigDBModel, localProperties);

        // A new snippet whose id differs from the stored one replaces it, no new snippet clears
        // it, and a missing stored one takes the new id. For example, stored 5 with new 8 gives 8,
        // while stored 5 with new 5 matches no branch and stays 5.
        if (localProperties.getStartupSnippet() != null && localConfigDBModel.getStartupSnippetId() != null &&
                localProperties.getStartupSnippet().getId() != localConfigDBModel.getStartupSnippetId().longValue()) {
            localConfigDBModel.setStartupSnippetId(localProperties.getStartupSnippet().getId());
        } else if (localProperties.getStartupSnippet() == null) {
            localConfigDBModel.setStartupSnippetId(null);
        } else if (localConfigDBModel.getStartupSnippetId() == null) {
            localConfigDBModel.setStartupSnippetId(localProperties.getStartupSnippet().getId());
        }

        AdapterRegistry.getInstance().getLocalConfigDbAdapter()
                .editByLocalId(sshConfigId, localConfigDBModel.toContentValues());
        return localConfigDBModel.getId();
    }

    public static void deleteLocalConfig(long localConfigId) {
        AdapterRegistry.getInstance().getLocalConfigDbAdapter().removeItemByLocalId(localConfigId);
    }

    /**
     * Writes onto the passed model and returns that same model.
     */
    private static LocalConfigDBModel copyLocalProperties(LocalConfigDBModel localConfigDBModel, LocalProperties localProperties) {
        localConfigDBModel.setCharset(localProperties.getCharset());
        localConfigDBModel.setColorScheme(localProperties.getColorScheme());
        localConfigDBModel.setFontSize(localProperties.getFontSize());
        localConfigDBModel.setLocalShellPath(localProperties.getLocalPath());
        localConfigDBModel.setLocalShellArgc(localProperties.getLocalArgv());
        return localConfigDBModel;
    }


}
