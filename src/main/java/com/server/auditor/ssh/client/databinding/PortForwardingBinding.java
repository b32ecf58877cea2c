/*
 * Data binding class for the port-forwarding edit form. The public constructor finds the form's 22
 * views under the root into a bindings array. It passes them to AbstractEditFormBinding and keeps
 * the root ScrollView. Its only binding sets the host field's floating label to the bound-address
 * string. A dirty-flag word, changed only under this object's lock, links invalidateAll, which
 * marks work, to executeBindings, which consumes it.
 */
package com.server.auditor.ssh.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.server.auditor.ssh.client.R;

public class PortForwardingBinding extends AbstractEditFormBinding   {

    /**
     * The layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 0 and 1 have no id entry here; the constructor still reads both, slot 0 as the root
     * ScrollView.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // view ids mapped to their slots in the bindings array
    static {
        sViewsWithIds.put(R.id.pf_parent_layout, 2);
        sViewsWithIds.put(R.id.rule_label_layout, 3);
        sViewsWithIds.put(R.id.rule_label_title, 4);
        sViewsWithIds.put(R.id.editForLabel, 5);
        sViewsWithIds.put(R.id.rule_type_layout, 6);
        sViewsWithIds.put(R.id.rule_type_title, 7);
        sViewsWithIds.put(R.id.rule_type_value, 8);
        sViewsWithIds.put(R.id.pf_rule_type_about, 9);
        sViewsWithIds.put(R.id.pf_help_image_view, 10);
        sViewsWithIds.put(R.id.pf_under_help, 11);
        sViewsWithIds.put(R.id.tvLocalHost, 12);
        sViewsWithIds.put(R.id.host_picker_root, 13);
        sViewsWithIds.put(R.id.editForLPort, 14);
        sViewsWithIds.put(R.id.hostname_input_layout, 15);
        sViewsWithIds.put(R.id.editForHost, 16);
        sViewsWithIds.put(R.id.layoutDestinationPort, 17);
        sViewsWithIds.put(R.id.editForRPort, 18);
        sViewsWithIds.put(R.id.bound_address_layout, 19);
        sViewsWithIds.put(R.id.pf_help_bound_address_imgage_view, 20);
        sViewsWithIds.put(R.id.advanced_text_view, 21);
    }
    @NonNull
    private final ScrollView mScrollView;

    public PortForwardingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the size of the bindings array: slots 0 to 21.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private PortForwardingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which matches onFieldChange never
        // reporting a change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[21]
            , (android.widget.LinearLayout) bindings[19]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[1]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[16]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[14]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[5]
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[18]
            , (android.widget.FrameLayout) bindings[13]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[17]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[20]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[10]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            );
        // Data binding finds these views by their tags; once the views are mapped, the tags are
        // cleared.
        this.hostEdit.setTag(null);
        this.mScrollView = (android.widget.ScrollView) bindings[0];
        this.mScrollView.setTag(null);
        // Links the root view to this binding object.
        setRootTag(root);
        // Marks the one binding dirty so the first executeBindings sets the label.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit is used; this replaces the all-ones initial value.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under the lock, so a concurrent invalidateAll is kept for
            // the next pass, while the view work runs outside the lock.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // This label is the only value this class binds.
            this.hostEdit.setFloatingLabelText(this.hostEdit.getResources().getString(R.string.bound_address_text));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
