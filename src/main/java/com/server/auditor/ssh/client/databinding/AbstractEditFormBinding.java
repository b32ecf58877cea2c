/*
 * Holds typed references to a form's views (five MaterialEditText inputs, image views, layout
 * containers and text views) so code can use them without looking them up. It is an abstract
 * data-binding base: a subclass builds the views from its layout and passes every one into the
 * protected constructor, which stores each in a public final field. No binding logic lives here,
 * only the references and the base-class setup.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

public abstract class AbstractEditFormBinding extends ViewDataBinding {

    @Nullable
    public final ImageView imageView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final MaterialEditText hostEdit;
    @NonNull
    public final MaterialEditText portEdit;
    @NonNull
    public final MaterialEditText usernameEdit;
    @NonNull
    public final MaterialEditText passwordEdit;
    @NonNull
    public final MaterialEditText labelEdit;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final TextInputLayout inputLayout;
    @NonNull
    public final LinearLayout iconContainer;
    @NonNull
    public final SimpleDraweeView startImage;
    @Nullable
    public final SimpleDraweeView endImage;
    @Nullable
    public final LinearLayout secondaryLayout;
    @Nullable
    public final ImageView secondaryImage;
    @NonNull
    public final LinearLayout bottomLayout;
    @Nullable
    public final LinearLayout footerLayout;
    @NonNull
    public final TextView titleView;
    @Nullable
    public final LinearLayout actionLayout;
    @Nullable
    public final TextView actionLabel;
    @Nullable
    public final TextView actionHint;
    @Nullable
    public final TextView actionValue;

    /**
     * Only subclasses can call this. The parameter order must match the field list the subclass
     * passes in, because every argument is stored positionally into the field of the same name.
     */
    protected AbstractEditFormBinding(Object bindingComponent, View root, int localFieldCount,
                                      ImageView imageView,
                                      LinearLayout container,
                                      MaterialEditText hostEdit,
                                      MaterialEditText portEdit,
                                      MaterialEditText usernameEdit,
                                      MaterialEditText passwordEdit,
                                      MaterialEditText labelEdit,
                                      FrameLayout frameLayout,
                                      TextInputLayout inputLayout,
                                      LinearLayout iconContainer,
                                      SimpleDraweeView startImage,
                                      SimpleDraweeView endImage,
                                      LinearLayout secondaryLayout,
                                      ImageView secondaryImage,
                                      LinearLayout bottomLayout,
                                      LinearLayout footerLayout,
                                      TextView titleView,
                                      LinearLayout actionLayout,
                                      TextView actionLabel,
                                      TextView actionHint,
                                      TextView actionValue
                                      ) {
        // The base class receives the binding component, the root view and the count of observable
        // slots it must track. The view references are then stored unchanged with no null checks,
        // so whatever a subclass passes is kept as is.
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.container = container;
        this.hostEdit = hostEdit;
        this.portEdit = portEdit;
        this.usernameEdit = usernameEdit;
        this.passwordEdit = passwordEdit;
        this.labelEdit = labelEdit;
        this.frameLayout = frameLayout;
        this.inputLayout = inputLayout;
        this.iconContainer = iconContainer;
        this.startImage = startImage;
        this.endImage = endImage;
        this.secondaryLayout = secondaryLayout;
        this.secondaryImage = secondaryImage;
        this.bottomLayout = bottomLayout;
        this.footerLayout = footerLayout;
        this.titleView = titleView;
        this.actionLayout = actionLayout;
        this.actionLabel = actionLabel;
        this.actionHint = actionHint;
        this.actionValue = actionValue;
    }
}
