/*
 * Static helpers for app metadata, the soft keyboard, network state, and the display text of host
 * addresses and passwords. formatUri passes a URI's host, user info and port to formatAddress, so
 * both follow the same port-hiding rule. The helpers keep no state of their own.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.net.URI;
import java.nio.charset.StandardCharsets;

public class AppUtils {

    /**
     * Looks up the versionName of this app's own package by its package name.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string instead of an exception, so callers always
            // get a non-null value here.
            return "";
        }
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With 0 for both flags, the call flips the keyboard between shown and hidden. A
            // missing input method service skips the call silently.
            imm.toggleSoftInput(0, 0);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected. No active network
        // gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The first flag sets how the keyboard is shown and the second how it may be hidden
            // when the toggle flips state.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static String formatAddress(String hostname, String username, Integer port) {
        // A null port is treated as 0, and ports 0 and 22 are left out of the text. ("srv",
        // "root", 22) gives "root@srv", while ("srv", "root", 2222) gives "root@srv:2222".
        int actualPort = port == null ? 0 : port;
        if (actualPort == 22 || actualPort == 0) {
            return !TextUtils.isEmpty(username) ? String.format("%s@%s", username, hostname) : hostname;
        } else {
            // Without a username only the hostname comes back, so a non-default port is not shown
            // in that case either.
            return !TextUtils.isEmpty(username) ? String.format("%s@%s:%d", username, hostname, port) : hostname;
        }
    }

    public static String maskPassword(String password) {
        if (password == null) {
            return null;
        }

        // Each match of the pattern is replaced by a bullet character, so none of the password's
        // characters remain in the result.
        password = password.replaceAll(".?", "\u2022");

        return password;
    }

    public static String formatUri(URI uri) {
        // The URI's user info plays the role of the username in formatAddress.
        return formatAddress(uri.getHost(), uri.getUserInfo(), uri.getPort());
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /** The Base64 text (one line) of the string's UTF-8 bytes; null stays null. */
    public static String toBase64(String str) {
        return str == null ? null : Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
