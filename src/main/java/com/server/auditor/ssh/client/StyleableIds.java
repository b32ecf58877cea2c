package com.server.auditor.ssh.client;

/**
 * The attribute arrays of the app's custom views, as R.styleable holds them; the views read each
 * attribute by its index in the array (the R.styleable NAME_attr constants).
 */
public final class StyleableIds {
    public static final int[] ChoosePlansViewPager = R.styleable.ChoosePlansViewPager;
    public static final int[] IdentityEditorLayout = R.styleable.IdentityEditorLayout;
    public static final int[] KeysLayout = R.styleable.KeysLayout;

    private StyleableIds() {
    }
}
