/*
 * Edits a port knocking sequence: a title, an ordered list of knock rules and an optional remote
 * host. onCreate takes the model from the arguments or makes a blank one, builds the host picker
 * and parses the model's expression into rules, a list that the adapter and KnockRuleListener then
 * edit in place. saveItem checks the rules, builds a model with the list serialized back to text,
 * posts or puts it, closes the screen, starts a full sync and posts the item on the event bus.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.portknock.CustomKnock;
import com.server.auditor.ssh.client.portknock.KnockProtocol;
import com.server.auditor.ssh.client.hosteditor.BaseSaveEditorFragment;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hostpicker.AliasOrHostFormatter;
import com.server.auditor.ssh.client.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class PortKnockingEditFragment extends BaseSaveEditorFragment implements Countable {
    /**
     * Non-null once onCreate has run, since a missing argument is replaced by a blank model.
     */
    PortKnockingDBModel editedModel;
    private RecyclerView ruleRecycler;
    private ItemTouchHelper itemTouchHelper;
    private EditText titleInput;
    HostPickerView hostPicker;

    /**
     * Recycler items: index 0 is a header, then one item per knock rule, then a trailing item
     * built with no arguments. The adapter and KnockRuleListener hold this same list object.
     */
    List<PortKnockingAdapter.PortRuleItem> rules = new ArrayList<>();

    PortKnockingAdapter ruleAdapter;
    Host selectedHost;
    View hostPickerLayout;

    private void hookListeners() {

    }

    @Override
    public void setupTextWatchers() {

    }

    /**
     * Copies server id, update time and database id from the edited model so a put targets the
     * same record. The host id comes from the hosts database by the selected host's local id, and
     * is null when no host is selected or none is found.
     */
    private PortKnockingDBModel buildModel() {
        PortKnockingDBModel model = new PortKnockingDBModel(titleInput.getText().toString(), serializeRules(), null);
        if (editedModel != null) {
            model.setIdOnServer(editedModel.getIdOnServer());
            model.setUpdatedAtTime(editedModel.getUpdatedAtTime());
            model.setIdInDatabase(editedModel.getIdInDatabase());
        }
        if (selectedHost != null) {
            HostDBModel tmp = (HostDBModel) AdapterRegistry.getInstance()
                    .getHostsDbAdapter().getItemByLocalId(selectedHost.getId());
            if (tmp != null)
                model.setHostId(tmp.getIdInDatabase());
            else
                model.setHostId(null);
        } else {
            model.setHostId(null);
        }
        return model;
    }

    private void fillFields() {
        if (editedModel != null) {
            // Filled only when empty, so a title typed before the fragment restarts survives the
            // next onStart.
            if (TextUtils.isEmpty(titleInput.getText()))
                titleInput.setText(editedModel.getTitle());
        }
        ruleRecycler.post(() -> {
            ruleAdapter.notifyDataSetChanged();
        });
    }

    /**
     * The picker is built here but inflated in onCreateView. Its callback keeps only remote hosts:
     * any other type throws IllegalArgumentException, and null leaves the previous selection in
     * place.
     */
    private void setupHostPicker() {
        hostPicker = new HostPickerView(getActivity(), getActivity().getSupportFragmentManager(),
                R.id.content_frame,
                HostListFragment.FragmentMode.PortKnocking,
                host -> {
                    if (host != null) {
                        if (host.getHostType() == HostType.remote) {
                            selectedHost = host;
                        } else {
                            throw new IllegalArgumentException("Selected host has invalid type");
                        }
                    }
                });

        hostPicker.setLabelFormatter(new AliasOrHostFormatter());

    }

    private void updateHostPicker() {
        if (selectedHost != null) {
            hostPicker.setHost(selectedHost);
            hostPickerLayout.setVisibility(View.VISIBLE);
        } else {
            hostPickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Strips whitespace, splits on commas and reads each part as port or port:protocol, the
     * protocol being TCP, UDP or P for a pause in any letter case, and TCP when omitted. For
     * example " 1000, 2000:udp ,3:P" yields 1000 TCP, 2000 UDP and 3 Pause between the header and
     * trailing items.
     */
    private void parseRules() {
        String expression = "";
        if (editedModel != null) {
            expression = editedModel.getExpression();
        }
        rules.clear();
        rules.add(new PortKnockingAdapter.PortRuleItem("Knock sequence"));
        String[] parts = expression
                .replaceAll("\\s","")
                .split(",");
        for (String part : parts) {
            if(!part.isEmpty()) {
                String[] subParts = part.split(":");
                if (subParts.length > 0) {
                    // A non-numeric port throws NumberFormatException.
                    int port = Integer.parseInt(subParts[0].trim());
                    if (subParts.length == 2) {
                        String protocol = subParts[1].trim();
                        if (protocol.equalsIgnoreCase("TCP")) {
                            rules.add(new PortKnockingAdapter.PortRuleItem(new CustomKnock(port, KnockProtocol.TCP)));
                        } else if (protocol.equalsIgnoreCase("UDP")) {
                            rules.add(new PortKnockingAdapter.PortRuleItem(new CustomKnock(port, KnockProtocol.UDP)));
                        } else if (protocol.equalsIgnoreCase("P")) {
                            rules.add(new PortKnockingAdapter.PortRuleItem(new CustomKnock(port, KnockProtocol.Pause)));
                        } else {
                            // Any other protocol ends parsing here, so neither the placeholder
                            // rule nor the trailing item is appended.
                            return;
                        }
                    } else {
                        // One field, or more than two, means TCP on the first field.
                        rules.add(new PortKnockingAdapter.PortRuleItem(new CustomKnock(port, KnockProtocol.TCP)));
                    }
                }
            }
        }
        // An empty expression yields one rule with port 0, giving a new sequence a row to edit.
        if (rules.size() == 1) {
            rules.add(new PortKnockingAdapter.PortRuleItem(new CustomKnock(0, KnockProtocol.TCP)));
        }
        rules.add(new PortKnockingAdapter.PortRuleItem());
    }

    /**
     * Only view type 0 items are read, rules with port 0 are skipped, and entries from each rule's
     * toString are joined by commas; rules 1000, 0 and 2000 give two entries and one comma.
     */
    private String serializeRules() {
        StringBuilder res = new StringBuilder();
        for (PortKnockingAdapter.PortRuleItem itm : rules) {
            if (itm.getViewType() == 0 && itm.rule.getPort() != 0) {
                if (res.length() > 0)
                    res.append(",");
                res.append(itm.rule.toString());
            }
        }
        return res.toString();
    }

    @Override
    protected void saveItem() {
        // Any rule still at port 0 turns on error display and aborts the save; a list with no
        // rules aborts silently.
        int ruleCount = 0;
        for (int i = 0; i < rules.size(); ++i) {
            PortKnockingAdapter.PortRuleItem itm = rules.get(i);
            if (itm.getViewType() == 0) {
                if (itm.rule.getPort() == 0) {
                    //draw border
                    ruleAdapter.setShowErrors(true);
                    ruleAdapter.notifyDataSetChanged();
                    return;
                }
                ++ruleCount;
            }
        }
        if (ruleCount == 0)
            return;
        ruleAdapter.setShowErrors(false);
        ruleAdapter.notifyDataSetChanged();
        PortKnockingDBModel model = buildModel();
        // A database id of 0 means a new record, which is posted; any other id is put.
        if (editedModel == null || editedModel.getIdInDatabase() == 0L) {
            AdapterRegistry.getInstance().getPortKnockingApiAdapter().postItem(model);
        } else {
            AdapterRegistry.getInstance().getPortKnockingApiAdapter().putItem(model);
        }
        getFragmentManager().popBackStack();
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        EventBusProvider.getBus().post(new SnippetItemHolder(new PortKnockingItem(model)));
    }

    @Override
    public int getCount() {
        // Returns the new-item string resource id, not a number of items.
        return R.string.port_knocking_new;
    }

    /**
     * Removes the buttons of the activity's floating action menu, when one exists, while this
     * editor shows.
     */
    protected void hideFabMenu() {
        FloatingActionMenu fab = getActivity()
                .findViewById(R.id.floating_action_menu);
        if (fab != null) {
            fab.removeAllMenuButtons();
            fab.setIconAnimated(false);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        fillFields();
    }

    @Override
    public boolean isAliasEmpty() {
        return false;
    }

    /**
     * Text from the phrase More information to the end is made bold and clickable via
     * MoreInfoSpan; the hint string must contain that phrase, as indexOf would give -1 and setSpan
     * rejects a negative start.
     */
    private void setupHint(View rootView) {
        TextView hintView = (TextView) rootView.findViewById(R.id.overhead_hint_view);
        SpannableString spanned = new SpannableString(getString(R.string.port_knocking_create_hint));
        int tagStart = spanned.toString().indexOf("More information");
        spanned.setSpan(new MoreInfoSpan(this), tagStart, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned.setSpan(new StyleSpan(Typeface.BOLD), tagStart, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(spanned);
        // LinkMovementMethod lets taps reach clickable spans; the transparent highlight hides the
        // tap background.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        hintView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editedModel = getArguments()
                    .getParcelable("bundle_snippet_key");
        }
        if (editedModel == null) {
            editedModel = new PortKnockingDBModel("", "", 0L);
        }
        // Both must run before onCreateView, which inflates the picker and gives the rules list to
        // the adapter.
        setupHostPicker();
        parseRules();
    }

    public static PortKnockingEditFragment newInstance(PortKnockingDBModel model) {
        PortKnockingEditFragment fragment = new PortKnockingEditFragment();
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
        View rootView = inflater.inflate(R.layout.port_knocking_edit_fragment, container, false);
        ruleRecycler = (RecyclerView) rootView.findViewById(R.id.portKnockingRuleRecycler);
        ruleRecycler.setHasFixedSize(true);
        // The drag callback reads itemTouchHelper, assigned below, only when a drag starts, so the
        // field is set by then.
        ruleAdapter = new PortKnockingAdapter(rules, new KnockRuleListener(this), holder -> itemTouchHelper.startDrag(holder));
        ruleRecycler.setAdapter(ruleAdapter);
        ruleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        HostDragCallback rtCallback = new HostDragCallback(ruleAdapter);
        itemTouchHelper = new ItemTouchHelper(rtCallback);
        itemTouchHelper.attachToRecyclerView(ruleRecycler);

        hostPickerLayout = rootView.findViewById(R.id.detachHost);
        titleInput = (EditText) rootView.findViewById(R.id.editForTitleOfSnippet);
        // The stored host is loaded only if none was picked yet, so a choice survives view
        // recreation.
        if (selectedHost == null && editedModel != null && editedModel.getHostId() != null) {
            selectedHost = AdapterRegistry.getInstance().getHostsDbAdapter().getApplicationModel(editedModel.getHostId());
        }
        hostPickerLayout.setOnClickListener(new HostPickerClearListener(this, rootView));

        setupHint(rootView);
        hookListeners();
        hostPicker.inflateInto((ViewGroup) rootView.findViewById(R.id.host_picker_root));
        updateHostPicker();
        hideFabMenu();
        return wrapContent(rootView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Expects the superclass to have added at least one item; the first one gets the
        // save_item_alpha_100 alpha.
        MenuItem saveItem = menu.getItem(0);
        saveItem.getIcon().setAlpha(getResources()
                .getInteger(R.integer.save_item_alpha_100));

        ThemeHelper.tintMenu(menu, false);
    }
}
