/*
 * Serves a fixed list of page fragments to a ViewPager; setFragments replaces the whole list, and
 * the page count follows its size.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SnippetPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>(2);

    SnippetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    void setFragments(Collection<Fragment> newFragments) {
        fragments.clear();
        fragments.addAll(newFragments);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles depend only on position: 0 is "Hosts" and any other index is "Terminals".
        return position != 0 ? "Terminals" : "Hosts";
    }
}
