/*
 * Fills thirteen hint text views with the message of a navigation drawer text event. setDrawerItem
 * stores the event, marks bit 0x1 and requests a rebind. executeBindings then copies the event's
 * message into every hint text view at once. It also picks the id-only views that the abstract
 * parent exposes as hint1View to hint13View out of the mapped view array by index.
 */
package com.server.auditor.ssh.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

public class HintsBinding extends AbstractHintsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views found by id rather than by binding tag. Each maps to its slot in the array from
     * mapBindings; slots 15 to 27 follow the 15 tagged views in slots 0 to 14.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final LinearLayout hintsLayout;

    /**
     * Stays -1 until the constructor's invalidateAll sets it to 0x2. Any non-zero value makes
     * hasPendingBindings return true.
     */
    private long dirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hint1, 15);
        sViewsWithIds.put(R.id.hint2, 16);
        sViewsWithIds.put(R.id.hint3, 17);
        sViewsWithIds.put(R.id.hint4, 18);
        sViewsWithIds.put(R.id.hint5, 19);
        sViewsWithIds.put(R.id.hint6, 20);
        sViewsWithIds.put(R.id.hint12, 21);
        sViewsWithIds.put(R.id.hint7, 22);
        sViewsWithIds.put(R.id.hint8, 23);
        sViewsWithIds.put(R.id.hint9, 24);
        sViewsWithIds.put(R.id.hint10, 25);
        sViewsWithIds.put(R.id.hint11, 26);
        sViewsWithIds.put(R.id.hint13, 27);
    }

    public HintsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 slots: the 15 tagged views plus the 13 id-only views registered in the static table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    private HintsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order (1, 10, 11, 12, 13, then 2 to 9), which is
        // why the indices look shuffled. For example, the fourth argument is bindings[21], which
        // the static table assigns to R.id.hint12, so it becomes hint12View.
        super(bindingComponent, root, 0, (TextView) bindings[15]
                , (TextView) bindings[25]
                , (TextView) bindings[26]
                , (TextView) bindings[21]
                , (TextView) bindings[27]
                , (TextView) bindings[16]
                , (TextView) bindings[17]
                , (TextView) bindings[18]
                , (TextView) bindings[19]
                , (TextView) bindings[20]
                , (TextView) bindings[22]
                , (TextView) bindings[23]
                , (TextView) bindings[24]
        );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.hintsLayout = (LinearLayout) bindings[1];
        this.hintsLayout.setTag(null);
        // hintText1 to hintText5 come from slots 10 to 14 and hintText6 to hintText13 from slots 2
        // to 9. Each view's tag is cleared once the view is stored.
        this.hintText1 = (TextView) bindings[10];
        this.hintText1.setTag(null);
        this.hintText2 = (TextView) bindings[11];
        this.hintText2.setTag(null);
        this.hintText3 = (TextView) bindings[12];
        this.hintText3.setTag(null);
        this.hintText4 = (TextView) bindings[13];
        this.hintText4.setTag(null);
        this.hintText5 = (TextView) bindings[14];
        this.hintText5.setTag(null);
        this.hintText6 = (TextView) bindings[2];
        this.hintText6.setTag(null);
        this.hintText7 = (TextView) bindings[3];
        this.hintText7.setTag(null);
        this.hintText8 = (TextView) bindings[4];
        this.hintText8.setTag(null);
        this.hintText9 = (TextView) bindings[5];
        this.hintText9.setTag(null);
        this.hintText10 = (TextView) bindings[6];
        this.hintText10.setTag(null);
        this.hintText11 = (TextView) bindings[7];
        this.hintText11.setTag(null);
        this.hintText12 = (TextView) bindings[8];
        this.hintText12.setTag(null);
        this.hintText13 = (TextView) bindings[9];
        this.hintText13.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    private final TextView hintText1;
    @NonNull
    private final TextView hintText2;
    @NonNull
    private final TextView hintText3;
    @NonNull
    private final TextView hintText4;
    @NonNull
    private final TextView hintText5;
    @NonNull
    private final TextView hintText6;
    @NonNull
    private final TextView hintText7;
    @NonNull
    private final TextView hintText8;
    @NonNull
    private final TextView hintText9;
    @NonNull
    private final TextView hintText10;
    @NonNull
    private final TextView hintText11;
    @NonNull
    private final TextView hintText12;
    @NonNull
    private final TextView hintText13;


    @Override
    public void setDrawerItem(@Nullable SshNavigationDrawerActivity.TextEvent DrawerItem) {
        this.drawerItem = DrawerItem;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock, so a setter running during this pass
        // re-marks the binding for another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String drawerItemMessage = null;
        SshNavigationDrawerActivity.TextEvent drawerItem = this.drawerItem;

        // 0x3 covers both the setter bit 0x1 and invalidateAll's 0x2. A null drawer item leaves
        // the message null, which clears all thirteen views.
        if ((dirtyFlags & 0x3) != 0) {

            if (drawerItem != null) {
                drawerItemMessage = drawerItem.getMessage();
            }
        }
        if ((dirtyFlags & 0x3) != 0) {
            // Every hint text view receives the same message.
            TextViewBindingAdapter.setText(this.hintText1, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText2, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText3, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText4, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText5, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText6, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText7, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText8, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText9, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText10, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText11, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText12, drawerItemMessage);
            TextViewBindingAdapter.setText(this.hintText13, drawerItemMessage);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is part of the 0x3 mask in executeBindings, so a full invalidate rewrites every
            // hint text.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observable slots, so no local field id can arrive and this
        // always reports no change.
        switch (localFieldId) {
        }
        return false;
    }
}
