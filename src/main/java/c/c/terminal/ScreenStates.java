package c.c.terminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The colour schemes the user can pick, by name. Each lookup gives a fresh copy.
 */
public final class ScreenStates {
    private static final Map<String, ColorScheme> SCHEMES = new LinkedHashMap<>();
    private static final String DEFAULT = "default";

    static {
        add(new ColorScheme(DEFAULT, 0xFFE5E5E5, 0xFF000000, new int[]{
                0xFF000000, 0xFFCD0000, 0xFF00CD00, 0xFFCDCD00, 0xFF0000EE, 0xFFCD00CD, 0xFF00CDCD, 0xFFE5E5E5,
                0xFF7F7F7F, 0xFFFF0000, 0xFF00FF00, 0xFFFFFF00, 0xFF5C5CFF, 0xFFFF00FF, 0xFF00FFFF, 0xFFFFFFFF}));
        int[] solarized = {
                0xFF073642, 0xFFDC322F, 0xFF859900, 0xFFB58900, 0xFF268BD2, 0xFFD33682, 0xFF2AA198, 0xFFEEE8D5,
                0xFF002B36, 0xFFCB4B16, 0xFF586E75, 0xFF657B83, 0xFF839496, 0xFF6C71C4, 0xFF93A1A1, 0xFFFDF6E3};
        add(new ColorScheme("solarized dark", 0xFF839496, 0xFF002B36, solarized));
        add(new ColorScheme("solarized light", 0xFF657B83, 0xFFFDF6E3, solarized));
        add(new ColorScheme("monokai", 0xFFF8F8F2, 0xFF272822, new int[]{
                0xFF272822, 0xFFF92672, 0xFFA6E22E, 0xFFF4BF75, 0xFF66D9EF, 0xFFAE81FF, 0xFFA1EFE4, 0xFFF8F8F2,
                0xFF75715E, 0xFFF92672, 0xFFA6E22E, 0xFFF4BF75, 0xFF66D9EF, 0xFFAE81FF, 0xFFA1EFE4, 0xFFF9F8F5}));
        add(new ColorScheme("paper", 0xFF222222, 0xFFF2EEDE, new int[]{
                0xFF222222, 0xFFAA3731, 0xFF448C27, 0xFFCB9000, 0xFF325CC0, 0xFF7A3E9D, 0xFF0083B2, 0xFFBBBBBB,
                0xFF777777, 0xFFF05050, 0xFF60CB00, 0xFFFFBC5D, 0xFF007ACC, 0xFFE64CE6, 0xFF00AACB, 0xFFFFFFFF}));
    }

    public static final List<String> colorSchemeNames = new ArrayList<>(SCHEMES.keySet());
    public static final List<String> schemeNames = colorSchemeNames;

    private ScreenStates() {
    }

    private static void add(ColorScheme scheme) {
        SCHEMES.put(scheme.getSchemeStates(), scheme);
    }

    public static String getDefaultColorScheme() {
        return DEFAULT;
    }

    /** Unknown or null names give the default scheme. */
    public static ColorScheme getColorScheme(String name) {
        ColorScheme scheme = name == null ? null : SCHEMES.get(name.toLowerCase());
        if (scheme == null) {
            scheme = SCHEMES.get(DEFAULT);
        }
        try {
            return scheme.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
