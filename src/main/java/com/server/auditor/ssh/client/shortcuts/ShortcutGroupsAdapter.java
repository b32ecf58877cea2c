/*
 * Shows keyboard shortcut groups as rows of four keys and lets the user reorder or delete them.
 * Each holder gets a touch listener on its drag anchor that calls dragListener and a delete
 * listener that reports the row's position to positionListener; both fields are read only when the
 * event fires. Moves arrive through onItemMove, which rewrites the moved group's order value and
 * shifts it in the list. The adapter keeps its own list, filled by setGroups, and uses each
 * group's local id as a stable item id.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShortcutGroupsAdapter
extends RecyclerView.Adapter<ShortcutGroupsAdapter.GroupViewHolder>
implements ItemMoveCallback {
    DragStartCallback dragListener;
    /**
     * setGroups copies into this list, while getGroups returns this same list rather than a copy.
     */
    private List<KeyGroup> groups = new ArrayList<KeyGroup>();
    PositionCallback positionListener;

    ShortcutGroupsAdapter(DragStartCallback dragStartCallback, PositionCallback positionCallback) {
        this.dragListener = dragStartCallback;
        this.positionListener = positionCallback;
        // Stable ids let RecyclerView match rows across changes; this needs getItemId to give each
        // group a distinct local id.
        this.setHasStableIds(true);
    }

    public List<KeyGroup> getGroups() {
        return this.groups;
    }

    public Object getItem(int position) {
        return this.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.groups.get(position).getLocalId();
    }

    /**
     * Only the contents are replaced; setGroups itself does not notify the adapter of the change.
     */
    public void setGroups(List<KeyGroup> list) {
        this.groups.clear();
        this.groups.addAll(list);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcuts_group, parent, false);
        GroupViewHolder holder = new GroupViewHolder(view);
        // Listeners are attached once per holder rather than on each bind, since they look up the
        // holder's position when the event fires.
        this.attachListeners(holder);
        return holder;
    }

    private void attachListeners(GroupViewHolder groupViewHolder) {
        groupViewHolder.dragAnchorView.setOnTouchListener(new DragTouchListener(this, groupViewHolder));
        groupViewHolder.deleteButton.setOnClickListener(new DeleteGroupClickListener(this, groupViewHolder));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {
        KeyGroup keyGroup = this.groups.get(position);
        // Index i runs over all four key views, so each group needs at least four keys in getKeys.
        for (int i = 0; i < groupViewHolder.keyViews.length; ++i) {
            String key = keyGroup.getKeys()[i];
            groupViewHolder.keyViews[i].setState(KeyTextView.KeyState.Initial);
            int keyboardStyle = AppSettings.getInstance().getKeyboardStyle();
            // Style 0 selects the "Non Terminal Light" key style and any other value the terminal
            // style setting; the same value then picks the color scheme.
            if (keyboardStyle == 0) {
                KeyStyler.setKey("Non Terminal Light", groupViewHolder.keyViews[i], key, 0, false);
            } else {
                KeyStyler.setKey("terminal_style_setting", groupViewHolder.keyViews[i], key, 0, false);
            }
            KeyStyler.applyColorScheme(keyboardStyle, groupViewHolder.keyViews[i]);
            // Resource 0 removes any background drawable from the key view.
            groupViewHolder.keyViews[i].setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    // Gives the moved group a sort index that places it between its new neighbours.
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        double d;
        // Moving to the top sets the order 100 below the current first group's, e.g. a first group
        // at 200 gives 100.
        if (toPosition == 0) {
            d = this.groups.get(0).getOrder();
            this.groups.get(fromPosition).setOrder(d - 100.0);
        } else if (toPosition == this.groups.size() - 1) {
            // Moving to the bottom sets the order 100 above the current last group's.
            this.groups.get(fromPosition).setOrder(this.groups.get(toPosition).getOrder() + 100.0);
        } else if (fromPosition < toPosition) {
            // Moving down takes the midpoint of the groups now at toPosition and toPosition + 1,
            // because after the shift the group lands between them: moving index 0 to 2 among
            // orders 0, 100, 200, 300 gives 250.
            d = this.groups.get(toPosition).getOrder();
            d += (this.groups.get(toPosition + 1).getOrder() - d) / 2.0;
            this.groups.get(fromPosition).setOrder(d);
        } else if (toPosition < fromPosition) {
            // Moving up takes the midpoint of the groups at toPosition - 1 and toPosition: moving
            // index 3 to 1 among orders 0, 100, 200, 300 gives 50, between the first two.
            d = this.groups.get(toPosition - 1).getOrder();
            d += (this.groups.get(toPosition).getOrder() - d) / 2.0;
            this.groups.get(fromPosition).setOrder(d);
        }
        // Adjacent swaps shift each group between the two positions by one and leave the moved
        // group at toPosition, which is what notifyItemMoved reports.
        if (fromPosition < toPosition) {
            int i = fromPosition;
            while (i < toPosition) {
                Collections.swap(this.groups, i, i + 1);
                ++i;
            }
        } else {
            for (int i = fromPosition; i > toPosition; --i) {
                Collections.swap(this.groups, i, i - 1);
            }
        }
        this.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Holder for one group row: the drag anchor, the delete button and four key views, looked up
     * once when the row is inflated.
     */
    static class GroupViewHolder
    extends RecyclerView.ViewHolder {
        View dragAnchorView;
        View deleteButton;
        KeyTextView[] keyViews;

        GroupViewHolder(View view) {
            super(view);
            this.dragAnchorView = view.findViewById(R.id.drag_anchor_view);
            this.deleteButton = view.findViewById(R.id.delete_group);
            // The array order key1 to key4 sets which view shows each index of a group's keys.
            this.keyViews = new KeyTextView[]{(KeyTextView)view.findViewById(R.id.key1), (KeyTextView)view.findViewById(R.id.key2), (KeyTextView)view.findViewById(R.id.key3), (KeyTextView)view.findViewById(R.id.key4)};
        }
    }
}
