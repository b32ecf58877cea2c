/*
 * Lists the S3 buckets that the access and secret keys in an activity-scoped
 * AwsCredentialsViewModel can reach, grouped under region header rows. Each onResume restarts
 * loader 1 with those keys. AwsBucketsLoader returns HostBucketWrapper results, and onLoadFinished
 * rebuilds the shared items list that BucketsAdapter draws. The swipe-refresh spinner starts
 * before a load and stops when it finishes. Tapping a bucket row hands its wrapper to the
 * BucketSelectListener given to newInstance. The forget-credentials menu action wipes the keys and
 * replaces this screen with AwsImportFragment2.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.sftp.aws.AwsBucketsLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AwsBucketsFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<List<HostBucketWrapper>>,
                                                                 GroupItemCallback {

    private BucketsAdapter adapter;
    /**
     * Set only by newInstance; when it is null, row taps do nothing.
     */
    private HostPickerFragment.BucketSelectListener selectionCallback;
    private EmptyHintController emptyViewHelper = new EmptyHintController();
    private ResponsiveGridHelper selectionHelper = new ResponsiveGridHelper();
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Comes from the activity in onCreate, so it is shared with the activity's other fragments and
     * lives longer than this fragment.
     */
    private AwsCredentialsViewModel viewModel;
    /**
     * BucketsAdapter is given this same list instance. onLoadFinished therefore changes it in
     * place and then notifies the adapter; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<BucketsAdapter.BucketItem> items = new ArrayList<>();

    /**
     * Puts the credentials import screen in place of whatever fills R.id.container and passes on
     * the same selection callback, so a later bucket choice still reaches the first listener. No
     * back-stack entry is added.
     */
    private void showNextScreen() {
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, AwsImportFragment2
                .Companion.newInstance(selectionCallback));
        fragmentTransaction.setTransition(4099);
        fragmentTransaction.commit();
    }

    /**
     * Uses loader id 1, the id onResume registers. It forces the existing loader to reload instead
     * of restarting it with new arguments.
     */
    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> getLoaderManager()
                .getLoader(1)
                .forceLoad();
    }

    /**
     * Adds grid spacing from dimension resources and the same padding on all four sides, then
     * builds an adapter over the shared items list with this fragment as its click callback.
     */
    protected void initRecyclerView(View parentView) {
        RecyclerView recyclerView = (RecyclerView) parentView.
                findViewById(R.id.recycler_view);

        int xGridOffset = getResources().getDimensionPixelSize(
                R.dimen.horizontal_space_grid);
        int yGridOffset = getResources().getDimensionPixelSize(
                R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new GridSpacingDecoration(xGridOffset, yGridOffset));

        int paddingRightLeft =
                (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        recyclerView.setPadding(paddingRightLeft, paddingRightLeft,
                paddingRightLeft, paddingRightLeft);

        adapter = new BucketsAdapter(items, this);
        // Attached once for each created view; onDestroyView detaches it, so attach and detach
        // stay paired when the view is recreated.
        selectionHelper.attach(getActivity(), recyclerView);


        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = androidx.lifecycle.ViewModelProviders.of(getActivity()).get(AwsCredentialsViewModel.class);
    }

    @Override
    public void onDestroyView() {
        selectionHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Restarting, rather than only initialising, the loader means each return to this screen
        // queries with the keys held now, which the import screen may have changed. A key that was
        // never set goes into the bundle as null.
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("access_key", viewModel.getAccessKeyLiveData().getValue());
        bundle.putString("secret_key", viewModel.getSecretKeyLiveData().getValue());
        getLoaderManager()
                .restartLoader(1, bundle, this)
                .forceLoad();

        // The spinner stays on until onLoadFinished turns it off.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public androidx.loader.content.Loader<List<HostBucketWrapper>> onCreateLoader(int i, Bundle bundle) {
        // The bundle is the one built in onResume, holding access_key and secret_key.
        return new AwsBucketsLoader(getActivity(), bundle);
    }

    public static AwsBucketsFragment newInstance(HostPickerFragment.BucketSelectListener listener) {
        AwsBucketsFragment fragment = new AwsBucketsFragment();
        // The callback is kept only in this field, not in the fragment arguments.
        fragment.selectionCallback = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View containerView = inflater
                .inflate(R.layout.grid_view_layout, container, false);

        ViewGroup content = containerView.findViewById(R.id.content_frame);
        inflater.inflate(R.layout.known_hosts_recycler_fragment, content);
        ViewGroup mContainer = content.findViewById(R.id.empty_view_container);
        // getEmptyLayoutId returns 0 here, so the empty-hint layout is inflated and bound only
        // when a subclass supplies a layout and the container exists.
        if (getEmptyLayoutId() != 0 && mContainer != null) {
            inflater.inflate(getEmptyLayoutId(), mContainer);
            emptyViewHelper.bindView(mContainer);
            emptyViewHelper.setHintResId(R.string.empty_hint_s3_buckets);
        }

        // Creates the adapter that onLoadFinished notifies, so the loader callbacks depend on
        // onCreateView having run first.
        initRecyclerView(containerView);

        swipeRefreshLayout = containerView
                .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        // Swipe gestures are recognised only on the recycler view child.
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        return containerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the dialog is confirmed, the stored credentials are cleared and both keys in the
        // shared view model are set to "", so observers of those LiveData see empty keys. Then the
        // screen is swapped. Any other item returns false so that other handlers can take it.
        if (item.getItemId() == R.id.forget_aws_credentials) {
            ForgetCredentialsDialogs.showForgetCredentialsDialog(getActivity(), (dialog, which) -> {
                ForgetCredentialsDialogs.clearStoredCredentials();
                dialog.dismiss();
                viewModel.getAccessKeyLiveData().setValue("");
                viewModel.getSecretKeyLiveData().setValue("");
                showNextScreen();
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<HostBucketWrapper>> loader, List<HostBucketWrapper> data) {
        HashSet<String> regions = new HashSet<>();
        items.clear();
        if (data != null) {
            for (HostBucketWrapper item : data) {
                String regionName = item.getS3Connection().getRegionName();
                boolean createRegionItem = !regions.contains(regionName);
                if (createRegionItem) {
                    BucketsAdapter.BucketItem groupItem = new BucketsAdapter.BucketItem(regionName);
                    items.add(groupItem);
                    regions.add(regionName);
                }
                BucketsAdapter.BucketItem bucketItem = new BucketsAdapter.BucketItem(item);
                items.add(bucketItem);
            }
        }
        adapter.notifyDataSetChanged();
        // A list of size 0 switches the empty state on; the second argument is passed as null.
        emptyViewHelper.update(items.size() == 0,
                null);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.aws_import_menu, menu);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<HostBucketWrapper>> loader) {
        // The spinner is turned on while the loader is reset; the next onLoadFinished turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener selectionListener) {
        if (selectionCallback != null) {
            selectionCallback.onBucketSelected(items.get(position).wrapper);
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener selectionListener) {
        return false;
    }

    @Override
    public boolean onItemCheck(int position, GroupSelectionListener selectionListener) {
        return false;
    }

    /**
     * The default of 0 means there is no empty-hint layout, as onCreateView checks.
     */
    protected int getEmptyLayoutId() {
        return 0;
    }

}
