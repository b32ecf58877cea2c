/*
 * Base activity that draws its content under a transparent status bar. onCreate applies the theme
 * from getStatusBarTheme before super.onCreate, then configures the window through the shared
 * StatusBarHelper. Subclasses can override getStatusBarTheme to change both steps. The helper also
 * exposes setSystemUiFlags, which picks light or dark status bar icons from either a theme ID or a
 * background colour.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class TransparentStatusBarActivity extends AppCompatActivity {
    public static final StatusBarHelper companion = new StatusBarHelper(null);

    /**
     * Defaults to the app-wide theme ID from AppSettings.
     */
    protected int getStatusBarTheme() {
        AppSettings instance = AppSettings.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "TorsanoStorage.getInstance()");
        return instance.getThemeId();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        ThemeHelper.applyTheme(this, getStatusBarTheme());
        super.onCreate(bundle);
        companion.applyTransparentStatusBar(this, getStatusBarTheme());
    }

    public static final class StatusBarHelper {

        /**
         * Three API tiers. From 23 up, the status bar is fully transparent with content laid out
         * behind it. On 21 and 22 the translucent status flag is used instead. Below 21 nothing
         * changes.
         */
        private final void applyTransparentStatusBar(AppCompatActivity activity, int theme) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 19) {
                if (sdk >= 21) {
                    if (sdk >= 23) {
                        Window window = activity.getWindow();
                        Intrinsics.checkNotNullExpressionValue(window, "activity.window");
                        // The window must draw system bar backgrounds for setStatusBarColor to
                        // take effect. The translucent flag is cleared because it would override
                        // the transparent colour.
                        setWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true);

                        Window window2 = activity.getWindow();
                        Intrinsics.checkNotNullExpressionValue(window2, "activity.window");
                        setWindowFlag(window2, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);

                        Window window3 = activity.getWindow();
                        Intrinsics.checkNotNullExpressionValue(window3, "activity.window");
                        window3.setStatusBarColor(0);

                        Window window4 = activity.getWindow();
                        Intrinsics.checkNotNullExpressionValue(window4, "activity.window");
                        View decorView = window4.getDecorView();
                        Intrinsics.checkNotNullExpressionValue(decorView, "activity.window.decorView");
                        // LAYOUT_STABLE and LAYOUT_FULLSCREEN let content extend under the status
                        // bar; the light-icon bit depends on the theme.
                        decorView.setSystemUiVisibility(getLightStatusFlag(theme)
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        return;
                    }
                    Window window5 = activity.getWindow();
                    Intrinsics.checkNotNullExpressionValue(window5, "activity.window");
                    setWindowFlag(window5, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, false);

                    Window window6 = activity.getWindow();
                    Intrinsics.checkNotNullExpressionValue(window6, "activity.window");
                    setWindowFlag(window6, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
                    return;
                }
            }
        }

        private final void setWindowFlag(Window window, int bits, boolean on) {
            // setAttributes pushes the edited flags back to the window.
            WindowManager.LayoutParams winParams = window.getAttributes();
            if (on) {
                winParams.flags |= bits;
            } else {
                // Example: clearing bits 0x4 from flags 0x5 leaves 0x1, and other bits are
                // untouched.
                winParams.flags &= (~bits);
            }
            window.setAttributes(winParams);
        }

        private final int getLightStatusFlag(int theme) {
            if (Build.VERSION.SDK_INT < 23) {
                return 0;
            }
            // Only theme ID 0 gets the light status bar flag; every other theme, and every API
            // below 23, gets 0.
            if (theme != 0) {
                return 0;
            }
            return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        private final int getLightStatusFlagIfLight(int color) {
            if (Build.VERSION.SDK_INT < 23) {
                return 0;
            }
            if (isDarkColor(color)) {
                return 0;
            }
            return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        private final boolean isDarkColor(int color) {
            // Dark means luminance at most 0.5. Black (luminance 0) is dark and gets no light
            // flag; white (luminance 1) is light and gets it.
            return ((double) 1) - ColorUtils.calculateLuminance(color) >= 0.5;
        }

        public final void setSystemUiFlags(AppCompatActivity activity, int theme, boolean forced, int color) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Window window = activity.getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "activity.window");
            View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "activity.window.decorView");
            // When forced is true the theme ID decides and the colour is ignored; otherwise the
            // colour decides. Both paths keep the full-screen layout bits.
            decorView.setSystemUiVisibility((forced ? getLightStatusFlag(theme)
                    : getLightStatusFlagIfLight(color))
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        private StatusBarHelper() {
        }

        /**
         * The marker parameter is ignored; this constructor only lets the static field create the
         * helper.
         */
        public StatusBarHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
