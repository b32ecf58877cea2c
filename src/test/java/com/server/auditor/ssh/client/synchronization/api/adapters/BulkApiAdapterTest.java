/*
 * Uses the tag tables to check which locally written rows BulkApiAdapter picks for the next
 * upload. The adapter is built with two mappers that turn a row into "local <id>" or "remote
 * <serverId>". Each assertion therefore shows both which rows were picked and which id each one is
 * sent by. synced() inserts a row as one the server already holds.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * Local writes through an API adapter, and what the next bulk upload takes from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BulkApiAdapterTest {

    private TagDBAdapter tags;
    private TagApiAdapter api;
    private BulkApiAdapter<String, TagDBModel> bulk;

    @Before
    public void setUp() {
        tags = new TagDBAdapter(RuntimeEnvironment.getApplication().getContentResolver());
        api = new TagApiAdapter(tags);
        bulk = new BulkApiAdapter<>(tags, tag -> "local " + tag.getIdInDatabase(),
                tag -> "remote " + tag.getIdOnServer());
    }

    private TagDBModel synced(String title, long serverId) {
        TagDBModel tag = new TagDBModel(title);
        tag.setIdOnServer(serverId);
        // Marked synced, the row is left out of uploads until it changes again.
        tag.setStatus(ApiAdapterAbstract.STATUS_SYNCED);
        // The local id from the insert is stored on the model so later puts and deletes address
        // this row.
        tag.setIdInDatabase(tags.add(tag));
        return tag;
    }

    @Test
    public void changedRowsGoUpByLocalIdUntilTheServerHasThemThenByServerId() {
        long created = api.postItem(new TagDBModel("new"));
        TagDBModel known = synced("known", 70);
        synced("untouched", 71);
        known.setTitle("renamed");
        api.putItem(known);

        // The new row has no server id and goes by its local id. The renamed row goes by its
        // server id, 70. The untouched row, 71, is not sent.
        assertEquals(Arrays.asList("local " + created, "remote 70"), bulk.getUpdateModels());
    }

    @Test
    public void deletingARowTheServerHasWaitsForTheUploadAndAnUnsentRowGoesAtOnce() {
        TagDBModel known = synced("known", 70);
        TagDBModel unsent = tags.getItemByLocalId(api.postItem(new TagDBModel("unsent")));

        // The server holds this row, so its deletion must wait for the upload.
        api.deleteItem(known);
        api.deleteItem(unsent);

        // The unsent row was never on the server, so it is removed at once.
        assertNull(tags.getItemByLocalId(unsent.getIdInDatabase()));
        assertEquals(Collections.emptyList(), bulk.getUpdateModels());
        // Neither deleted row is an update; only server id 70 waits in the deleted list for the
        // upload.
        assertEquals(Collections.singletonList(70L), tags.getDeletedRemoteId());
    }
}
