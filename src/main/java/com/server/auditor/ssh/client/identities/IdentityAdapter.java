/*
 * Backs a RecyclerView list that mixes identities, SSH keys and section header rows, each wrapped
 * in a ListItem. An item's getType picks its view type: 0 when it holds an identity, 1 when it
 * holds a key, -1 otherwise. onCreateViewHolder maps 0 and 1 to item holders and any other value
 * to a header holder. Binding passes each item together with its selection state from
 * SelectableAdapter, and both item holders share the GroupItemCallback given at construction.
 */
package com.server.auditor.ssh.client.identities;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.layout.holders.BaseHeaderHolder;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class IdentityAdapter extends SelectableAdapter<BaseViewHolder<IdentityAdapter.ListItem>> {
    /**
     * The constructor replaces this with the caller's own list, so the empty list only exists
     * until construction finishes.
     */
    private List<ListItem> items = new ArrayList<>();
    private GroupItemCallback helper;
    /**
     * Only stored and read back through the setter and getter in this class.
     */
    private long animationDuration = 300;

    IdentityAdapter(List<ListItem> items, GroupItemCallback helper) {
        this.items = items;
        this.helper = helper;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListItem> holder, final int position) {
        // Selection is tracked by position in SelectableAdapter, so the holder can draw the row as
        // activated.
        boolean activated = isSelected(position);
        holder.bind(items.get(position), activated);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public BaseViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both layouts are inflated on each call: the row layout goes to the identity or key
        // holder and the header layout to the header holder.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        View header = inflater.inflate(R.layout.header, parent, false);
        BaseViewHolder<ListItem> itemHolder = null;
        switch (viewType) {
            case 0:
                itemHolder = new IdentityViewHolder(layout, helper);
                break;
            case 1:
                itemHolder = new KeyViewHolder(layout, helper);
                break;
            // Covers the -1 type of label-only items, and any other unexpected view type.
            default:
                itemHolder = new HeaderViewHolder(header);
        }
        return itemHolder;
    }

    /**
     * Each constructor sets exactly one of the three fields, and getType infers the row kind from
     * which one is non-null. For example, a ListItem built from a null Identity reports -1 and is
     * drawn as a header with a null label.
     */
    static class ListItem {
        String label;
        Identity identity;
        SshKeyInfo key;

        ListItem(Identity identity) {
            this.identity = identity;
        }

        ListItem(String label) {
            this.label = label;
        }

        ListItem(SshKeyInfo key) {
            this.key = key;
        }

        public int getType() {
            // The identity is checked first, so an item holding both an identity and a key would
            // count as type 0.
            if (identity != null) {
                return 0;
            } else if (key != null) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListItem item = (ListItem) o;

            // Each of the three fields is compared null-safely, and the items are equal only when
            // all three match.
            if (identity != null ? !identity.equals(item.identity) : item.identity != null)
                return false;
            if (key != null ? !key.equals(item.key) : item.key != null) return false;
            return label != null ? label.equals(item.label) : item.label == null;

        }

        @Override
        public int hashCode() {
            // Matches equals by hashing the same three fields, with null counting as 0. For a
            // label-only item, result is 31 * (31 * 0 + 0) + label.hashCode(), which is just
            // label.hashCode().
            int result = identity != null ? identity.hashCode() : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }
    }

    private static class HeaderViewHolder extends BaseHeaderHolder<ListItem> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListItem item, boolean isActivated) {
            // Only items whose label is set are routed here, so the header title comes from that
            // label.
            getTitleView().setText(item.label);
        }

    }

    private static class IdentityViewHolder extends BaseItemHolder<ListItem> {
        String identityFooter;
        String keyFooter;

        IdentityViewHolder(View itemView, GroupItemCallback callback) {
            super(itemView, callback);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void bindItem(ListItem listItem, boolean isActivated) {
            // Non-null here because only items of type 0 reach this holder.
            Identity identity = listItem.identity;
            String title = identity.getTitle();
            String username = identity.getUsername();
            // Theme id 0 uses the default icon, and any other theme id uses the green variant.
            int theme = AppSettings.getInstance().getThemeId();

            if(theme == 0) {
                getIconView().setImageResource(R.drawable.ic_identity_circle);
            } else {
                getIconView().setImageResource(R.drawable.ic_identity_circle_green);
            }

            // TextUtils.isEmpty treats null as empty, so an identity without a title falls back to
            // its username.
            if (TextUtils.isEmpty(title)) {
                getTitleView().setText(username);
            } else {
                getTitleView().setText(title);
            }
            // The footer format takes two arguments: the username, then the identity type's
            // toString, lowercased in the default locale.
            getFooterView().setText(String.format(identityFooter, username,
                    identity.getType().toString().toLowerCase(Locale.getDefault())));
        }
    }

    private static class KeyViewHolder extends BaseItemHolder<ListItem> {
        String identityFooter;
        String keyFooter;

        KeyViewHolder(View itemView, GroupItemCallback callback) {
            super(itemView, callback);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void bindItem(ListItem listItem, boolean isActivated) {

            // Non-null here because only items of type 1 reach this holder.
            SshKeyInfo key = listItem.key;
            String title = key.getLabel();
            int theme = AppSettings.getInstance().getThemeId();
            getTitleView().setText(title);
            // The key footer format takes one argument, the key type.
            getFooterView().setText(String.format(keyFooter, key.getKeyType()));

            // Uses the same theme rule as identities: id 0 picks the default icon, any other id
            // picks green.
            if(theme == 0) {
                getIconView().setImageResource(R.drawable.ic_key_circle);
            } else {
                getIconView().setImageResource(R.drawable.ic_key_circle_green);
            }


        }
    }

}
