/*
 * A compound view that shows a host's parent group as a path of ancestor titles and opens the
 * group editor fragment to pick or change it. On construction it loads the non-deleted groups
 * once, and that list both decides whether the control starts enabled and is walked to find
 * ancestors for the path. Picking or detaching a group goes through setParentGroup, which updates
 * the label, writes the group into the HostEditModel, passes it to the SSH and Telnet editors and
 * notifies the applied listener. setHostEditModel must be called before a group is set or picked,
 * and setDependencies before the chooser opens, because both paths read those fields directly.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hosts.list.GroupEditorFragment;
import com.server.auditor.ssh.client.hostform.SshHostEditor;
import com.server.auditor.ssh.client.hostform.TelnetHostEditor;
import com.server.auditor.ssh.client.hosteditor.HostEditModel;

import java.util.ArrayList;
import java.util.List;

public class ParentGroupEditorLayout extends LinearLayout {

    private Context mContext;
    private LinearLayout mParentGroupItemLayout;
    private TextView mGroupTextView;
    private ImageButton mGroupChooserButton;
    private ImageButton mDetachButton;
    private HostEditModel hostEditModel;
    private FragmentManager mFragmentManager;
    /**
     * When set, showGroupChooser opens the group editor with this id and the current parent id;
     * when null, only the parent id is passed.
     */
    private Long currentGroupId = null;
    /**
     * Snapshot taken once in initViews and never reloaded, so ancestor paths are built only from
     * the groups present at construction.
     */
    private List<GroupDBModel> mAvailableGroupList;
    /**
     * This and the next field receive mergeGroup on each parent-group change, but only when both
     * have been supplied through setDependencies.
     */
    private SshHostEditor groupChangeListener;
    private TelnetHostEditor groupSelectionObserver;
    private GroupAppliedListener groupAppliedListener;

    public ParentGroupEditorLayout(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        mParentGroupItemLayout = (LinearLayout) layoutInflater.inflate(R.layout.parent_group_item_layout, this);
        mGroupChooserButton = mParentGroupItemLayout.findViewById(R.id.group_chooser_image_button);
        mDetachButton = mParentGroupItemLayout.findViewById(R.id.detach_group_button);
        mGroupTextView = mParentGroupItemLayout.findViewById(R.id.group_text_view);

        mAvailableGroupList = AdapterRegistry.getInstance().getGroupDbAdapter().getItemListWhichNotDeleted();
        // With no groups to choose from, the control starts disabled and taps on it do nothing.
        setEnabled(mAvailableGroupList.size() > 0);
    }

    public void setCurrentGroupId(Long currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    /**
     * Enabling colours the hint, picks the blue chooser button on theme 0 and the green one
     * otherwise, and wires the row, label and chooser button to open the chooser and the detach
     * button to clear the group. Disabling greys the hint and button and removes all four click
     * listeners.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            mGroupTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.label_like_hint_text_color));
            if (AppSettings.getInstance().getThemeId() == 0) {
                mGroupChooserButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                mGroupChooserButton.setBackgroundResource(R.drawable.circle_btn_green);
            }
            mParentGroupItemLayout.setOnClickListener(v -> showGroupChooser());
            mGroupChooserButton.setOnClickListener(v -> showGroupChooser());
            mDetachButton.setOnClickListener(v -> clearParentGroup());
            mGroupTextView.setOnClickListener(v -> showGroupChooser());
        } else {
            mGroupTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.label_like_hint_inactive_text_color));
            mGroupChooserButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            mParentGroupItemLayout.setOnClickListener(null);
            mGroupChooserButton.setOnClickListener(null);
            mDetachButton.setOnClickListener(null);
            mGroupTextView.setOnClickListener(null);
        }
    }

    public void setHostEditModel(HostEditModel hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setOnGroupAppliedListener(GroupAppliedListener listener) {
        groupAppliedListener = listener;
    }

    public void setParentGroup(GroupDBModel parentGroup) {
        if (mGroupTextView != null) {
            // The label's tag keeps the group object, or null once it is detached.
            mGroupTextView.setTag(parentGroup);
            if (parentGroup == null) {
                mGroupTextView.setText("");
                mGroupChooserButton.setVisibility(View.VISIBLE);
                mDetachButton.setVisibility(View.GONE);
            } else {
                // Builds the path root first. For example, with group B whose parent is A,
                // getAllParents(B) inserts B at index 0 and then A at index 0, giving [A, B], so
                // the label reads A, then the separator, then B.
                List<GroupDBModel> allParents = new ArrayList<>();
                getAllParents(parentGroup, allParents);

                StringBuffer sb = new StringBuffer();
                for (GroupDBModel parent : allParents) {
                    if (sb.length() != 0) {
                        sb.append(" \u276F ");
                    }
                    sb.append(parent.getTitle());
                }

                mGroupTextView.setText(sb);
                // A positive database id gets the theme's clickable title colour; an id of zero or
                // less keeps the hint colour.
                if (parentGroup.getIdInDatabase() > 0L) {
                    TypedArray typedArray = mGroupTextView.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
                    mGroupTextView.setTextColor(typedArray.getInt(0, 0));
                } else {
                    mGroupTextView.setTextColor(getResources().getColor(R.color.label_like_hint_text_color));
                }
                mGroupChooserButton.setVisibility(View.GONE);
                mDetachButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs even when the label view is missing, and needs hostEditModel to have been set.
        hostEditModel.parentGroup = parentGroup;

        // Both editors must be present; if only one has been supplied, neither is told about the
        // change.
        if (mContext != null && groupChangeListener != null && groupSelectionObserver != null) {
            groupChangeListener.mergeGroup(parentGroup);
            groupSelectionObserver.mergeGroup(parentGroup);
        }

        if (groupAppliedListener != null) {
            groupAppliedListener.onGroupApplied(parentGroup);
        }
    }

    // Collects the group and its ancestors, root first.
    private void getAllParents(GroupDBModel parentGroup, List<GroupDBModel> allParents) {
        if (mAvailableGroupList == null || parentGroup == null) {
            return;
        }

        // Inserting at index 0 on each level is what puts the root first. The recursion ends when
        // no listed group has the parent id, so a parent missing from the snapshot cuts the path
        // off there.
        allParents.add(0, parentGroup);
        for (GroupDBModel group : mAvailableGroupList) {
            if (parentGroup.getParentGroupId() != null && group.getIdInDatabase() == parentGroup.getParentGroupId()) {
                getAllParents(group, allParents);
            }
        }
    }

    private void showGroupChooser() {
        Long parentId = null;
        // An id of 0 counts as no parent, so the editor opens without a preselected parent.
        if (hostEditModel.parentGroup != null && hostEditModel.parentGroup.getIdInDatabase() != 0) {
            parentId = hostEditModel.parentGroup.getIdInDatabase();
        }

        GroupEditorFragment groupEditor;
        if (currentGroupId != null) {
            groupEditor = GroupEditorFragment.newInstance(currentGroupId, parentId);
        } else {
            groupEditor = GroupEditorFragment.newInstanceWithParent(parentId);
        }
        // The picked group is applied through setParentGroup, and then the editor fragment is
        // popped to return to this form.
        groupEditor.setOnGroupSelectedListener(parent -> {
            setParentGroup(parent);
            mFragmentManager.popBackStack();
        });

        // Needs mFragmentManager from setDependencies. Adding the replacement to the back stack is
        // what lets the popBackStack in the listener return to the previous screen.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, groupEditor);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    public void setDependencies(FragmentManager fragmentManager, SshHostEditor groupChangeListener,
                                TelnetHostEditor groupSelectionObserver) {
        mFragmentManager = fragmentManager;
        this.groupChangeListener = groupChangeListener;
        this.groupSelectionObserver = groupSelectionObserver;
    }

    private void clearParentGroup() {
        setParentGroup(null);
    }

    public interface GroupAppliedListener {
        void onGroupApplied(GroupDBModel parentGroup);
    }
}
