/*
 * Binds connection details to a screen from several inputs: a history view model, remote
 * properties, a connection, and plain title, subtitle and flag values. Each row is shown or hidden
 * depending on whether its value is present. Setters store a value, set that input's dirty bit
 * under the object lock, and request a rebind. The observed view model instead reports its changes
 * through onFieldChange, which maps each property id to its own bit. executeBindings later
 * snapshots and clears the bits, then recomputes and writes only the views whose inputs changed;
 * the 0x1000 bit from invalidateAll forces every block to run.
 */
package com.server.auditor.ssh.client.databinding;

import android.text.TextUtils;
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

import com.server.auditor.ssh.client.history.HistoryDetailsFragment.HistoryDetailsViewModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.utils.AppUtils;

public class ConnectionDetailsBinding extends ConnectionBinding  {

    /**
     * There are no included layouts and no views located by id alone, so mapBindings collects only
     * the tagged views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final LinearLayout historyTimeLayout;
    @NonNull
    private final LinearLayout flagLayout;
    @NonNull
    private final LinearLayout hostLayout;
    @NonNull
    private final TextView hostLabelView;
    @NonNull
    private final TextView aliasView;
    @NonNull
    private final LinearLayout portLayout;
    @NonNull
    private final TextView usernameView;
    @NonNull
    private final LinearLayout usernameLayout;
    @NonNull
    private final TextView passwordView;
    @NonNull
    private final LinearLayout passwordLayout;
    @NonNull
    private final TextView portView;
    @NonNull
    private final LinearLayout proxyLayout;
    @NonNull
    private final TextView proxyView;
    @NonNull
    private final TextView hostView;
    @NonNull
    private final LinearLayout titleLayout;
    @NonNull
    private final LinearLayout relativeDateLayout;
    @NonNull
    private final TextView relativeDateView;
    @NonNull
    private final TextView historyTimeView;
    @NonNull
    private final TextView statusView;
    @NonNull
    private final LinearLayout errorLayout;
    @NonNull
    private final TextView errorView;
    @NonNull
    private final TextView moshView;
    @NonNull
    private final TextView moshCommandView;
    @NonNull
    private final LinearLayout localPathLayout;
    @NonNull
    private final TextView localPathView;
    /**
     * Pending-change bits. Per-input bits are 0x1 state, 0x2 flag, 0x4 setSubtitle, 0x8 remote
     * properties, 0x10 setTitle, 0x40 connection, and 0x80 to 0x800 for single view-model
     * properties; 0x1000 means rebind everything. The value starts at -1 (all bits set) until the
     * constructor's invalidateAll replaces it with 0x1000.
     */
    private long dirtyFlags = -1;

