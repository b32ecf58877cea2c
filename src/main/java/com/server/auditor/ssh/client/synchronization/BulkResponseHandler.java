/*
 * Turns a bulk sync HTTP response into local effects, with handleBulkResponse as the entry point.
 * It always returns the status code and acts on the response only when sync is enabled. For a 200
 * or 201 response, the server time from the body is stored in preferences and the data is then
 * merged into the local store kind by kind. A 400 error body is decoded into a BulkBadRequest for
 * the caller's Bundle, with a fallback that only records the server time; a single
 * SimpleDateFormat made per call is shared by the steps that parse and reformat that time.
 */
package com.server.auditor.ssh.client.synchronization;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequestWithNow;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.ReorderGroupUtil;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.merge.BulkDataMergeService;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeChainHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeGroups;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeKnownHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergePortKnockings;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeProxies;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeRule;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippetHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippets;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshConfigs;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTagHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTags;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTelnetConfigs;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

class BulkResponseHandler {

    /**
     * Receives the normalized server time under the key "Last Synced Time for bulk", written with
     * apply(), so the write is asynchronous.
     */
    private AppPreferences mSharedPreferences;

    BulkResponseHandler(AppPreferences mSharedPreferences) {
        this.mSharedPreferences = mSharedPreferences;
    }

    /**
     * Runs for 200 and 201, and a null body does nothing. The server time is stored first and the
     * merge runs afterwards; a time that fails to parse is logged to Crashlytics and the merge
     * still runs.
     */
    private void handleBulkBody(String action, Response<BulkModelFullData> response,
                                SimpleDateFormat simpleDateFormat) {
        final BulkModelFullData bulkModelFullData = response.body();
        if (bulkModelFullData != null) {
            try {
                // The 'T' separator is swapped for a space to fit yyyy-MM-dd HH:mm:ss.
                // SimpleDateFormat.parse reads from the start and ignores trailing text, so
                // fractional seconds or a zone suffix after the seconds are dropped. The value is
                // reformatted with the same format object, giving a space-separated value accurate
                // to the second.
                Date convertedCurrentTime = simpleDateFormat.parse(
                        bulkModelFullData.lastSync.replace('T', ' '));
                convertedCurrentTime.setTime(convertedCurrentTime.getTime());

                Timber.i("Sync Now: %s", bulkModelFullData.lastSync);

                mSharedPreferences
                        .edit()
                        .putString("Last Synced Time for bulk",
                                simpleDateFormat.format(convertedCurrentTime))
                        .apply();
            } catch (ParseException e) {
                Crashlytics.logException(e);
            }

            this.mergeFromBulk(action, bulkModelFullData);
        }
    }

    /**
     * Fallback for a 400 whose body could not be decoded as a BulkBadRequest: it decodes the body
     * as BulkBadRequestWithNow and stores mNow the same way handleBulkBody stores lastSync. Decode
     * and parse failures are thrown to handleBulkResponse, which logs them, and a null result
     * leaves the preferences unchanged.
     */
    private void handleErrorBody(Response<BulkModelFullData> response,
                                 SimpleDateFormat simpleDateFormat) throws IOException, ParseException {
        final Converter<ResponseBody, BulkBadRequestWithNow> errorsConverter =
                RetrofitHelper.getRetrofit()
                        .responseBodyConverter(BulkBadRequestWithNow.class, new Annotation[0]);
        BulkBadRequestWithNow badRequest = errorsConverter.convert(response.errorBody());

        if (badRequest != null) {
            Date convertedCurrentTime = simpleDateFormat.parse(
                    badRequest.mNow.replace('T', ' '));
            convertedCurrentTime.setTime(convertedCurrentTime.getTime());

            Timber.i("Sync Now: %s", badRequest.mNow);

            mSharedPreferences
                    .edit()
                    .putString("Last Synced Time for bulk",
                            simpleDateFormat.format(convertedCurrentTime))
                    .apply();
        }
    }

