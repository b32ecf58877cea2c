/*
 * Container fragment that picks the first page of the S3 flow. With both keys present in the
 * activity-shared AwsCredentialsViewModel it launches BucketsLoadCoroutine on the main dispatcher;
 * otherwise it shows AwsImportFragment2 to collect credentials. Pages go into the child container
 * through the child fragment manager, and both get the bucket-chosen listener set by the factory.
 * Each instance builds a one-thread executor dispatcher, closed in onDestroy, and static accessors
 * expose it and the two page switches outside the instance.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.amazonaws.auth.BasicAWSCredentials;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import timber.log.Timber;
import kotlin.coroutines.EmptyCoroutineContext;

public final class S3BucketsFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    /**
     * Set only through the factory; when it is null, showSelectedBucketPage shows nothing and the
     * bucket list page is given null.
     */
    private HostPickerFragment.BucketSelectListener bucketChosenListener;

    /**
     * One-thread pool per fragment, closed in onDestroy, so it cannot be used after that.
     */
    private final ExecutorCoroutineDispatcher dispatcher;
    private AwsCredentialsViewModel viewModel;
    private HashMap bucketCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.s3_buckets_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Keys reflect what storage or the credential screen put into the shared view model before
        // this view was made.
        String accessKey = (String) viewModel.getAccessKeyLiveData().getValue();
        String secretKey = (String) viewModel.getSecretKeyLiveData().getValue();
        // Both keys must be non-empty; e.g. a stored access key with an empty secret goes to the
        // credential page instead of loading.
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey) && accessKey != null && secretKey != null) {
            BasicAWSCredentials basicAWSCredentials = new BasicAWSCredentials(accessKey, secretKey);
            // job scoping the bucket loading coroutine
            Job job = JobKt.Job(null);
            // The scope is the main dispatcher plus that fresh Job, so the executor dispatcher is
            // not part of it; DEFAULT start schedules the coroutine at once.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job)), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BucketsLoadCoroutine(this, basicAWSCredentials));
        } else {
            showSelectedBucketPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearBucketCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the executor after super.onDestroy.
        dispatcher.close();
    }

    public void clearBucketCache() {
        HashMap cache = this.bucketCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Every instance, also one made without the factory, owns an executor until onDestroy.
     */
    public S3BucketsFragment() {
        ExecutorService service = Executors.newFixedThreadPool(1);
        Intrinsics.checkExpressionValueIsNotNull(service, "Executors.newFixedThreadPool(1)");
        dispatcher = ExecutorsKt.from(service);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope shares keys and region with the other screens of the activity; with no
        // activity, Intrinsics throws instead.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(AwsCredentialsViewModel.class);
        } else {
            Intrinsics.throwNpe();
        }

    }


    private final void showBucketListPage() {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace swaps out whichever page was in the container; failures in the transaction
            // are only logged.
            transaction.replace(R.id.container, AwsBucketsFragment.newInstance(bucketChosenListener));
            transaction.commit();

        } catch (Exception e) {
            Timber.e(e);
        }

    }

    private final void showSelectedBucketPage() {
        try {
            HostPickerFragment.BucketSelectListener listener = bucketChosenListener;
            // Without a listener no page is shown and the container stays as it was.
            if (listener != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, AwsImportFragment2.Companion.newInstance(listener));
                transaction.commit();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Returns the instance's executor dispatcher.
     */
    public static final ExecutorCoroutineDispatcher getCoroutineScope(S3BucketsFragment fragment) {
        return fragment.dispatcher;
    }


    public static final void showBucketList(S3BucketsFragment fragment) {
        fragment.showBucketListPage();
    }

    public static final void showSelectedBucket(S3BucketsFragment fragment) {
        fragment.showSelectedBucketPage();
    }

    public static final void setBucketChosenListener(S3BucketsFragment fragment, HostPickerFragment.BucketSelectListener listener) {
        fragment.bucketChosenListener = listener;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The only place the listener gets set; the null check throws before any fragment is
         * built.
         */
        public final S3BucketsFragment newInstance(HostPickerFragment.BucketSelectListener onBucketChosenListener) {
            Intrinsics.checkParameterIsNotNull(onBucketChosenListener, "onBucketChosenListener");
            S3BucketsFragment fragment = new S3BucketsFragment();
            setBucketChosenListener(fragment, onBucketChosenListener);
            return fragment;
        }

        /**
         * Used by the static Companion field, which passes null.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
