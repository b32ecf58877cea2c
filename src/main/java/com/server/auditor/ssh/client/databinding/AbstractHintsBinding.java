/*
 * Abstract data-binding base holding thirteen hint TextView references and a drawer text event.
 * The constructor stores the views once. A subclass implements setDrawerItem to keep the event in
 * drawerItem and render it during its own binding pass.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

public abstract class AbstractHintsBinding extends ViewDataBinding {

    public final TextView hint1View;
    public final TextView hint2View;
    public final TextView hint3View;
    public final TextView hint5View;
    public final TextView hint6View;
    public final TextView hint7View;

    public final TextView hint10View;
    public final TextView hint8View;
    public final TextView hint9View;
    public final TextView hint4View;
    public final TextView hint13View;
    public final TextView hint12View;
    public final TextView hint11View;
    /**
     * Written by the subclass's setDrawerItem and read when bindings execute. It may be null, and
     * the subclass must handle that case.
     */
    protected SshNavigationDrawerActivity.TextEvent drawerItem;

    /**
     * Parameters arrive in string order (1, 10, 11, 12, 13, then 2 to 9), so a caller must pass
     * the views in that sequence. Each one is then stored into the field with the matching number.
     */
    protected AbstractHintsBinding(Object bindingComponent, View root, int localFieldCount
            , TextView hint1View
            , TextView hint10View
            , TextView hint11View
            , TextView hint12View
            , TextView hint13View
            , TextView hint2View
            , TextView hint3View
            , TextView hint4View
            , TextView hint5View
            , TextView hint6View
            , TextView hint7View
            , TextView hint8View, TextView hint9View
    ) {
        super(bindingComponent, root, localFieldCount);
        this.hint1View = hint1View;
        this.hint2View = hint2View;
        this.hint3View = hint3View;
        this.hint4View = hint4View;
        this.hint5View = hint5View;
        this.hint6View = hint6View;

        this.hint7View = hint7View;
        this.hint8View = hint8View;
        this.hint9View = hint9View;
        this.hint10View = hint10View;
        this.hint11View = hint11View;
        this.hint12View = hint12View;
        this.hint13View = hint13View;
    }

    /**
     * Implementations store the event, mark it dirty and schedule a rebind; null is accepted.
     */
    public abstract void setDrawerItem(@Nullable SshNavigationDrawerActivity.TextEvent DrawerItem);
}
