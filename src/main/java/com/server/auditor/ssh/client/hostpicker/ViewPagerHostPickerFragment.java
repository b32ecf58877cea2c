/*
 * Shows two tabs in a ViewPager, a host picker and an S3 bucket list, tied to a TabLayout found in
 * the activity rather than in this fragment's layout. The listeners given to newInstance are
 * handed to the two child fragments when the view is first created. While the fragment is resumed,
 * a PageChangeListener calls selectPage. selectPage turns the options menu on only for the visible
 * page's fragment and asks the activity to rebuild its menu.
 */
package com.server.auditor.ssh.client.hostpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.S3BucketsFragment;
import com.server.auditor.ssh.client.contracts.Countable;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerHostPickerFragment extends Fragment implements Countable {

    @Override
    public int getCount() {
        return R.string.choose_host;
    }

    private static class HostPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public HostPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the bucket title, which matches the two-item list
            // built in onCreateView.
            if (position == 0) {
                return "Hosts";
            } else {
                return "S3 Buckets";
            }
        }
    }

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private HostPagerAdapter adapter;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private HostPickerFragment.HostSelectListener hostSelectListener;

    private HostPickerFragment.BucketSelectListener bucketSelectListener;

    /**
     * Index 0 is the host picker and index 1 the bucket list, in the order getPageTitle expects.
     */
    private List<Fragment> fragments = new ArrayList<>(2);

    void selectPage(int position) {
        // Only the page at position keeps an options menu; selecting page 1 turns it off for the
        // host picker and on for the bucket list, and invalidateOptionsMenu then redraws the menu.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setHasOptionsMenu(i == position);
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause and replaced with a new one on resume, so at most one listener from
        // this fragment is attached at a time.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab strip lives in the activity's layout, so it is shown from here each time this
        // fragment resumes.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        pageChangeListener = new PageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public static ViewPagerHostPickerFragment newInstance(HostPickerFragment.HostSelectListener listener, HostPickerFragment.BucketSelectListener listener1) {
        // The bundle is empty; the listeners are kept only in fields.
        Bundle bundle = new Bundle();

        ViewPagerHostPickerFragment fragment = new ViewPagerHostPickerFragment();
        fragment.setArguments(bundle);
        fragment.hostSelectListener = listener;
        fragment.bucketSelectListener = listener1;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pager_host_picker_fragment, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The list is filled when the view is first created; a view created again keeps the two
        // fragments that the pager adapter attaches again.
        if (fragments.isEmpty()) {
            fragments.add(HostPickerFragment.newInstance(hostSelectListener));
            fragments.add(S3BucketsFragment.Companion.newInstance(bucketSelectListener));
        }
        // Pages are attached through the child fragment manager, so they belong to this fragment.
        adapter = new HostPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout)getActivity().findViewById(R.id.tabLayout);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        setHasOptionsMenu(true);
        return rootView;
    }
}