    /**
     * Applies each kind of server data to the local store through its own merge service, all
     * sharing the response's DeleteSet and one merge type.
     */
    private void mergeFromBulk(String action, BulkModelFullData bulkModelFullData) {
        List<SshKeyFullData> keys = bulkModelFullData.sshKeys;
        List<IdentityFullData> identities = bulkModelFullData.sshIdentities;
        List<SshConfigFullData> sshConfigs = bulkModelFullData.sshConfigs;
        List<TelnetConfigFullData> telnetConfigs = bulkModelFullData.telnetConfigs;
        List<ProxyFullData> proxies = bulkModelFullData.proxies;
        List<GroupFullData> groupsToUpdate = bulkModelFullData.groups;
        List<HostFullData> hostsToUpdate = bulkModelFullData.hosts;
        List<RuleFullData> rulesToUpdate = bulkModelFullData.pfRules;
        List<TagFullData> tagsToUpdate = bulkModelFullData.tags;
        List<KnownHostFullData> knownHosts = bulkModelFullData.knownHosts;
        List<TagHostFullData> taghostsToUpdate = bulkModelFullData.tagHosts;
        List<SnippetHostFullData> snippetHostsToUpdate = bulkModelFullData.snippetHosts;
        List<ChainHostFullData> chainHosts = bulkModelFullData.chainHosts;
        List<SnippetFullData> snippetsToUpdate = bulkModelFullData.snippets;
        List<PortKnockingFullData> portKnockingsToUpdate = bulkModelFullData.portKnockings;
        DeleteSet deleteSet = bulkModelFullData.deleteSet;

        // Merge type comes from the action: action_get_first_bulk gives FirstMerge, while
        // action_get_bulk, action_put_bulk and any other action, such as action_full_sync, keep
        // DefaultMerge.
        SyncIntentService.MergeType mergeType = SyncIntentService.MergeType.DefaultMerge;

        if (action.equals("action_get_first_bulk")) {
            mergeType = SyncIntentService.MergeType.FirstMerge;
        } else if (action.equals("action_get_bulk") || action.equals(
                "action_put_bulk")) {
            mergeType = SyncIntentService.MergeType.DefaultMerge;
        }

        // Keys and identities are merged only when identities are synced, matching
        // BulkModelCreator, which sends none of them otherwise.
        if (SyncServiceHelper.isIdentitySynced()) {
            new BulkMergeSshKeys().merge(keys, deleteSet, mergeType);
            new BulkMergeIdentities().merge(identities, deleteSet, mergeType);
        }

        // Merge order: snippets, proxies and configs first, then groups, hosts, port knockings and
        // rules, then tags, tag hosts, snippet hosts, chain hosts and known hosts. Changing the
        // order changes which records already exist when each merge runs.
        new BulkMergeSnippets().merge(snippetsToUpdate, deleteSet, mergeType);
        new BulkMergeProxies().merge(proxies, deleteSet, mergeType);
        new BulkMergeSshConfigs().merge(sshConfigs, deleteSet, mergeType);
        new BulkMergeTelnetConfigs().merge(telnetConfigs, deleteSet, mergeType);
        BulkDataMergeService<GroupFullData> groupsMergeService = new BulkMergeGroups();
        // The group list is reordered in place before merging, so the groups merge sees the
        // reordered list.
        new ReorderGroupUtil<>().reorderGroupList(groupsToUpdate);
        groupsMergeService.merge(groupsToUpdate, deleteSet, mergeType);
        new BulkMergeHosts().merge(hostsToUpdate, deleteSet, mergeType);
        new BulkMergePortKnockings().merge(portKnockingsToUpdate, deleteSet, mergeType);
        new BulkMergeRule().merge(rulesToUpdate, deleteSet, mergeType);
        new BulkMergeTags().merge(tagsToUpdate, deleteSet, mergeType);
        new BulkMergeTagHosts().merge(taghostsToUpdate, deleteSet, mergeType);
        new BulkMergeSnippetHosts().merge(snippetHostsToUpdate, deleteSet, mergeType);
        new BulkMergeChainHosts().merge(chainHosts, deleteSet, mergeType);
        new BulkMergeKnownHosts().merge(knownHosts, deleteSet, mergeType);

    }

    /**
     * Returns the HTTP status code in every case so callers can branch on it, and bulkData is only
     * written for a decodable 400 body. With sync disabled, nothing is parsed, stored or merged.
     */
    int handleBulkResponse(String action, Response<BulkModelFullData> response, Bundle bulkData) {
        int responseCode = response.code();
        if (!AppSettings.getInstance().isSyncEnabled()) {
            return responseCode;
        }

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);

        // A full sync that did not get 200 or 201, for example 400 or 500, is reported to
        // ActiveSessions with its code. This runs before the switch, so it also fires for codes
        // the switch ignores.
        if ("action_full_sync".equals(action)
                && responseCode != 200
                && responseCode != 201) {
            ActiveSessions.getInstance().onSyncFailed(responseCode);
        }

        // Codes other than 200, 201 and 400 fall out of the switch with no further handling.
        switch (responseCode) {
            case 200:
            case 201:
                this.handleBulkBody(action, response, simpleDateFormat);
                break;
            case 400:
                if (response.errorBody() != null) {
                    try {
                        // Any exception while decoding, not only IOException, is logged and
                        // triggers the BulkBadRequestWithNow fallback.
                        final Converter<ResponseBody, BulkBadRequest> errorsConverter =
                                RetrofitHelper.getRetrofit()
                                .responseBodyConverter(BulkBadRequest.class, new Annotation[0]);

                        BulkBadRequest badRequest = errorsConverter.convert(response.errorBody());

                        if (badRequest != null) {
                            // Stored under bad_request_error_model for the caller; a null decode
                            // result leaves the Bundle unchanged.
                            bulkData.putParcelable("bad_request_error_model", badRequest);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        try {
                            this.handleErrorBody(response, simpleDateFormat);
                        } catch (IOException | ParseException e1) {
                            Crashlytics.logException(e1);
                        }
                    }
                }
                break;
        }

        return responseCode;
    }
}