    public ConnectionDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View
            root) {
        // mapBindings walks the root's view tree and returns an array of 27 slots, one per tagged
        // view, which the private constructor casts by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }

    private ConnectionDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class to track one observable slot: slot 0, the view model
        // registered in setState. bindings[4] becomes the inherited container view.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[4]
        );
        // Each view's tag is cleared once the view is stored, removing the marker mapBindings used
        // to find it.
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.aliasView = (TextView) bindings[1];
        this.aliasView.setTag(null);
        this.portLayout = (LinearLayout) bindings[10];
        this.portLayout.setTag(null);
        this.usernameView = (TextView) bindings[11];
        this.usernameView.setTag(null);
        this.usernameLayout = (LinearLayout) bindings[12];
        this.usernameLayout.setTag(null);
        this.passwordView = (TextView) bindings[13];
        this.passwordView.setTag(null);
        this.passwordLayout = (LinearLayout) bindings[14];
        this.passwordLayout.setTag(null);
        this.portView = (TextView) bindings[15];
        this.portView.setTag(null);
        this.proxyLayout = (LinearLayout) bindings[16];
        this.proxyLayout.setTag(null);
        this.proxyView = (TextView) bindings[17];
        this.proxyView.setTag(null);
        this.hostLayout = (LinearLayout) bindings[18];
        this.hostLayout.setTag(null);
        this.hostView = (TextView) bindings[19];
        this.hostView.setTag(null);
        this.titleLayout = (LinearLayout) bindings[2];
        this.titleLayout.setTag(null);
        this.relativeDateLayout = (LinearLayout) bindings[20];
        this.relativeDateLayout.setTag(null);
        this.relativeDateView = (TextView) bindings[21];
        this.relativeDateView.setTag(null);
        this.historyTimeLayout = (LinearLayout) bindings[22];
        this.historyTimeLayout.setTag(null);
        this.historyTimeView = (TextView) bindings[23];
        this.historyTimeView.setTag(null);
        this.statusView = (TextView) bindings[24];
        this.statusView.setTag(null);
        this.errorLayout = (LinearLayout) bindings[25];
        this.errorLayout.setTag(null);
        this.errorView = (TextView) bindings[26];
        this.errorView.setTag(null);
        this.moshView = (TextView) bindings[3];
        this.moshView.setTag(null);
        this.moshCommandView = (TextView) bindings[5];
        this.moshCommandView.setTag(null);
        this.flagLayout = (LinearLayout) bindings[6];
        this.flagLayout.setTag(null);
        this.hostLabelView = (TextView) bindings[7];
        this.hostLabelView.setTag(null);
        this.localPathLayout = (LinearLayout) bindings[8];
        this.localPathLayout.setTag(null);
        this.localPathView = (TextView) bindings[9];
        this.localPathView.setTag(null);
        this.container.setTag(null);
        // setRootTag links the root view back to this binding. invalidateAll then marks everything
        // dirty, so the first pass fills every view from the current inputs.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.title = Subtitle;
        // The bit is set under the lock so it cannot be lost while executeBindings swaps the flags
        // out on another thread. notifyPropertyChanged informs listeners of this binding.
        // requestRebind only schedules executeBindings, so several setter calls in a row produce a
        // single pass.
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setFlag(@Nullable Boolean flag) {
        this.flag = flag;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setRemoteProperties(@Nullable ConnectionRemoteProperties RemoteProperties) {
        this.remoteProperties = RemoteProperties;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.subtitle = Title;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setProperties(@Nullable ConnectionProperties Properties) {
        this.properties = Properties;
    }

    @Override
    public void setConnection(@Nullable Connection Connection) {
        this.connection = Connection;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setState(@Nullable HistoryDetailsViewModel State) {
        // updateRegistration moves the observer in slot 0 from the previous view model to this
        // one, or drops it when State is null. Later property changes on the model then arrive
        // through onFieldChange; without the registration, only this setter would trigger rebinds.
        updateRegistration(0, State);
        this.state = State;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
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
            // Replaces the bits rather than ORing them in. 0x1000 alone is enough because every
            // block's mask includes it.
            dirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onStateChanged((HistoryDetailsViewModel) object, fieldId);
        }
        return false;
    }

    // Maps the state's property ids to the dirty bit of the view they feed
    private boolean onStateChanged(HistoryDetailsViewModel State, int fieldId) {
        // Property id 0 marks the whole model changed with bit 0x1, which is part of every state
        // mask. Other ids dirty a single row: for example, id 12 sets 0x200, so only the 0x1201
        // block rereads the history time and the other rows keep their text. Unknown ids return
        // false and trigger nothing.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 8) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 12) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 13) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and zeroed under the lock. A setter racing with this pass sets bits
        // in the cleared field, so its change is picked up by the next pass instead of being
        // wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Inputs are read once into locals, so every block in this pass sees the same values even
        // if a setter replaces a field meanwhile.
        Boolean flag = this.flag;
        HistoryDetailsViewModel state = this.state;
        String title = this.title;
        ConnectionRemoteProperties remoteProperties = this.remoteProperties;
        String subtitle = this.subtitle;
        Connection connection = this.connection;

        // Bits above 0x1000 record which branch each visibility condition took
        int flagViewVISIBLEViewGONE = 0;
        // Runs after setFlag or a full invalidate. For example, with dirtyFlags at 0x2 only this
        // block and the flagLayout write at the end execute. safeUnbox turns a null Boolean into
        // false, so a null flag yields GONE.
        if ((dirtyFlags & 0x1002) != 0) {
            boolean flagValue = safeUnbox(flag);
            if ((dirtyFlags & 0x1002) != 0) {
                if (flagValue) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
            if (flagValue) {
                flagViewVISIBLEViewGONE = View.VISIBLE;
            } else {
                flagViewVISIBLEViewGONE = View.GONE;
            }
        }

        String stateRelativeDate = null;
        int relativeDateVisibility = 0;
        String stateHistoryTime = null;
        int historyTimeVisibility = 0;
        String stateStatus = null;
        CharSequence alias = null;
        String stateErrorMessage = null;
        int errorLayoutVISIBLEViewGONE = 0;
        // 0x1f81 is the union of the five state masks below, so the view model is only read when
        // one of its bits, 0x1 or 0x1000 is set. A null state leaves every value null, which hides
        // the relative date, history time and error rows.
        if ((dirtyFlags & 0x1f81) != 0) {
            if ((dirtyFlags & 0x1101) != 0) {
                if (state != null) {
                    stateRelativeDate = state.getRelativeDate();
                }
                // TextUtils.isEmpty treats null and an empty string alike, so an empty relative
                // date hides its row just as a missing one does.
                boolean hasRelativeDate = !TextUtils.isEmpty(stateRelativeDate);
                if ((dirtyFlags & 0x1101) != 0) {
                    if (hasRelativeDate) {
                        dirtyFlags |= 0x40000000L;
                    } else {
                        dirtyFlags |= 0x20000000L;
                    }
                }
                relativeDateVisibility = hasRelativeDate ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1201) != 0) {
                if (state != null) {
                    stateHistoryTime = state.getHistoryTime();
                }
                boolean hasHistoryTime = !TextUtils.isEmpty(stateHistoryTime);
                if ((dirtyFlags & 0x1201) != 0) {
                    if (hasHistoryTime) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                historyTimeVisibility = hasHistoryTime ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x1401) != 0) {
                if (state != null) {
                    stateStatus = state.getStatus();
                }
            }

            if ((dirtyFlags & 0x1081) != 0) {
                if (state != null) {
                    alias = state.getAlias();
                }
            }
            if ((dirtyFlags & 0x1801) != 0) {
                if (state != null) {
                    stateErrorMessage = state.getErrorMessage();
                }
                boolean hasErrorMessage = !TextUtils.isEmpty(stateErrorMessage);
                if ((dirtyFlags & 0x1801) != 0) {
                    if (hasErrorMessage) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                errorLayoutVISIBLEViewGONE = hasErrorMessage ? View.VISIBLE : View.GONE;
            }
        }

        int titleVisibility = 0;
        if ((dirtyFlags & 0x1004) != 0) {
            // Only null hides the title row here; an empty string still shows it, unlike the state
            // rows, which use isEmpty.
            boolean hasTitle = title != null;
            if ((dirtyFlags & 0x1004) != 0) {
                if (hasTitle) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            titleVisibility = hasTitle ? View.VISIBLE : View.GONE;
        }

        String portText = null;
        int remotePropertiesVisibility = 0;
        String maskedPassword = null;
        int proxyVisibility = 0;
        int passwordVisibility = 0;
        String localPath = null;
        String user = null;
        String proxyText = null;
        int localPathVisibility = 0;
        int userVisibility = 0;
        // All remote-property rows share bit 0x8. Example: if remoteProperties is null, port stays
        // null and safeUnbox gives 0, so portText becomes "0" while remotePropertiesVisibility is
        // GONE.
        if ((dirtyFlags & 0x1008) != 0) {
            boolean hasRemoteProperties = remoteProperties != null;
            if ((dirtyFlags & 0x1008) != 0) {
                if (hasRemoteProperties) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            String password = null;
            Proxy proxy = null;
            String passwordForCheck = null;
            Integer port = null;
            if (remoteProperties != null) {
                password = remoteProperties.getPassword();
                proxy = remoteProperties.getProxy();
                passwordForCheck = remoteProperties.getPassword();
                localPath = remoteProperties.getLocalPath();
                user = remoteProperties.getUser();
                port = remoteProperties.getPortOrDefaultValue();
            }
            remotePropertiesVisibility = hasRemoteProperties ? View.VISIBLE : View.GONE;
            maskedPassword = AppUtils.maskPassword(password);
            // String.valueOf on a null proxy yields the text "null", but proxyVisibility is GONE
            // in that case.
            proxyText = String.valueOf(proxy);
            boolean hasProxy = proxy != null;
            // The password is read twice: the masked form is for display, while the raw value
            // decides visibility. A null or empty password therefore hides its row whatever
            // maskPassword returns.
            boolean passwordEmpty = TextUtils.isEmpty(passwordForCheck);
            // The local path uses a null check only, so an empty path still shows its row; user
            // and password use isEmpty instead.
            boolean hasLocalPath = localPath != null;
            boolean userEmpty = TextUtils.isEmpty(user);
            int portValue = safeUnbox(port);

            if ((dirtyFlags & 0x1008) != 0) {
                if (hasProxy) {
                    dirtyFlags |= 0x1000000000L;
                } else {
                    dirtyFlags |= 0x800000000L;
                }
            }
            if ((dirtyFlags & 0x1008) != 0) {
                if (hasLocalPath) {
                    dirtyFlags |= 0x100000000L;
                } else {
                    dirtyFlags |= 0x80000000L;
                }
            }
            proxyVisibility = hasProxy ? View.VISIBLE : View.GONE;
            boolean hasPassword = !passwordEmpty;
            localPathVisibility = hasLocalPath ? View.VISIBLE : View.GONE;
            boolean hasUser = !userEmpty;
            portText = String.valueOf(portValue);
            if ((dirtyFlags & 0x1008) != 0) {
                if (hasPassword) {
                    dirtyFlags |= 0x400000000L;
                } else {
                    dirtyFlags |= 0x200000000L;
                }
            }
            if ((dirtyFlags & 0x1008) != 0) {
                if (hasUser) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            passwordVisibility = hasPassword ? View.VISIBLE : View.GONE;
            userVisibility = hasUser ? View.VISIBLE : View.GONE;
        }

        int subtitleVisibility = 0;
        if ((dirtyFlags & 0x1010) != 0) {
            // Uses the same null-only rule as the title. With bit 0x10 set, hostLayout is shown
            // and hostView gets the text whenever the value is non-null.
            boolean hasSubtitle = subtitle != null;
            if ((dirtyFlags & 0x1010) != 0) {
                if (hasSubtitle) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
            subtitleVisibility = hasSubtitle ? View.VISIBLE : View.GONE;
        }

        String host = null;
        String moshServerCommand = null;
        int moshVisibility = 0;
        // With no connection or no SSH properties, useMosh stays false and both texts stay null,
        // so the inherited container is hidden and both labels are cleared.
        if ((dirtyFlags & 0x1040) != 0) {
            SshProperties sshProperties = null;
            if (connection != null) {
                host = connection.getHost();
                sshProperties = connection.getSshProperties();
            }
            boolean useMosh = false;
            if (sshProperties != null) {
                moshServerCommand = sshProperties.getMoshServerCommand();
                useMosh = sshProperties.isUseMosh();
            }
            if ((dirtyFlags & 0x1040) != 0) {
                if (useMosh) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            moshVisibility = useMosh ? View.VISIBLE : View.GONE;
        }

        // View writes use the same masks as the computations above. Each view is written only when
        // one of its inputs changed or on a full invalidate; values from a skipped block keep
        // their defaults and are never written.
        if ((dirtyFlags & 0x1081) != 0) {
            TextViewBindingAdapter.setText(this.aliasView, alias);
        }
        if ((dirtyFlags & 0x1008) != 0) {
            this.portLayout.setVisibility(remotePropertiesVisibility);
            TextViewBindingAdapter.setText(this.usernameView, portText);
            this.usernameLayout.setVisibility(userVisibility);
            TextViewBindingAdapter.setText(this.passwordView, user);
            this.passwordLayout.setVisibility(passwordVisibility);
            TextViewBindingAdapter.setText(this.portView, maskedPassword);
            this.proxyLayout.setVisibility(proxyVisibility);
            TextViewBindingAdapter.setText(this.proxyView, proxyText);
            this.localPathLayout.setVisibility(localPathVisibility);
            TextViewBindingAdapter.setText(this.localPathView, localPath);
        }
        if ((dirtyFlags & 0x1010) != 0) {
            this.hostLayout.setVisibility(subtitleVisibility);
            TextViewBindingAdapter.setText(this.hostView, subtitle);
        }
        if ((dirtyFlags & 0x1004) != 0) {
            this.titleLayout.setVisibility(titleVisibility);
            TextViewBindingAdapter.setText(this.moshView, title);
        }
        if ((dirtyFlags & 0x1101) != 0) {
            this.relativeDateLayout.setVisibility(relativeDateVisibility);
            TextViewBindingAdapter.setText(this.relativeDateView, stateRelativeDate);
        }
        if ((dirtyFlags & 0x1201) != 0) {
            this.historyTimeLayout.setVisibility(historyTimeVisibility);
            TextViewBindingAdapter.setText(this.historyTimeView, stateHistoryTime);
        }
        if ((dirtyFlags & 0x1401) != 0) {
            TextViewBindingAdapter.setText(this.statusView, stateStatus);
        }
        if ((dirtyFlags & 0x1801) != 0) {
            this.errorLayout.setVisibility(errorLayoutVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.errorView, stateErrorMessage);
        }
        if ((dirtyFlags & 0x1040) != 0) {
            TextViewBindingAdapter.setText(this.moshCommandView, moshServerCommand);
            TextViewBindingAdapter.setText(this.hostLabelView, host);
            // container is the view handed to the superclass from bindings[4]; its visibility
            // follows the mosh setting.
            this.container.setVisibility(moshVisibility);
        }
        if ((dirtyFlags & 0x1002) != 0) {
            this.flagLayout.setVisibility(flagViewVISIBLEViewGONE);
        }
    }
}
