/*
 * Breadcrumb bar for group navigation. setCurrentGroup follows parent ids up to the root and
 * stores them in pathItems. rebuildPath then recreates the row: a root header first, then a
 * separator and a header for each group. Every header gets the shared click listener and an
 * ItemWithFlags tag that holds the group id. navigateUp goes back by clicking the parent's header.
 * At the root, when showRootGroups is false, the bar is removed from the container, and a
 * LayoutTransition animates it appearing and disappearing.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.b.ItemWithFlags;
import com.server.auditor.ssh.client.models.b.ItemWithId;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupPathView {

    private final Context context;
    private final ViewGroup container;
    final LinearLayout itemsLayout;
    private final View scrollView;
    /**
     * When false, reaching the root removes the bar and the root header reads "all hosts". When
     * true, the bar stays and the root header reads "root groups".
     */
    private boolean showRootGroups = false;
    private final GroupDBAdapter groupsAdapter;
    /**
     * Group ids along the path, with the top-most ancestor first and the current group last.
     */
    private final LinkedList<Long> pathItems = new LinkedList<>();

    private View.OnClickListener clickListener;

    public GroupPathView(@NonNull Context context, @NonNull ViewGroup container,
                         @NonNull View.OnClickListener clickListener) {
        this.context = context;
        this.container = container;

        // Inflating with container as the root attaches the path layout to container right away.
        View pathView = View.inflate(context, R.layout.path_view, container);

        itemsLayout = ((LinearLayout) pathView.findViewById(R.id.path_items_lin_lay));
        scrollView = pathView.findViewById(R.id.host_group_path_horizontal_ScrollView);
        scrollView.setVisibility(View.VISIBLE);
        this.clickListener = clickListener;
        this.groupsAdapter = AdapterRegistry.getInstance().getGroupDbAdapter();

        // Deferred with post, so the transition is only installed on the container after the
        // constructor and the first layout change have finished.
        scrollView.post(() -> {
            animateTransitions(container);
        });
    }

    private void animateTransitions(ViewGroup container) {
        LayoutTransition transition = new LayoutTransition();
        // add custom animators for fade+scale
        AnimatorSet appearing = new AnimatorSet();
        // Appearing fades from half to full opacity and grows vertically from zero over 300 ms.
        // These animators always target scrollView, not whichever child is being added.
        appearing.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1.0f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 0.0f, 1.0f));
        transition.setAnimator(LayoutTransition.APPEARING, appearing);

        AnimatorSet dissappearing = new AnimatorSet();
        dissappearing.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 1.0f, 0.5f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 1.0f, 0.0f));

        dissappearing.addListener(new PathViewAnimatorListener(this));

        transition.setAnimator(LayoutTransition.DISAPPEARING, dissappearing);
        // Zero start delays let both animations begin as soon as the change happens.
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        container.setLayoutTransition(transition);
    }

    private void rebuildPath() {
        List<GroupDBModel> pathGroups = getPathGroups();
        if (context == null) return;
        if (itemsLayout != null) {
            // The whole row is rebuilt on each call instead of being updated. The root header
            // counts as the last element only when the path is empty.
            itemsLayout.removeAllViews();
            itemsLayout.addView(createHeaderView(null, pathGroups.size() < 1));

            int pathSize = pathGroups.size();
            for (int i = 0; i < pathSize; i++) {
                View header = createHeaderView(pathGroups.get(i), (i == pathSize - 1));
                View separator = createSeparatorView();
                itemsLayout.addView(separator);
                itemsLayout.addView(header);
                // The scroll target is itemsLayout's width from the previous layout pass, because
                // views just added have not been measured yet.
                ObjectAnimator.ofInt(scrollView, "scrollX", itemsLayout.getWidth()).start();
            }
            // Puts the bar back at index 0 if setCurrentGroup removed it at the root.
            if (scrollView.getParent() == null) {
                container.addView(scrollView, 0);
            }
        }
    }

    private List<GroupDBModel> getPathGroups() {
        List<GroupDBModel> pathGroups = new ArrayList<>();
        for (Long groupId : pathItems) {
            pathGroups.add(AdapterRegistry.getInstance().getGroupDbAdapter().getItemByLocalId(groupId));
        }
        return pathGroups;
    }

    public void setCurrentGroup(Long currentGroupId) {
        // Null or -1 mean the root. With showRootGroups false, the bar is removed, the path is
        // cleared and nothing is rebuilt. With it true, the method carries on and rebuilds the
        // path.
        if (currentGroupId == null || currentGroupId == -1) {  //current group is root
            if (itemsLayout != null) {
                if (scrollView.getParent() != null && !showRootGroups) {
                    container.removeView(scrollView);
                }
            }
            pathItems.clear();
            if (!showRootGroups) return;
        }
        buildPath(currentGroupId);
        rebuildPath();
    }

    /**
     * Returns true when this view has nothing to go back to, and false after it has handled the
     * navigation itself. For a path A > B, the children are [root, sep, A, sep, B], so count 5
     * minus 3 gives index 2, which is A. With only A, the count is 3 and index 0 is the root
     * header.
     */
    public boolean navigateUp() {
        if (pathItems.size() == 0) {
            return true;
        } else if (itemsLayout.getChildCount() >= 3) {
            itemsLayout
                    .getChildAt(itemsLayout.getChildCount() - 3)
                    .performClick();
            return false;
        }
        return true;
    }

    private View createHeaderView(GroupDBModel model, boolean isLastElement) {
        View header = View.inflate(context, R.layout.item_header_groups_path, null);
        if (model == null) {
            if (!showRootGroups) {
                TextView title = ((TextView) header.findViewById(R.id.header_text));
                title.setText(R.string.all_hosts);
                title.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.accentUIColor));
            } else {
                TextView title = ((TextView) header.findViewById(R.id.header_text));
                title.setText(R.string.root_groups);
                title.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.accentUIColor));
            }
        } else if (TextUtils.isEmpty(model.getTitle())) {
            ((TextView) header.findViewById(R.id.header_text)).setText(R.string.default_string);
        } else {
            TextView title = ((TextView) header.findViewById(R.id.header_text));
            title.setText(model.getTitle());
            title.setTypeface(null, Typeface.NORMAL);
            title.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.accentUIColor));
        }

        // Only group headers get an id in the tag. The root header keeps the ItemWithFlags
        // default, which is what lets the click listener tell it apart.
        ItemWithId flagItem = new ItemWithFlags();
        header.setOnClickListener(clickListener);

        if (model != null) {
            flagItem.id = model.getIdInDatabase();
        }
        header.setTag(flagItem);

        return header;
    }

    /**
     * Each id is inserted at the front before moving to its parent. For example, C under B under A
     * gives [A, B, C]. The walk stops at a null parent or when a group cannot be found.
     */
    private void buildPath(Long currentGroupId) {
        pathItems.clear();
        if (currentGroupId == null) {
            return;
        }
        while (currentGroupId != null) {
            pathItems.add(0, currentGroupId);
            GroupDBModel group = groupsAdapter.getItemByLocalId(currentGroupId);
            if (group != null) {
                currentGroupId = group.getParentGroupId();
            } else {
                currentGroupId = null;
            }
        }

    }

    /**
     * Reuses the header layout but makes it non-clickable, with no listener and no tag.
     */
    private View createSeparatorView() {
        View header = View.inflate(context, R.layout.item_header_groups_path, null);

        header.setClickable(false);

        TextView title = ((TextView) header.findViewById(R.id.header_text));
        title.setText("\u276f");
        title.setTypeface(null, Typeface.NORMAL);
        title.setTextColor(ThemeHelper.resolveThemeColor(context, R.attr.accentUIColor));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Ten density-independent pixels converted to pixels, for example 20 px at density 2.0.
        int padding = (int) (metrics.density * 10);
        title.setPadding(0, padding, 0, padding);
        return header;
    }
}
