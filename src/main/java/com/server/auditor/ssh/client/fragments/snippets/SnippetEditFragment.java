/*
 * Edits a command snippet: title, script text, a close-after-run switch and a set of default hosts
 * held as snippet-host link models. onCreate loads the snippet's stored links when it already has
 * a database id, the picker fragment opened from the hosts row replaces them through
 * SnippetHostsCallback, and updateHostsSummary renders them. saveItem requires a non-empty script,
 * posts or puts the snippet, then diffs the chosen links against the stored ones to delete and add
 * links, closes the screen, starts a full sync and announces the snippet on the event bus.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.hosteditor.BaseSaveEditorFragment;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

import java.util.ArrayList;
import java.util.List;

public class SnippetEditFragment extends BaseSaveEditorFragment implements Countable {
    private EditText titleInput;
    private MaterialEditText scriptInput;
    private SwitchCompat closeAfterRunSwitch;
    private EditTextValidator validator;
    private ViewGroup hostsPickerLayout;

    private SnippetDBModel editedSnippet;
    /**
     * Links chosen as default hosts; package-visible so SnippetHostsCallback can replace its
     * contents in place. This same list object is handed to the picker fragment.
     */
    List<SnippetHostDBModel> selectedHosts = new ArrayList<>();

    @Override
    public void setupTextWatchers() {
        scriptInput.addTextChangedListener(new MenuRefreshTextWatcher(this));
    }

    /**
     * @return false if validation failed
     */
    private boolean isValid() {
        // Runs NotEmptyValidator over the script input bound in setupValidator, passing the
        // required_field message.
        return validator.validate(R.string.required_field, new NotEmptyValidator(this));
    }

    /**
     * Copies server id, update time and database id from the edited snippet, so a put updates that
     * record.
     */
    private SnippetDBModel buildSnippet() {
        SnippetDBModel snippetDBModel = new SnippetDBModel(titleInput.getText()
                .toString(), scriptInput
                .getText()
                .toString(), closeAfterRunSwitch.isChecked());

        if (editedSnippet != null) {
            snippetDBModel.setIdOnServer(editedSnippet.getIdOnServer());
            snippetDBModel.setUpdatedAtTime(editedSnippet.getUpdatedAtTime());
            snippetDBModel.setIdInDatabase(editedSnippet.getIdInDatabase());
        }

        return snippetDBModel;
    }

    private void fillFields() {
        if (editedSnippet != null) {
            // Refilled from the snippet on every onCreateView, so text typed earlier is replaced
            // when views are recreated.
            titleInput.setText(editedSnippet.getTitle());
            scriptInput.setText(editedSnippet.getExpression());
            closeAfterRunSwitch.setChecked(editedSnippet.getCloseAfterRunDefault());
        }
        updateHostsSummary();
    }

    private void setupValidator() {
        validator = new EditTextValidator(scriptInput);
    }

    /**
     * Shows the chosen hosts as a comma-separated list, using each host's alias or its host field
     * when the alias is empty and skipping links whose host is not in the database; a host aliased
     * web plus an unaliased host h2 give "web, h2". Package-visible so SnippetHostsCallback can
     * refresh it.
     */
    final void updateHostsSummary() {
        TextView result = (TextView) hostsPickerLayout.findViewById(R.id.default_hosts_picker);
        if (result != null) {
            result.setText(null);
            StringBuilder sb = new StringBuilder();
            HostsDBAdapter dbAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            for (SnippetHostDBModel model : selectedHosts) {
                BaseConnection connection = dbAdapter.getApplicationModel(model.getHostId());
                if (connection != null) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    if (!TextUtils.isEmpty(connection.getAlias())) {
                        sb.append(connection.getAlias());
                    } else {
                        sb.append(connection.getHost());
                    }
                }
            }
            final RelativeLayout layout = (RelativeLayout) hostsPickerLayout.findViewById(R.id.clear_defaults_button_layout);
            final ImageButton button = (ImageButton) hostsPickerLayout.findViewById(R.id.clear_defaults_image_button);
            // Any theme id other than 0 swaps the clear button to the green circle background.
            if(AppSettings.getInstance().getThemeId() != 0){
                button.setBackground(getActivity()
                    .getResources()
                    .getDrawable(R.drawable.circle_btn_selector_green));
            }

            // The clear control shows only when hosts are chosen; its click empties selectedHosts
            // and the summary without touching stored links, which saveItem later deletes through
            // the diff.
            if (selectedHosts.size() != 0) {
                layout.setVisibility(View.VISIBLE);
                button.setOnClickListener(v -> {
                    layout.setVisibility(View.GONE);
                    selectedHosts.clear();
                    result.setText(null);
                });
            } else {
                layout.setVisibility(View.GONE);
            }

            result.setText(sb.toString());
        }
    }

    /**
     * Opens the picker over content_frame on the back stack with the current snippet and the
     * selectedHosts list; the picker reports back through SnippetHostsCallback, which pops it.
     */
    private void openHostPicker(View v) {
        DefaultHostsPickerFragment fragment = new DefaultHostsPickerFragment();
        if (editedSnippet != null) {
            SnippetItem item = new SnippetItem(editedSnippet);
            fragment.setSnippetItem(item);
        }

        fragment.setHostModels(selectedHosts);
        fragment.setHostsCallback(new SnippetHostsCallback(this));

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void saveItem() {
        // An empty script stops the save before anything is written.
        if (!isValid()) {
            return;
        }

        SnippetDBModel toSave = buildSnippet();
        // For a new snippet the id returned by postItem is written into every chosen link before
        // the links are saved.
        if (editedSnippet == null) {
            long id = AdapterRegistry.getInstance().getSnippetApiAdapter().postItem(toSave);
            for (SnippetHostDBModel model : selectedHosts) {
                model.setSnippetId(id);
            }
        } else {
            AdapterRegistry.getInstance().getSnippetApiAdapter().putItem(toSave);
        }

        ApiAdapterAbstract snippetHostApiAdapter = AdapterRegistry.getInstance().getSnippetHostApiAdapter();

        SnippetItem item = new SnippetItem(toSave);

        // Loads stored links for this snippet whose status is not 2, using the query
        // snippet_id=<id> and status!=2.
        List<SnippetHostDBModel> hostModels = AdapterRegistry.getInstance()
                .getSnippetHostDbAdapter()
                .getItemList(String.format("%s=%s and %s!=%s", "snippet_id", item.getId(),
                        "status", 2));

        // Both diffs rely on the link model's equals: stored {A, B} and chosen {B, C} delete A,
        // add C and leave B untouched.
        List<SnippetHostDBModel> forDelete = new ArrayList<>();
        forDelete.addAll(hostModels);
        forDelete.removeAll(selectedHosts);

        List<SnippetHostDBModel> forAdd = new ArrayList<>();
        forAdd.addAll(selectedHosts);
        forAdd.removeAll(hostModels);

        for (SnippetHostDBModel model : forDelete) {
            snippetHostApiAdapter.deleteItem(model);
        }

        for (SnippetHostDBModel model : forAdd) {
            snippetHostApiAdapter.postItem(model);
        }

        getActivity().getSupportFragmentManager().popBackStack();

        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        EventBusProvider.getBus().post(new SnippetItemHolder(new SnippetItem(toSave)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored links are read only for a snippet already in the database (id above 0); a new
        // snippet starts with no hosts.
        if (getArguments() != null) {
            editedSnippet = getArguments().getParcelable("bundle_snippet_key");
            if (editedSnippet != null && editedSnippet.getIdInDatabase() > 0L) {
                SnippetItem item = new SnippetItem(editedSnippet);
                List<SnippetHostDBModel> hostModels = AdapterRegistry.getInstance()
                        .getSnippetHostDbAdapter()
                        .getItemList(String.format("%s=%s and %s!=%s", "snippet_id", item.getId(),
                                "status", 2));
                selectedHosts.addAll(hostModels);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the summary each time the screen starts again, such as after the picker
        // closes.
        updateHostsSummary();
    }

    @Override
    public boolean isAliasEmpty() {
        // The script, not the title, decides emptiness here.
        return scriptInput.getText()
                .length() < 1;
    }

    /**
     * With a null model no arguments are set, so the screen opens as a new snippet.
     */
    public static SnippetEditFragment newInstance(SnippetDBModel model) {
        SnippetEditFragment fragment = new SnippetEditFragment();
        if (model != null) {
            Bundle args = new Bundle();
            args.putParcelable("bundle_snippet_key", model);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.snippet_edit_fragment, container, false);
        titleInput = (EditText) rootView.findViewById(R.id.editForTitleOfSnippet);
        scriptInput = (MaterialEditText) rootView.findViewById(R.id.editForSnippetScript);
        closeAfterRunSwitch = (SwitchCompat) rootView.findViewById(R.id.close_after_run_default);
        hostsPickerLayout = (ViewGroup) rootView.findViewById(R.id.default_hosts_picker_layout);
        hostsPickerLayout.setOnClickListener(this::openHostPicker);
        // The validator must be bound to scriptInput before saveItem can call isValid.
        setupValidator();
        fillFields();
        return wrapContent(rootView);
    }

    /**
     * Callback through which the picker hands back the chosen links.
     */
    public interface SnippetHostsListener {
        void onHostsChanged(List<SnippetHostDBModel> hosts);
    }

    @Override
    public int getCount() {
        // Returns a title string resource: new when no snippet was passed, edit otherwise.
        return editedSnippet == null ? R.string.snippet_new : R.string.snippet_edit;
    }
}
