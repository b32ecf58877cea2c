package com.server.auditor.ssh.client.adapters.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the side panel's commands pager, one per panel in the given order; a panel's title is
 * the string its getCount() names.
 */
public class PanelsPagerAdapter extends FragmentPagerAdapter {

    private final List<CommandsPanel> panels = new ArrayList<>();

    public PanelsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setPanels(List<CommandsPanel> panels) {
        this.panels.clear();
        this.panels.addAll(panels);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) panels.get(position);
    }

    @Override
    public int getCount() {
        return panels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppSettings.getInstance().getContext().getString(panels.get(position).getCount());
    }
}
