/*
 * Immutable description of one plan tab. It holds a title string, resource IDs for icon,
 * description, title, subtitle, colour, background and badge, a badge count, a selection flag, a
 * target class and a no-argument action. Values are fixed at construction and exposed only through
 * getters.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PlanTab {
    private String title;
    private int iconRes;
    private int descriptionRes;
    private int titleRes;
    private int subtitleRes;
    private int colorRes;
    private int backgroundRes;
    private boolean selected;
    private Class targetClass;
    /**
     * Kotlin no-argument callback returning Unit, stored as given without a null check.
     */
    private Function0<Unit> action;
    private int badgeCount;
    private int badgeRes;

    /**
     * Argument order differs from field order: the badge resource comes eighth and the badge count
     * ninth, followed by selected, targetClass and the action.
     */
    public PlanTab(String title, int icon, int description, int titleRes, int subtitle, int color, int background, int badge, int badgeCount, boolean selected, Class targetClass, Function0 function) {
        this.title = title;
        this.iconRes = icon;
        this.descriptionRes = description;
        this.titleRes = titleRes;
        this.subtitleRes = subtitle;
        this.colorRes = color;
        this.backgroundRes = background;
        this.selected = selected;
        this.targetClass = targetClass;
        this.badgeRes = badge;
        this.badgeCount = badgeCount;
        this.action = function;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getBadgeRes() {
        return badgeRes;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public Function0<Unit> getAction() {
        return action;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    /**
     * Plain string title, separate from the titleRes resource ID.
     */
    public String getTitle() {
        return title;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public boolean isSelected() {
        return selected;
    }
}
