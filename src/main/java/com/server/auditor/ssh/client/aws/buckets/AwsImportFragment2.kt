/*
 * Implements the AWS credentials form: it collects an access key, secret key, region and optional
 * bucket name, and mirrors them through an AwsCredentialsViewModel shared at activity scope. The
 * calls must follow the lifecycle order. onCreateView binds the views and the view model,
 * onViewCreated builds the validators, and onActivityCreated inflates the save switch and action
 * button into the activity's container. The setters compare against the current text before
 * writing, so values passing between the views and the LiveData do not rewrite unchanged fields.
 * startConnection checks the input and launches the connection on a one-thread dispatcher;
 * showBucketsFragment then swaps the form for the bucket list.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.cloudimport.RegionPickerDialog
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment
import com.server.auditor.ssh.client.layout.base.BaseScrollWithBgFragment
import com.server.auditor.ssh.client.widget.validation.EditTextValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class AwsImportFragment2 : BaseScrollWithBgFragment() {
    var accessKeyEditText: MaterialEditText? = null
    var secretKeyEditText: MaterialEditText? = null
    var regionTextView: TextView? = null
    var bucketNameEditText: MaterialEditText? = null
    private var accessKeyValidator: EditTextValidator? = null
    private var secretKeyValidator: EditTextValidator? = null
    private var saveCredentialsSwitch: SwitchCompat? = null


    /**
     * Set through newInstance and handed on to AwsBucketsFragment; SelectBucketCoroutine calls it
     * once a bucket is chosen.
     */
    internal var onBucketChosenListener: HostPickerFragment.BucketSelectListener? = null
    /**
     * Obtained per activity, so every fragment of the same activity reads and writes the same
     * credential values.
     */
    lateinit var awsCredentialsViewModel: AwsCredentialsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.aws_import_layout, container, false)
        accessKeyEditText = rootView.findViewById(ViewIds.editForAccessKey)
        secretKeyEditText = rootView.findViewById(ViewIds.editForSecretKey)
        bucketNameEditText = rootView.findViewById(ViewIds.specific_bucket_name)

        rootView.findViewById<LinearLayout>(ViewIds.regionLayout)?.setOnClickListener(ActionClickListener(this))
        regionTextView = rootView.findViewById(ViewIds.regionTextView)

        // Throws if the fragment is not attached to an activity at this point.
        val contextualActivity = activity!!
        awsCredentialsViewModel = ViewModelProviders.of(contextualActivity).get(AwsCredentialsViewModel::class.java)
        // The fields are filled before the text watchers are attached, so this prefill does not
        // fire them.
        accessKeyEditText?.setText(awsCredentialsViewModel.accessKeyLiveData.value)
        secretKeyEditText?.setText(awsCredentialsViewModel.secretKeyLiveData.value)
        bucketNameEditText?.setText(awsCredentialsViewModel.bucketNameLiveData.value)

        accessKeyEditText?.addTextChangedListener(AccessKeyTextWatcher(this))
        secretKeyEditText?.addTextChangedListener(SecretKeyTextWatcher(this))
        bucketNameEditText?.addTextChangedListener(RegionTextWatcher(this))

        // The observers are tied to this fragment's lifecycle and stop receiving updates when it
        // is destroyed.
        awsCredentialsViewModel.accessKeyLiveData.observe(this, AccessKeyObserver(this))
        awsCredentialsViewModel.secretKeyLiveData.observe(this, SecretKeyObserver(this))
        awsCredentialsViewModel.regionLiveData.observe(this, RegionObserver(this))

        awsCredentialsViewModel.bucketNameLiveData?.observe(this, ActionButtonObserver(this))

        return wrapContent(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built here because the edit texts exist only after onCreateView; validateFields
        // dereferences these with !!.
        accessKeyValidator = EditTextValidator(accessKeyEditText!!)
        secretKeyValidator = EditTextValidator(secretKeyEditText!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The switch lives in the activity's container rather than this form, so it is set up once
        // the activity is created; updateSaveSwitchVisibility needs it to exist.
        setupSaveCredentialsAction()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        menuInflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(
            R.menu.aws_import_menu,
            menu
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val keyStorage = AppSettings.getInstance().keyStorage

        // The options menu only offers forgetting credentials, so it is shown only when some are stored
        setHasOptionsMenu(keyStorage["aws_access_key", ByteArray(0)].isNotEmpty() || keyStorage["aws_secret_key", ByteArray(0)].isNotEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing the dispatcher shuts down the worker thread created for connection attempts.
        coroutineScope.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.forget_aws_credentials -> {
                ForgetCredentialsDialogs.showForgetCredentialsDialog(activity, ForgetCredentialsListener(this, item))
                true
            }
            else -> false
        }
    }

    /**
     * The field is written only when the text differs, because setText resets the cursor and
     * notifies the watchers again.
     */
    fun setBucketNameText(bucketName: String) {
        val prevText = bucketNameEditText?.text?.toString() ?: ""
        if (prevText != bucketName) {
            bucketNameEditText?.setText(bucketName)
        }
    }

    /**
     * Requires the view to exist. A real change also recomputes whether the save switch is shown.
     */
    fun setAccessKeyText(accessKey: String?) {
        val prevText = accessKeyEditText!!.text!!.toString()
        if (prevText != accessKey) {
            accessKeyEditText!!.setText(accessKey)
            updateSaveSwitchVisibility()
        }
    }

    fun setSecretKeyText(secretKey: String?) {
        val prevText = secretKeyEditText!!.text!!.toString()
        if (prevText != secretKey) {
            secretKeyEditText!!.setText(secretKey)
            updateSaveSwitchVisibility()
        }
    }

    /**
     * A null or empty region shows the prompt string, and any other value is shown as is; for
     * example, "us-east-1" replaces the prompt text.
     */
    fun setRegionText(region: String?) {
        val chooseRegion = getString(R.string.choose_region)
        if (TextUtils.isEmpty(region)) {
            if (regionTextView!!.text.toString() != chooseRegion)
                regionTextView!!.setText(R.string.choose_region)
        }
        if (!TextUtils.isEmpty(region)) {
            if (regionTextView!!.text.toString() != region)
                regionTextView!!.text = region
        }
    }

    fun showInfoDialog() {
        RegionPickerDialog(activity).show()
    }

    /**
     * Reads the view model rather than the fields. With access key "A" and secret "", the switch
     * is visible; with both set, it is gone. Requires setupSaveCredentialsAction to have created
     * the switch.
     */
    fun updateSaveSwitchVisibility() {
        val accessKey = awsCredentialsViewModel.accessKeyLiveData.value
        val secretKey = awsCredentialsViewModel.secretKeyLiveData.value
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            saveCredentialsSwitch!!.visibility = View.VISIBLE
        } else {
            saveCredentialsSwitch!!.visibility = View.GONE
        }
    }

    /**
     * Only reports problems: each empty key field gets a required-field error, and a missing
     * region shows a toast. Nothing else is blocked here.
     */
    private fun validateFields() {
        accessKeyValidator!!.validate(R.string.required_field) { !TextUtils.isEmpty(it) }
        secretKeyValidator!!.validate(R.string.required_field) { !TextUtils.isEmpty(it) }

        val region = awsCredentialsViewModel.regionLiveData.value
        if (TextUtils.isEmpty(region))
            Toast.makeText(activity, R.string.incorrect_region, Toast.LENGTH_LONG).show()
    }

    /**
     * Writes nothing unless the remember flag is set, or if either key is null. A missing bucket
     * name is stored as empty bytes, and strings are encoded as UTF-8.
     */
    internal fun saveCredentialsToStorage() {
        if (awsCredentialsViewModel.isRememberCredentials) {
            val keyStorage = AppSettings.getInstance().keyStorage
            val accessKey = awsCredentialsViewModel.accessKeyLiveData.value
            val secretKey = awsCredentialsViewModel.secretKeyLiveData.value
            val bucketName = awsCredentialsViewModel.bucketNameLiveData?.value ?: ""
            if (accessKey != null && secretKey != null) {
                keyStorage.put("aws_access_key", accessKey.toByteArray())
                keyStorage.put("aws_secret_key", secretKey.toByteArray())
                keyStorage.put("aws_s3_bucket_name", bucketName.toByteArray())
            }
        }
    }

    /**
     * Empty keys lead to validateFields. Otherwise, stale field errors are cleared, a region is
     * required, and the connection runs off the main thread.
     */
    fun startConnection() {
        val accessKey = awsCredentialsViewModel.accessKeyLiveData?.value ?: ""
        val secretKey = awsCredentialsViewModel.secretKeyLiveData?.value ?: ""
        val bucketName = awsCredentialsViewModel.bucketNameLiveData?.value ?: ""
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            accessKeyEditText!!.error = null
            secretKeyEditText!!.error = null
            // The region is read from the view model rather than the label, which may hold the
            // "choose region" prompt text instead of a region name.
            val region =  awsCredentialsViewModel.regionLiveData.value?.toString() ?: ""
            if (region.isEmpty()) {
                AlertDialog.Builder(activity).setMessage("Please select the region.").show()
                return
            }
            val awsRegion = Region.getRegion(region) as Region
            val amazonAWSCredentials = BasicAWSCredentials(accessKey, secretKey)
            // Each attempt gets its own scope and Job on the one-thread dispatcher, so attempts
            // run one after another rather than in parallel.
            CoroutineScope(coroutineScope + Job()).launch {
                ConnectBucketsCoroutine( amazonAWSCredentials, awsRegion, bucketName, accessKey, secretKey)
            }
        } else {
            validateFields()
        }
    }

    fun showBucketsFragment() {
        // Committing a fragment transaction after the state has been saved throws
        // IllegalStateException, so the switch is skipped unless the fragment is at least STARTED.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        // The action views sit in the activity's container, outside this form, so they are cleared
        // before the list replaces the form.
        activity?.findViewById<ViewGroup>(R.id.import_action_container)?.removeAllViews()
        fragmentManager?.beginTransaction()?.let {
            // The same listener is passed on so the list can report the chosen bucket.
            it.replace(R.id.container, AwsBucketsFragment.newInstance(onBucketChosenListener))
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.commit()
        }
    }

    private fun setupSaveCredentialsAction() {
        val contextualActivity = activity!!
        val container = contextualActivity.findViewById<ViewGroup>(R.id.import_action_container)
        // With no container, nothing is inflated and saveCredentialsSwitch stays null.
        if (container != null) {
            val inflater = LayoutInflater.from(container.context)
            // Cleared first so that repeated setup does not stack a second action row.
            container.removeAllViews()
            val layout = inflater.inflate(R.layout.aws_view_buckets_action_layout, container, true) as ViewGroup
            saveCredentialsSwitch = layout.findViewById(ViewIds.save_credentials_switch)
            // The switch starts from the view model's flag, so the choice survives the view being
            // recreated.
            saveCredentialsSwitch!!.isChecked = awsCredentialsViewModel.isRememberCredentials
            saveCredentialsSwitch!!.setOnCheckedChangeListener(RememberCredentialsListener(this))
            layout.findViewById<View>(R.id.view_buckets_button)
                    ?.setOnClickListener(ImportClickListener(this))

        }
    }

    /**
     * A dispatcher backed by a one-thread executor; onDestroy closes it.
     */
    private val coroutineScope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    companion object {
        // The listener is assigned directly on the instance after construction rather than passed
        // in through arguments.
        fun newInstance(onBucketChosenListener: HostPickerFragment.BucketSelectListener): AwsImportFragment2 {
            val fragment = AwsImportFragment2()
            fragment.onBucketChosenListener = onBucketChosenListener
            return fragment
        }
    }
}
