/*
 * Edits one port-forwarding rule, or creates a new one, in a form whose state lives in a
 * fragment-scoped RuleViewModel. Each input has a FieldTextWatcher that copies its text into the
 * view model on every change. Picking a rule type updates the view model, and the typeLiveData
 * observer then rebinds the views. On save, the form is validated with visible errors, and a
 * RuleDBModel is built by updating the rule passed in or converting the view model. It is then
 * written through the port-forwarding API adapter, a full sync is started and the back stack is
 * popped. onCreate must create the view model and host picker before onCreateView inflates the
 * picker and binds the views.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.hosteditor.BaseSaveEditorFragment;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.a.RuleViewModel;
import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.utils.PopupMenuHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.animation.SlideAnimations;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

import java.net.URI;

public class PortForwardingRuleFragment extends BaseSaveEditorFragment implements Countable {

    /**
     * Each input gets its own watcher instance. watchedView decides which view-model setter
     * receives the text. Every change also invalidates the options menu, so whether saving is
     * allowed is checked again.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View watchedView;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            getActivity().invalidateOptionsMenu();

            if (watchedView == localPortInput) {
                // Empty text is skipped, so clearing a port field keeps the last parsed port in
                // the view model. Integer.parseInt throws for text that is not a base-10 int or
                // does not fit in one.
                if (!TextUtils.isEmpty(localPortInput.getText())) {
                    viewModel.setLocalPort(Integer.parseInt(localPortInput.getText().toString()));
                }
            } else if (watchedView == remotePortInput) {
                if (!TextUtils.isEmpty(remotePortInput.getText())) {
                    viewModel.setRemotePort(Integer.parseInt(remotePortInput.getText().toString()));
                }
            } else if (watchedView == hostInput) {
                viewModel.setHost(hostInput.getText().toString());
            } else if (watchedView == boundAddressInput) {
                viewModel.setBoundAddress(boundAddressInput.getText().toString());
            } else if (watchedView == labelInput) {
                viewModel.setLabel(labelInput.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        private FieldTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }
    }

    private ImageView advancedImage;

    private LinearLayout helpUnderLayout;
    private LinearLayout boundAddressLayout;
    private LinearLayout parentLayout;
    private LinearLayout destinationPortLayout;
    SimpleDraweeView helpImage;

    private MaterialEditText hostInput;
    private MaterialEditText labelInput;
    private MaterialEditText localPortInput;
    private MaterialEditText remotePortInput;
    private MaterialEditText boundAddressInput;

    private TextInputLayout hostnameInputLayout;

    SimpleDraweeView boundAddressHelpImage;
    private TextView ruleTypeValue;
    private TextView localHostText;

    private RuleViewModel viewModel;

    private EditTextValidator localPortValidator;
    private EditTextValidator remotePortValidator;
    private EditTextValidator hostValidator;
    private EditTextValidator boundAddressValidator;
    private EditTextValidator labelValidator;

    private RuleDBModel ruleModel;

    private HostPickerView hostPicker;

    private PopupMenuHelper ruleTypePopupHelper;

    private View ruleTypeLayout;
    private View ruleTypeTitle;
    private View ruleLabelTitle;
    private View ruleLabelLayout;

    private View ruleTypeAbout;

    /**
     * Stored for any port that is missing or not positive. For example, dynamic rules never
     * validate the remote port, so a null remote port is saved as 0.
     */
    private static final Integer defaultPort = 0;

    /**
     * null, 0 and negative values map to 0, while 8080 stays 8080. No upper bound is checked here;
     * ranges are checked only during validation.
     */
    private int getValidPortOrDefault(Integer port) {
        if (port == null || port <= 0) { return defaultPort; }
        return port;
    }

    /**
     * Both an empty and a null address fall back to loopback. buildRuleModel applies this to the
     * destination host as well as the bound address.
     */
    private String getBoundAddressOrDefault(String address) {
        if (!TextUtils.isEmpty(address)) return address;
        return "127.0.0.1";
    }

    /**
     * With no host chosen, this shows a toast and returns false at once. Otherwise each field
     * check runs before being combined with isValid, so every invalid field shows its error in one
     * pass. Within a field, && stops at the first failure, so the range error appears only when
     * the required check passed.
     */
    private boolean validateAndShowErrors() {
        if (viewModel.getHostId() == null) {
            showToast(R.string.toast_incorrect_chosen_host);
            return false;
        }

        RequiredTextFilter requiredTextFilter = new RequiredTextFilter(this);
        PortRangeFilter portRangeFilter = new PortRangeFilter(this);

        // The destination host applies only to local and remote rules. A value counts as well
        // formed when ConnectionUriUtils can build an SSH URI from it with user "root" and port
        // 22.
        if (!viewModel.getType().equals("Dynamic Rule")
                && hostValidator.validate(R.string.required_field, requiredTextFilter)) {
            hostValidator.validate(R.string.error_incorrect_format, value -> {
                URI uri = ConnectionUriUtils.createSshUri("root", value, 22);
                return uri != null;
            });
        }
        boolean isLocalPortValid = localPortValidator.validate(R.string.required_field, requiredTextFilter)
                && localPortValidator.validate(R.string.error_incorrect_port, portRangeFilter);
        boolean isValid = isLocalPortValid;
        if (!viewModel.getType().equals("Dynamic Rule")) {
            boolean isRemotePortValid = remotePortValidator.validate(R.string.required_field, requiredTextFilter)
                    && remotePortValidator.validate(R.string.error_incorrect_port, portRangeFilter);
            isValid = isRemotePortValid && isValid;
        }
        if (!viewModel.getType().equals("Remote Rule")) {
            boolean isBoundAddressValid = boundAddressValidator.validate(R.string.error_incorrect_format, value -> {
                value = getBoundAddressOrDefault(viewModel.getBoundAddress());
                URI uri = ConnectionUriUtils.createSshUri("root", value, 22);
                return "*".equals(value) || uri != null;
            });
            isValid = isBoundAddressValid && isValid;
        }
        return isValid;
    }

    /**
     * Runs the same sequence of checks as validateAndShowErrors, but with the validate overloads
     * that take no message resource and without a toast. isAliasEmpty uses it to report whether
     * the form is complete.
     */
    private boolean isInputValid() {
        if (viewModel.getHostId() == null) {
            return false;
        }

        RequiredTextValidator requiredTextValidator = new RequiredTextValidator(this);
        PortRangeValidator portRangeValidator = new PortRangeValidator(this);

        if (!viewModel.getType().equals("Dynamic Rule") && hostValidator.validate(requiredTextValidator)) {
            hostValidator.validate(value -> {
                URI uri = ConnectionUriUtils.createSshUri("root", value, 22);
                return uri != null;
            });
        }
        boolean isLocalPortValid = localPortValidator.validate(requiredTextValidator)
                && localPortValidator.validate(portRangeValidator);
        boolean isValid = isLocalPortValid;
        if (!viewModel.getType().equals("Dynamic Rule")) {
            boolean isRemotePortValid = remotePortValidator.validate(requiredTextValidator)
                    && remotePortValidator.validate(portRangeValidator);
            isValid = isRemotePortValid && isValid;
        }
        if (!viewModel.getType().equals("Remote Rule")) {
            boolean isBoundAddressValid = boundAddressValidator.validate(value -> {
                value = getBoundAddressOrDefault(viewModel.getBoundAddress());
                URI uri = ConnectionUriUtils.createSshUri("root", value, 22);
                return "*".equals(value) || uri != null;
            });
            isValid = isBoundAddressValid && isValid;
        }
        return isValid;
    }

    /**
     * Only the view model's type and the help image change here. The other views are refreshed
     * through the typeLiveData observer registered in onCreateView. Returning true marks every
     * click as handled, including an unmatched item id.
     */
    private PopupMenu.OnMenuItemClickListener createRuleTypeMenuListener() {
        return item -> {
            switch (item.getItemId()) {
                case R.id.local_rule_type:
                    viewModel.setType("Local Rule");
                    setRuleTypeImage(helpImage, "Local Rule");
                    break;
                case R.id.remote_rule_type:
                    viewModel.setType("Remote Rule");
                    setRuleTypeImage(helpImage, "Remote Rule");
                    break;
                case R.id.dynamic_rule_type:
                    viewModel.setType("Dynamic Rule");
                    setRuleTypeImage(helpImage, "Dynamic Rule");
                    break;
            }
            return true;
        };
    }

    private RuleDBModel buildRuleModel() {
        int localPort = getValidPortOrDefault(viewModel.getLocalPort());
        int remotePort = getValidPortOrDefault(viewModel.getRemotePort());
        String host = getBoundAddressOrDefault(viewModel.getHost());
        String boundAddress = getBoundAddressOrDefault(viewModel.getBoundAddress());
        String label = viewModel.getLabel();

        if (ruleModel != null) {
            ruleModel.setType(viewModel.getType());
            // The long id from the view model is narrowed to int for the database model.
            ruleModel.setHostId(viewModel.getHostId().intValue());
            ruleModel.setLocalPort(localPort);

            if (!viewModel.getType().equals("Dynamic Rule")) {
                ruleModel.setHost(host);
                ruleModel.setRemotePort(remotePort);
            }

            ruleModel.setBoundAddress(boundAddress);

            ruleModel.setLabel(label);
            return ruleModel;
        } else {
            viewModel.setHost(host);
            viewModel.setBoundAddress(boundAddress);

            return viewModel.toRuleDBModel();
        }
    }

    /**
     * The popup is anchored on the type title, and a fresh item listener is created for each
     * click.
     */
    private View.OnClickListener createRuleTypeClickListener() {
        return v -> ruleTypePopupHelper.showMenu(
                R.menu.pf_rule_type_popup_menu,
                ruleTypeTitle,
                createRuleTypeMenuListener()
        );
    }

    private void setupAboutClickListener() {
        ruleTypeAbout.setOnClickListener(v -> toggleRuleTypeHelp());
    }

    /**
     * The callback stores the chosen host's id, or null when the choice is cleared. It then
     * invalidates the menu so save availability follows the host choice. The picker works through
     * the fragment manager with R.id.content_frame as its container.
     */
    private void setupHostPicker() {
        hostPicker =
                new HostPickerView(getActivity(), getFragmentManager(), R.id.content_frame,
                        HostListFragment.FragmentMode.PortForwarding,
                        host -> {
                            if (host != null) {
                                viewModel.setHostId(host.getId());
                            } else {
                                viewModel.setHostId((Long)null);
                            }
                            getActivity().invalidateOptionsMenu();
                        }
                );
    }

    /**
     * Loads the Host row for the stored id, which is set when a rule was passed in, so the picker
     * shows the current host. It does nothing when no host is chosen yet.
     */
    private void loadHostIntoPicker() {
        if (viewModel.getHostId() != null) {
            Host host = AdapterRegistry
                    .getInstance()
                    .getHostsDbAdapter()
                    .getApplicationModel(viewModel.getHostId());

            hostPicker.setHost(host);
        }
    }

    /**
     * Dynamic rules hide the hostname and destination-port rows and relabel the local port as a
     * plain port. Other types show those rows with from/to labels. The remote port hint and label
     * do not depend on the type.
     */
    private void bindViewModelToViews() {
        String ruleTtype = viewModel.getType();
        setRuleTypeImage(helpImage, ruleTtype);
        ruleTypeValue.setText(viewModel.getType());
        localPortInput.setHint(getString(ruleTtype.equals("Dynamic Rule") ? R.string.hint_pf_dynamic_local : R.string.hint_local_port));
        localPortInput.setFloatingLabelText(getString(ruleTtype.equals("Dynamic Rule") ? R.string.port : R.string.port_from));
        localPortInput.setText(viewModel.getLocalPortText());

        hostnameInputLayout.setVisibility(ruleTtype.equals("Dynamic Rule") ? View.GONE : View.VISIBLE);
        hostnameInputLayout.getEditText().setText(viewModel.getHost());
        localHostText.setText(getString(ruleTtype.equals("Dynamic Rule") ? R.string.dynamic_host : R.string.host_from));

        destinationPortLayout.setVisibility(ruleTtype.equals("Dynamic Rule") ? View.GONE : View.VISIBLE);
        remotePortInput.setHint(getString(R.string.hint_dest_port));
        remotePortInput.setFloatingLabelText(getString(R.string.port_to));
        remotePortInput.setText(viewModel.getRemotePortText());
        boundAddressInput.setText(viewModel.getBoundAddress());
        labelInput.setText(viewModel.getLabel());
    }

    /**
     * Each call adds one more watcher per field, so calling it twice would make every edit reach
     * the view model twice.
     */
    @Override
    public void setupTextWatchers() {
        localPortInput.addTextChangedListener(new FieldTextWatcher(localPortInput));
        remotePortInput.addTextChangedListener(new FieldTextWatcher(remotePortInput));
        hostInput.addTextChangedListener(new FieldTextWatcher(hostInput));
        boundAddressInput.addTextChangedListener(new FieldTextWatcher(boundAddressInput));
        labelInput.addTextChangedListener(new FieldTextWatcher(labelInput));
    }

    /**
     * On the create path, an id below 1 from postItem counts as failure. ruleModel is reset to
     * null so the fragment stays in create mode and the next save posts again. Both paths throw
     * SQLiteConstraintException on failure so that it reaches the shared duplicate-rule toast. On
     * success, a full sync starts and the screen closes.
     */
    @Override
    protected void saveItem() {
        try {
            boolean isFormValid = validateAndShowErrors();
            if (!isFormValid) return;

            if (ruleModel == null) {
                ruleModel = buildRuleModel();

                long newItemId = AdapterRegistry.getInstance().getPfApiAdapter().postItem(ruleModel);
                if (newItemId < 1) {
                    ruleModel = null;
                    throw new SQLiteConstraintException();
                }
                ruleModel.setIdInDatabase(newItemId);

                AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
                getFragmentManager().popBackStack();

            } else {
                ruleModel = buildRuleModel();

                final long id = ruleModel.getIdInDatabase();
                // Any running session for this rule is disconnected before the update is written.
                // The Integer session id is unboxed and widened to long for the comparison.
                for (Integer localId : SessionManager.getInstance().getPFSessionsIds()) {
                    if (localId == id) {
                        SessionManager.getInstance().disconnectPFSession(id);
                    }
                }

                long updatedItemId = AdapterRegistry.getInstance().getPfApiAdapter().putItem(ruleModel);
                if (updatedItemId < 1) {
                    throw new SQLiteConstraintException();
                }

                AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
                getFragmentManager().popBackStack();
            }
        }
        catch (SQLiteConstraintException e) {
            showToast(R.string.toast_this_rule_has_already_existed);
        }
    }

    /**
     * Calls dismissPicker() and returns the inverse of its result.
     */
    public boolean isHostPickerHidden() {
        return !hostPicker.dismissPicker();
    }

    /**
     * Sets the help image and registers a new pre-draw listener on each call, then sizes the image
     * from a 430 reference height. For example, on a 1080 px wide phone the height is 430 ×
     * 1080/1200 = 387 px. The image collapses if it is already shown and expands otherwise.
     */
    public void toggleBoundAddressHelp() {
        boundAddressHelpImage.setActualImageResource(R.drawable.pf_help_bound_address);
        boundAddressHelpImage.getViewTreeObserver().addOnPreDrawListener(new ListPreDrawListener(this));
        int imageHeight = setHeightByScreenRatio(boundAddressHelpImage, 430);
        if (boundAddressHelpImage.isShown()) {
            SlideAnimations.collapse(boundAddressHelpImage, boundAddressLayout, parentLayout, imageHeight, 500);
        } else {
            SlideAnimations.expand(boundAddressHelpImage, boundAddressLayout, parentLayout, imageHeight, 500);
        }
    }

    /**
     * Open help images are hidden because their heights were scaled for the old screen width. The
     * next toggle recomputes the height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (boundAddressHelpImage.isShown()) {
            boundAddressHelpImage.setVisibility(View.GONE);
        }
        if (helpImage.isShown()) {
            helpImage.setVisibility(View.GONE);
        }
    }

    /**
     * Inverts isInputValid, so it is true whenever the form is incomplete or invalid.
     */
    @Override
    public boolean isAliasEmpty() {
        return !isInputValid();
    }

    /**
     * Uses an 800 reference height; on a 1080 px phone that gives 720 px. Unlike the bound-address
     * help, the pre-draw listener is added only when expanding.
     */
    public void toggleRuleTypeHelp() {
        int imageHeight = setHeightByScreenRatio(helpImage, 800);
        if (helpImage.isShown()) {
            SlideAnimations.collapse(helpImage, helpUnderLayout, parentLayout, imageHeight, 500);
        } else {
            SlideAnimations.expand(helpImage, helpUnderLayout, parentLayout, imageHeight, 500);
            helpImage.getViewTreeObserver().addOnPreDrawListener(new PanelPreDrawListener(this));
        }
    }

    /**
     * Must run before bindViewModelToViews and setupAboutClickListener, which use the views found
     * here.
     */
    private void initTopViews(View view) {
        ruleTypePopupHelper = new PopupMenuHelper(getContext());

        ruleLabelLayout = view.findViewById(R.id.rule_label_layout);
        ruleLabelTitle = view.findViewById(R.id.rule_label_title);
        ruleTypeLayout = view.findViewById(R.id.rule_type_layout);
        ruleTypeTitle = view.findViewById(R.id.rule_type_title);
        boundAddressLayout = view.findViewById(R.id.bound_address_layout);
        helpUnderLayout = view.findViewById(R.id.pf_under_help);
        parentLayout = view.findViewById(R.id.pf_parent_layout);
        boundAddressHelpImage = view.findViewById(R.id.pf_help_bound_address_imgage_view);
        helpImage = view.findViewById(R.id.pf_help_image_view);
        ruleTypeAbout = view.findViewById(R.id.pf_rule_type_about);
        destinationPortLayout = view.findViewById(R.id.layoutDestinationPort);
        hostnameInputLayout = view.findViewById(R.id.hostname_input_layout);
        localHostText = view.findViewById(R.id.tvLocalHost);

        ruleTypeValue = view.findViewById(R.id.rule_type_value);
        advancedImage = view.findViewById(R.id.advanced_text_view);
        advancedImage.setOnClickListener(v -> toggleBoundAddressHelp());
        ruleTypeLayout.setOnClickListener(createRuleTypeClickListener());
    }

    /**
     * Each validator wraps one input, so error messages appear on that field.
     */
    private void initInputViews(View view) {
        localPortInput = view.findViewById(R.id.editForLPort);
        remotePortInput = view.findViewById(R.id.editForRPort);
        hostInput = view.findViewById(R.id.editForHost);
        boundAddressInput = view.findViewById(R.id.editForBoundAddress);
        labelInput = view.findViewById(R.id.editForLabel);

        localPortValidator = new EditTextValidator(localPortInput);
        remotePortValidator = new EditTextValidator(remotePortInput);
        hostValidator = new EditTextValidator(hostInput);
        boundAddressValidator = new EditTextValidator(boundAddressInput);
        labelValidator = new EditTextValidator(labelInput);
    }

    /**
     * The title is formatted with the word "rule". After the unsynced sheet is shown, the menu
     * icon switches to the attention drawable at the alpha read from resources.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unsynced_data) {
            String title = String.format(
                    getString(R.string.unsynced_title),
                    "rule");
            UnsyncedBottomSheet sheet = new UnsyncedBottomSheet(getActivity(), title, item);
            sheet.show();
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view model comes from ViewModelProviders for this fragment. When the arguments carry a
     * rule, the fragment is in edit mode: the rule is stored in ruleModel and copied into the view
     * model.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(RuleViewModel.class);

        if (getArguments() != null && getArguments().containsKey("bundle_pf_key")) {
            ruleModel = getArguments().getParcelable("bundle_pf_key");
            viewModel.setRule(ruleModel);
        }

        // Created here because onCreateView inflates the picker into the layout and loads its
        // host.
        setupHostPicker();
    }

    /**
     * A null rule sets no arguments, so the fragment opens in create mode.
     */
    public static PortForwardingRuleFragment newInstance(RuleDBModel rule) {
        PortForwardingRuleFragment fragment = new PortForwardingRuleFragment();

        if (rule != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_pf_key", rule);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Order matters: the picker is inflated and loaded, then all views are found, and only then is
     * binding set up. bindViewModelToViews needs every view to be assigned. The direct call fills
     * the form straight away, and the observer rebinds on later type changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.port_forwarding_create_fragment, container, false);

        // host picker
        ViewGroup hostPickerRoot = (ViewGroup) view.findViewById(R.id.host_picker_root);
        hostPicker.inflateInto(hostPickerRoot);
        loadHostIntoPicker();

        // input views
        initTopViews(view);
        setupAboutClickListener();
        initInputViews(view);

        // bind
        viewModel.typeLiveData().observe(this, value -> bindViewModelToViews());
        bindViewModelToViews();

        return wrapInLayoutWithMargin(view, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    private void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unknown type strings fall into the default branch shared with "Local Rule", so they show the
     * local help image.
     */
    public static void setRuleTypeImage(SimpleDraweeView view, String ruleType) {
        switch (ruleType) {
            case "Local Rule":
            default: {
                view.setActualImageResource(R.drawable.pf_help_local);
            } break;
            case "Dynamic Rule": {
                view.setActualImageResource(R.drawable.pf_help_dynamic);
            } break;
            case "Remote Rule": {
                view.setActualImageResource(R.drawable.pf_help_remote);
            } break;
        }
    }

    /**
     * Returns a string resource id for the screen title rather than a count: "create" when no rule
     * was passed in, "edit" otherwise.
     */
    @Override
    public int getCount() {
        if (ruleModel == null) {
            return R.string.create_new_rule;
        }
        return R.string.edit_pf_rule;
    }

    // Scales a height given for a 1200-wide reference to the current width and applies it to the view
    int setHeightByScreenRatio(View view, float aspectRatio) {
        Rect rectangle= new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // On tablets the width is a fixed 550 dp converted to pixels. For example, at density 2
        // that is 1100 px, and an 800 reference height becomes 800 × 1100/1200 = 733 px. On phones
        // the width is the right edge of the visible window frame.
        int screenWidth = getResources().getBoolean(R.bool.isTablet)
                ? (int) (550 * getResources().getDisplayMetrics().density)
                : rectangle.right;
        final int SCREEN_REF_WIDTH = 1200;
        float aspectFactor = (float) screenWidth / (float) SCREEN_REF_WIDTH;
        // The cast truncates toward zero, so 733.33 becomes 733.
        int newHeight = (int) (aspectRatio * aspectFactor);

        // Width is forced to MATCH_PARENT and only the height is scaled. The view must already
        // have layout params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = newHeight;
        view.setLayoutParams(params);

        return newHeight;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The unsynced item is added only while settings report unsynced data. Tinting is applied
        // to the whole menu either way.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ThemeHelper.tintMenu(menu, false);
    }
}
