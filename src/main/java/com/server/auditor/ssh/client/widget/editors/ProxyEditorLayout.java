/*
 * A compound view that attaches an SSH proxy to connection properties. It shows the properties'
 * own proxy as text, or a parent group's proxy as a hint next to that group's title. In pro mode
 * the row and buttons open ProxyEditFragment or detach the proxy; otherwise a premium label shows
 * and the attach button opens onboarding. setProxy updates the text, hint, stored properties,
 * listener and buttons, both for explicit choices (inherit false) and for inherited values
 * (inherit true). setConfig and setFragmentAndParent must be called before user interaction,
 * because the picker and setProxy read properties and fragmentManager directly.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.proxyeditor.ProxyEditFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;

public class ProxyEditorLayout extends ConstraintLayout {

    private final Context context;
    private ConstraintLayout rootLayout;
    /**
     * The edited properties. setProxy with inherit false writes the chosen proxy here, and
     * setMergeProxy shows a parent's proxy only while this holds none.
     */
    private SshProperties properties;
    private FragmentManager fragmentManager;
    private GroupDBModel parentGroup;
    private AppCompatTextView sshProxyTextView;
    private TextView proxyFieldLabel;
    private TextView premiumTitle;
    private ConstraintLayout sshProxyLayout;
    private RelativeLayout flipAnimationLayout;
    private ImageButton attachButton;
    private ImageButton detachButton;
    private AppCompatTextView inheritedProxyTitle;
    private LinearLayout inheritedTitleLayout;
    private ProxyEnabledListener proxyEnabledListener;

    public ProxyEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.proxy_editor_item_layout, this);
        inheritedTitleLayout = rootLayout.findViewById(R.id.inherited_proxy_title_layout);
        inheritedProxyTitle = rootLayout.findViewById(R.id.inherited_proxy_title);
        sshProxyLayout = rootLayout.findViewById(R.id.ssh_proxy_layout);
        proxyFieldLabel = rootLayout.findViewById(R.id.proxy_field_label);
        sshProxyTextView = rootLayout.findViewById(R.id.ssh_proxy_text_view);
        premiumTitle = rootLayout.findViewById(R.id.premium_title);
        flipAnimationLayout = rootLayout.findViewById(R.id.ssh_flip_animation_proxy_layout);
        attachButton = rootLayout.findViewById(R.id.ssh_attach_proxy_button);
        detachButton = rootLayout.findViewById(R.id.ssh_detach_proxy_button);

        // Pro mode is checked once at construction and decides whether the row and buttons are
        // interactive at all.
        if (AppSettings.getInstance().isProMode()) {
            premiumTitle.setVisibility(GONE);
            TypedArray typedArray = proxyFieldLabel.getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            proxyFieldLabel.setHintTextColor(typedArray.getInt(0, 0));

            if (AppSettings.getInstance().getThemeId() == 0) {
                attachButton.setBackgroundResource(R.drawable.circle_btn_blue);
            } else {
                attachButton.setBackgroundResource(R.drawable.circle_btn_green);
            }

            ProxyButtonClickListener proxyButtonClickListener = new ProxyButtonClickListener();
            sshProxyLayout.setOnClickListener(proxyButtonClickListener);
            attachButton.setOnClickListener(proxyButtonClickListener);
            detachButton.setOnClickListener(proxyButtonClickListener);
        } else {
            premiumTitle.setVisibility(VISIBLE);
            attachButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            TypedArray typedArray = proxyFieldLabel.getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            proxyFieldLabel.setHintTextColor(typedArray.getInt(0, 0));
            // Outside pro mode only the attach button reacts, and it expects the view's context to
            // be an Activity.
            attachButton.setOnClickListener(view -> {
                Activity activity = (Activity) view.getContext();
                OnboardingActivity.start(activity, 103);
            });
        }
    }

    private void loadParentProxy() {
        // Takes the proxy from the parent group's merged properties and shows it as inherited.
        // parentGroup must be non-null, which the detach handler checks before calling this.
        Proxy parentProx = HostItemLoader.getMergedProperties(Long.valueOf(parentGroup.getIdInDatabase())).getProxy();
        setMergeProxy(parentProx);
    }

    public void setConfig(SshProperties properties) {
        this.properties = properties;
    }

    public void setMergeProxy(final Proxy prox) {
        // An own proxy always wins: the inherited value is shown only when properties are unset or
        // hold no proxy. The group title falls back to an empty string when there is no parent
        // group.
        if (properties == null || properties.getProxy() == null) {
            String prevTitle = parentGroup != null ? parentGroup.getTitle() : "";
            setProxy(prox, true, false, prevTitle);
        }
    }

    public void setOnProxyEnabledListener(ProxyEnabledListener listener) {
        proxyEnabledListener = listener;
    }

    public void setProxy(Proxy prox,
                         boolean inherit,
                         boolean needAnimate, String prevTitle) {
        // An inherited proxy is only shown as a hint next to the title of the group it comes from.
        if (inherit && prox != null) {
            // Formats host and port; for example, host h with port 22 gives h:22, and a port of 0
            // or less shows the host alone.
            String proxyText = prox.getHost();
            int port = prox.getPort();
            if (port > 0) {
                proxyText = proxyText.concat(":").concat(String.valueOf(port));
            }
            String proxyTitle = proxyText;
            sshProxyTextView.setHint(proxyTitle);
            showInheritedTitle(prevTitle);
        } else {
            // Reached for an explicit choice or for an inherited null; in both cases the hint and
            // the inherited group title are cleared.
            sshProxyTextView.setHint("");
            hideInheritedTitle();
            // Only explicit choices are stored and reported. The listener learns whether a proxy
            // is now set, so a detach reports false.
            if (!inherit) {
                properties.setProxy(prox);
                if (proxyEnabledListener != null) {
                    proxyEnabledListener.onEnabledChanged(prox != null);
                }
            }
            if (prox != null) {
                String proxyText = prox.getHost();
                int port = prox.getPort();
                if (port > 0) {
                    proxyText = proxyText.concat(":").concat(String.valueOf(port));
                }
                String proxyTitle = proxyText;
                sshProxyTextView.setText(proxyTitle);
                // Keeps the proxy object as the text view's tag alongside its formatted text.
                sshProxyTextView.setTag(prox);
            } else {
                sshProxyTextView.setText("");
            }

            animateButtons(prox, needAnimate);
        }

    }

    public void setVisibilityProxyLayout(int visibility) {
        rootLayout.setVisibility(visibility);
    }

    public void setFragmentAndParent(FragmentManager fragmentManager, GroupDBModel parentGroup) {
        this.fragmentManager = fragmentManager;
        this.parentGroup = parentGroup;
    }

    /**
     * True only when properties are set and hold a proxy of their own; a proxy shown only as an
     * inherited hint does not count.
     */
    public boolean hasProxy(){
        return properties != null && properties.getProxy() != null;
    }

    protected void showProxyPicker() {
        // The picker starts from the current own proxy. A null result leaves everything unchanged;
        // otherwise the proxy is applied as an explicit choice with the flip animation.
        ProxyEditFragment proxyEditFragment = ProxyEditFragment.newInstance(properties.getProxy());
        proxyEditFragment.setListener(prox -> {
            if (prox != null) {
                setProxy(prox, false, true, "");
            }
        });
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, proxyEditFragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    /**
     * With animation, the flip runs forward for a new proxy and in reverse when it is removed.
     * Without animation, a proxy forces the detach button visible, while a null proxy leaves both
     * buttons as they are.
     */
    private void animateButtons(Proxy proxy, boolean needAnimate) {
        if (needAnimate) {
            FlipAnimation flipAnim = new FlipAnimation(attachButton, detachButton);
            if (proxy == null) {
                flipAnim.reverse();
            }
            flipAnimationLayout.startAnimation(flipAnim);
        } else if (proxy != null) {
            attachButton.setVisibility(GONE);
            detachButton.setVisibility(VISIBLE);
        }
    }

    private void showInheritedTitle(String title) {
        inheritedProxyTitle.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private class ProxyButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // The row and the attach button both open the picker. Detach first clears the own
            // proxy, so properties hold none and setMergeProxy's check passes; then, if there is a
            // parent group, that group's proxy is shown as the inherited hint.
            switch (view.getId()) {
                case R.id.ssh_attach_proxy_button:
                case R.id.ssh_proxy_layout:
                    showProxyPicker();
                    break;
                case R.id.ssh_detach_proxy_button:
                    setProxy(null, false, true, "");
                    if (parentGroup != null) {
                        loadParentProxy();
                    }
                    break;
            }
        }
    }

    public interface ProxyEnabledListener {

        void onEnabledChanged(boolean isEnabled);
    }
}
