/*
 * Collects AWS access and secret keys plus a region, loads EC2 instances with them through a
 * loader, and turns the result into CloudHost entries shown on an import result screen. The fields
 * and the activity-scoped AwsCredentialsViewModel stay in two-way sync: text watchers push edits
 * into live data, and observers write back into a field only when its text differs, which ends the
 * loop. The import button calls startImport, which may save the keys and restarts loader 1;
 * onLoadFinished then marks both fields on null data or posts the switch to ImportSuccessFragment.
 * A stored key locks its field until the forget menu item clears storage and finishes the
 * activity.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Tag;
import com.crashlytics.android.Crashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.cloudimport.RegionPickerDialog;
import com.server.auditor.ssh.client.cloudimport.aws.loader.AwsHostsLoader;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHost;
import com.server.auditor.ssh.client.iaas.base.chooser.BaseImportFragment;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class AwsImportFragment extends BaseImportFragment<Instance> implements LoaderManager.LoaderCallbacks<List<Instance>> {

    /**
     * Storage keys shared with AwsCredentialsViewModel and ForgetCredentialsDialogs; renaming one
     * leaves values saved under the old name unread.
     */
    public static final String AWS_ACCESS_KEY = "aws_access_key";
    public static final String AWS_SECRET_KEY = "aws_secret_key";
    public static final String AWS_S3_BUCKET_NAME = "aws_s3_bucket_name";

    /**
     * Argument key read in onCreate and onPrepareOptionsMenu; when it is false or absent the
     * options menu with the forget item is not requested.
     */
    private static final String MANAGE_CREDENTIALS = "manage_credentials";


    MaterialEditText accessKeyEdit;

    MaterialEditText secretKeyEdit;

    /**
     * Built in inflateExtraViews and used by validateFields, so validation needs the view to be
     * inflated first.
     */
    private EditTextValidator accessKeyValidator;
    private EditTextValidator secretKeyValidator;

    /**
     * Taken from the activity in onCreate; inflateExtraViews reads it, so onCreate must have run
     * before the view is built.
     */
    AwsCredentialsViewModel viewModel;
    /**
     * Mirrors the region live data and is updated by the region observer. An empty value blocks
     * nothing by itself and only triggers a toast in validateFields.
     */
    private String region = "us-east-1";
    private TextView regionText;

    /**
     * Set only by setupImportActions, and only when the activity layout has the action container.
     */
    private SwitchCompat saveCredentialsSwitch;

    /**
     * Reached when either key is empty; each validator marks its own field if empty, the region
     * check only shows a toast, and nothing here starts a load.
     */
    private void validateFields() {
        accessKeyValidator.validate(R.string.required_field, editable -> !TextUtils.isEmpty(editable));
        secretKeyValidator.validate(R.string.required_field, editable -> !TextUtils.isEmpty(editable));
        if(TextUtils.isEmpty(region)){
            Toast.makeText(getActivity(), R.string.incorrect_region, Toast.LENGTH_LONG).show();
        }
    }

    public AwsImportFragment() {

    }

    /**
     * The dialog writes the picked region into the shared view model; the region observer set in
     * inflateExtraViews then updates the label and the region field.
     */
    private void showRegionDialog() {
        new RegionPickerDialog(getActivity()).show();
    }


    /**
     * The action bar lives in the activity's container, not in this fragment's view.
     * removeAllViews runs first so a repeated call does not stack a second layout, and the switch
     * starts from the view model flag and writes every change back to it.
     */
    private void setupImportActions() {
        final ViewGroup container = getActivity().findViewById(R.id.import_action_container);

        if (container != null) {
            final LayoutInflater inflater = LayoutInflater.from(container.getContext());
            container.removeAllViews();
            final ViewGroup actionLayout = (ViewGroup) inflater.inflate(R.layout.aws_import_action_layout, container, true);
            this.saveCredentialsSwitch = (SwitchCompat) actionLayout.findViewById(R.id.save_credentials_switch);
            saveCredentialsSwitch.setChecked(viewModel.isRememberCredentials());
            saveCredentialsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> viewModel.setRememberCredentials(isChecked));
            View import_button = actionLayout.findViewById(R.id.import_button);
            import_button.setOnClickListener(v -> startImport());
        }
    }

    /**
     * Reads live data, not the fields: both non-empty, e.g. both loaded from storage, hides the
     * switch; either empty or null shows it. It runs from onActivityCreated only, so typing later
     * does not change it.
     */
    private void updateSaveSwitch() {
        String accessKey = (String) this.viewModel.getAccessKeyLiveData().getValue();
        String secretKey = (String) this.viewModel.getSecretKeyLiveData().getValue();
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            this.saveCredentialsSwitch.setVisibility(View.GONE);
        } else {
            this.saveCredentialsSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the text only when it differs stops the access key watcher, which pushes every edit
     * into this same live data, from firing in an endless cycle.
     */
    private void updateAccessKey(String accessKey) {
        Timber.d("onChange access=%s", accessKey);
        if (!accessKeyEdit.getText().toString().equals(accessKey)) {
            this.accessKeyEdit.setText(accessKey);
        }
    }

    /**
     * Same guard as updateAccessKey; unlike the access key, the secret value is not logged.
     */
    private void updateSecretKey(String secretKeyLiveData) {
        Timber.d("onChange secret");
        if (!secretKeyEdit.getText().toString().equals(secretKeyLiveData)) {
            this.secretKeyEdit.setText(secretKeyLiveData);
        }
    }


    /**
     * Use this rather than the empty constructor: onCreate and onPrepareOptionsMenu call methods
     * on getArguments(), which is null for a fragment built without arguments.
     */
    public static AwsImportFragment newInstance(boolean manageCredentials) {
        Bundle args = new Bundle();
        args.putBoolean(MANAGE_CREDENTIALS, manageCredentials);
        AwsImportFragment fragment = new AwsImportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enabled gives an editable, focusable field with the flags noted below; disabled clears the
     * input type to 0 and drops focus, so a stored key is shown but cannot be edited.
     */
    private void setAccessKeyEnabled(boolean value) {
        if (value) {
            this.accessKeyEdit.setEnabled(true);
            // no suggestions, multi-line text
            this.accessKeyEdit.setInputType(524288 + 131072);
            this.accessKeyEdit.setFocusable(true);
            this.accessKeyEdit.postInvalidate();
        } else {
            this.accessKeyEdit.setEnabled(false);
            this.accessKeyEdit.setInputType(0);
            this.accessKeyEdit.setFocusable(false);
        }
    }

    /**
     * Mirror of setAccessKeyEnabled for the secret field.
     */
    private void setSecretKeyEnabled(boolean value) {
        if (value) {
            this.secretKeyEdit.setEnabled(true);
            // no suggestions, multi-line text
            this.secretKeyEdit.setInputType(524288 + 131072);
            this.secretKeyEdit.setFocusable(true);
            this.secretKeyEdit.postInvalidate();
        } else {
            this.secretKeyEdit.setEnabled(false);
            this.secretKeyEdit.setInputType(0);
            this.secretKeyEdit.setFocusable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope, not fragment scope, so values outlive this fragment being replaced and
        // reach RegionPickerDialog.
        this.viewModel = ViewModelProviders.of(getActivity()).get(AwsCredentialsViewModel.class);
        // Every imported host goes under a new group named from the aws string resource.
        this.hostModel.parentGroup = new GroupDBModel(TorsanoApplication.getAppContext().getString(R.string.aws));
        // The options menu, and with it the forget item, is only requested when the factory
        // argument is true.
        this.setHasOptionsMenu(getArguments().getBoolean(MANAGE_CREDENTIALS, false));
    }


    @Override
    public Loader<List<Instance>> onCreateLoader(final int id, final Bundle args) {
        // Progress shown here is hidden again in onLoadFinished; args carry the keys and region
        // packed by startImport.
        setProgressVisible(true);
        return new AwsHostsLoader(getActivity(), args);
    }

    /**
     * Keys come from live data, which the watchers keep equal to the fields. Saving happens before
     * the load, so keys are stored even when the load then reports wrong credentials.
     */
    protected void startImport() {
        String accessKey = (String) this.viewModel.getAccessKeyLiveData().getValue();
        String secretKey = (String) this.viewModel.getSecretKeyLiveData().getValue();

        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            if (viewModel.isRememberCredentials()) {
                viewModel.saveCredentials(accessKey, secretKey);
            }
            // A single region string, e.g. the default us-east-1, goes under the regions key.
            String regions = region;
            Bundle args = new Bundle();
            args.putString("access_key", accessKey);
            args.putString("secret_key", secretKey);
            args.putString("regions", regions);

            // restartLoader replaces any earlier loader with id 1 so the new arguments apply, and
            // forceLoad starts it at once; onLoadFinished destroys it again.
            getLoaderManager().restartLoader(1, args, this).forceLoad();
        } else {
            validateFields();
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem forgetItem = menu.findItem(R.id.forget_aws_credentials);
        // containsKey is checked too, so the item is visible only when the argument was set and is
        // true.
        final boolean visible = getArguments().containsKey(MANAGE_CREDENTIALS)
                && getArguments().getBoolean(MANAGE_CREDENTIALS, false);
        forgetItem.setVisible(visible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists because the action container is looked up in the activity
        // layout, and before updateSaveSwitch, which needs the switch created there.
        setupImportActions();
        updateSaveSwitch();
    }

    @Override
    protected void inflateExtraViews(final LayoutInflater inflater, final View view) {
        // The form layout goes into the container view of the base class layout.
        final ViewGroup root = view.findViewById(R.id.container);
        inflater.inflate(R.layout.aws_import_layout, root, true);
        accessKeyEdit = root.findViewById(R.id.editForAccessKey);
        secretKeyEdit = root.findViewById(R.id.editForSecretKey);
        accessKeyValidator = new EditTextValidator(accessKeyEdit);
        secretKeyValidator = new EditTextValidator(secretKeyEdit);
        view.findViewById(R.id.regionLayout).setOnClickListener(v -> showRegionDialog());
        this.regionText = view.findViewById(R.id.regionTextView);
        // The first text is set before the watcher is attached, so it does not echo back into live
        // data.
        this.accessKeyEdit.setText((String) viewModel.getAccessKeyLiveData().getValue());
        this.accessKeyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Any edit clears an error left by validateFields or a failed load.
                accessKeyEdit.setError(null);

                viewModel.getAccessKeyLiveData().setValue(s.toString());
            }
        });
        this.secretKeyEdit.setText((String) viewModel.getSecretKeyLiveData().getValue());
        this.secretKeyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                secretKeyEdit.setError(null);

                viewModel.getSecretKeyLiveData().setValue(s.toString());
            }
        });
        // Observers are bound to the fragment, and each gets the current value once the fragment
        // is started.
        viewModel.getAccessKeyLiveData().observe(this, s -> updateAccessKey(s));
        viewModel.getSecretKeyLiveData().observe(this, s -> updateSecretKey(s));
        viewModel.getRegionLiveData().observe(this, s -> {
            Timber.d("onChange region=%s", s);
            String chooseText = getString(R.string.choose_region);
            // An empty region shows the choose-region prompt; both branches skip setText when the
            // label already matches. The field is set in every case, so an empty region leaves
            // validateFields to show its toast.
            if (TextUtils.isEmpty(s) && !chooseText.equals(this.regionText.getText().toString())) {
                this.regionText.setText(R.string.choose_region);
            } else if (!this.regionText.getText().toString().equals(s)) {
                this.regionText.setText(s);
            }
            region = s;
        });
        final SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        // A key already in storage locks its field; e.g. any stored access key longer than zero
        // bytes disables editing until the forget action removes it.
        setAccessKeyEnabled(keyStorage.get(AWS_ACCESS_KEY, new byte[]{}).length == 0);
        setSecretKeyEnabled(keyStorage.get(AWS_SECRET_KEY, new byte[]{}).length == 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // The result of super is returned unchanged, also when the forget item is handled here.
        boolean res = super.onOptionsItemSelected(mi);
        if (mi.getItemId() == R.id.forget_aws_credentials) {
            final SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
            // Removes all three stored entries, bucket name included, then finishes the activity,
            // which also ends the activity-scoped view model holding the typed values.
            keyStorage.remove(AWS_SECRET_KEY);
            keyStorage.remove(AWS_ACCESS_KEY);
            keyStorage.remove(AWS_S3_BUCKET_NAME);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return res;
    }

    private void showImportResult(List<Instance> hosts) {
        Bundle args = new Bundle();
        // Labels and the tag count come from fields and the host model of the base class.
        args.putString("group_chosen_label", defaultGroupName);
        args.putString("tags_chosen_label", defaultTags);
        args.putInt("count_of_tags", hostModel.tags.size());

        ImportSuccessFragment fragment = new ImportSuccessFragment();
        fragment.setArguments(args);
        // Instances are converted here, before the transaction, so the result screen only receives
        // CloudHost entries.
        fragment.setInstances(toCloudHosts(hosts));

        fragment.setGroup(hostModel.parentGroup);
        fragment.setTags(hostModel.tags);
        // A missing action bar is only logged; the transaction below still runs.
        try {
            getActivity().getActionBar().setTitle(fragment.getCount());
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // On the back stack, so Back returns to this form.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.aws_import_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onLoadFinished(final Loader<List<Instance>> loader, final List<Instance> data) {
        // The loader is destroyed first so the next startImport builds a fresh one. Null data is
        // treated as wrong credentials and marks both fields with the same error.
        getLoaderManager().destroyLoader(1);
        setProgressVisible(false);
        if (data == null) {
            accessKeyEdit.setError(getString(R.string.error_wrong_access_secret));
            secretKeyEdit.setError(getString(R.string.error_wrong_access_secret));
        } else {
            // The switch to the result screen is posted to run after this callback returns rather
            // than inside it.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showImportResult(data);
                    handler.removeCallbacks(this);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(final Loader<List<Instance>> loader) {
    }

    @Override
    public int getCount() {
        // Returns a string resource id, not a number of items.
        return R.string.import_aws_hosts;
    }

    /**
     * For each instance, extra info lists type, zone, platform and architecture in that order,
     * skipping empty ones. The host is the public DNS name when present, else the private IP. The
     * alias is the Name tag, else the first tag's value, else empty; e.g. tags [env=prod] give
     * alias prod.
     */
    protected List<CloudHost> toCloudHosts(List<Instance> hosts) {
        List<CloudHost> cloudHosts = new ArrayList<>();
        for (Instance instance : hosts) {
            List<String> additionalInfo = new ArrayList<>();
            String instanceType = instance.getInstanceType();
            String availabilityZone = instance.getPlacement().getAvailabilityZone();
            String platform = instance.getPlatform();
            String architecture = instance.getArchitecture();

            if (!TextUtils.isEmpty(instanceType))
                additionalInfo.add(instanceType);

            if (!TextUtils.isEmpty(availabilityZone))
                additionalInfo.add(availabilityZone);

            if (!TextUtils.isEmpty(platform))
                additionalInfo.add(platform);

            if (!TextUtils.isEmpty(architecture))
                additionalInfo.add(architecture);

            String host = instance.getPrivateIpAddress();

            if (!TextUtils.isEmpty(instance.getPublicDnsName())) {
                host = instance.getPublicDnsName();
            }

            String alias = "";
            for (Tag tag : instance.getTags()) {
                if ("Name".equals(tag.getKey())) {
                    alias = tag.getValue();
                    break;
                }
            }

            if (TextUtils.isEmpty(alias) && !instance.getTags().isEmpty()) {
                alias = instance.getTags().get(0).getValue();
            }

            CloudHost cloudHost = new CloudHost(
                    alias,
                    host,
                    additionalInfo,
                    availabilityZone
            );

            cloudHosts.add(cloudHost);
        }
        return cloudHosts;
    }

}
