/*
 * Resolves data-binding classes for three layouts. A layout resource id is turned into a local
 * code through a static table, the view's tag is checked against the expected "layout/<name>_0"
 * string, and the matching binding class is built. Layouts not in the table give null, and
 * collectDependencies supplies one library mapper as a dependency.
 */
package com.server.auditor.ssh.client;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.server.auditor.ssh.client.databinding.ConnectionDetailsBinding;
import com.server.auditor.ssh.client.databinding.HintsBinding;
import com.server.auditor.ssh.client.databinding.PortForwardingBinding;

import java.util.ArrayList;
import java.util.List;

public class ViewDataBinderMapper extends DataBinderMapper {
    private static final int LAYOUT_HISTORYDETAILSFRAGMENT = 1;
    private static final int LAYOUT_HOTKEYSHINTDIALOG = 2;
    private static final int LAYOUT_PORTFORWARDINGCREATEFRAGMENT = 3;
    /**
     * Keys are layout resource ids and values are the local codes 1 to 3; SparseIntArray.get
     * returns 0 for a missing key, so 0 means the layout is not handled here.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(3);

    static {
        layoutIdMap.put(R.layout.history_details_fragment, LAYOUT_HISTORYDETAILSFRAGMENT);
        layoutIdMap.put(R.layout.hotkeys_hint_dialog, LAYOUT_HOTKEYSHINTDIALOG);
        layoutIdMap.put(R.layout.port_forwarding_create_fragment, LAYOUT_PORTFORWARDINGCREATEFRAGMENT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        // Example: history_details_fragment maps to 1, so a view tagged
        // "layout/history_details_fragment_0" yields a ConnectionDetailsBinding. The same layout
        // with any other tag throws IllegalArgumentException, and a view without a tag throws
        // RuntimeException.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case LAYOUT_HISTORYDETAILSFRAGMENT: {
                    if ("layout/history_details_fragment_0".equals(tag)) {
                        return new ConnectionDetailsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for history_details_fragment is invalid. Received: " + tag);
                }
                case LAYOUT_HOTKEYSHINTDIALOG: {
                    if ("layout/hotkeys_hint_dialog_0".equals(tag)) {
                        // hotkeys_hint_dialog is the layout that showHotkeysHint in the base
                        // activity inflates.
                        return new HintsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for hotkeys_hint_dialog is invalid. Received: " + tag);
                }
                case LAYOUT_PORTFORWARDINGCREATEFRAGMENT: {
                    if ("layout/port_forwarding_create_fragment_0".equals(tag)) {
                        return new PortForwardingBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for port_forwarding_create_fragment is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                                         View[] views, int layoutId) {
        // The array form returns null for a null or empty array. For a known layout it only checks
        // that the first view has a tag, throwing if it does not, and otherwise returns null.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The single dependency is the library's base-adapters mapper.
        result.add(new DataBinderMapperImpl());
        return result;
    }
}
