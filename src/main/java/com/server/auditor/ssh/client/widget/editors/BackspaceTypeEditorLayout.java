/*
 * Binds a single checkbox to the backspaceType field of a HostEditModel. Taps on the row or the
 * box end in setBackspaceType, which both sets the box and writes the model. Because of that,
 * setHostEditModel must be called before the first toggle.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosteditor.HostEditModel;

public class BackspaceTypeEditorLayout extends LinearLayout {

    private final Context context;
    private View rootView;
    CheckBox backspaceCheckBox;
    private HostEditModel hostEditModel;

    public BackspaceTypeEditorLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private View.OnClickListener getLayoutClickListener() {
        return new BackspaceClickListener(this);
    }

    /**
     * A null value shows as unchecked but is stored as null, so null leaves the box off and
     * backspaceType null. The repeated setChecked from the listener fires no new callback because
     * the state is unchanged.
     */
    public void setBackspaceType(Boolean backspaceType) {
        backspaceCheckBox.setChecked(backspaceType != null && backspaceType);

        hostEditModel.backspaceType = backspaceType;
    }

    public void setHostEditModel(HostEditModel hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.backspace_type_editor_item_layout, this);
        LinearLayout backspaceTypeContainer = (LinearLayout) rootView.findViewById(R.id.backspace_type_layout);
        backspaceCheckBox = (CheckBox) rootView.findViewById(R.id.backspace_type_value);
        backspaceCheckBox.setOnCheckedChangeListener(new BackspaceCheckListener(this));

        // Makes the whole row a toggle target, not just the box.
        backspaceTypeContainer.setOnClickListener(getLayoutClickListener());
    }
}
