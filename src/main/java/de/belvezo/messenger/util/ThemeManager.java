/*
 * Turns the stored theme preference into AppCompat's global night mode and reports whether dark
 * colours are in effect. getThemeType reads the setting and resolves it with
 * ThemeType.findByThemeName. setCurrentTheme passes that type to setTheme. isDarkMode uses the
 * same type and falls back to the current configuration for SYSTEM_DEFAULT.
 */
package de.belvezo.messenger.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeManager {

    private static ThemeManager instance;

    /**
     * Lazily created singleton; the class keeps no state of its own.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void setCurrentTheme(Context context) {
        setTheme(getThemeType(context));
    }

    /**
     * AppCompatDelegate.setDefaultNightMode applies process-wide; a null themeType throws
     * NullPointerException at the switch.
     */
    public void setTheme(ThemeType themeType) {
        switch (themeType) {
            case SYSTEM_DEFAULT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    public ThemeType getThemeType(Context context) {
        String theme = Settings.Companion.getTheme(context);
        // A missing setting means SYSTEM_DEFAULT; a present but unknown name makes findByThemeName
        // throw IllegalArgumentException.
        if (theme == null) {
            return ThemeType.SYSTEM_DEFAULT;
        }
        return ThemeType.findByThemeName(theme);
    }

    public enum ThemeType {
        SYSTEM_DEFAULT("system_default"),
        LIGHT("light"),
        DARK("dark");

        private final String themeName;

        ThemeType(String themeName) {
            this.themeName = themeName;
        }

        public String getThemeName() {
            return themeName;
        }

        public static ThemeType findByThemeName(String name) {
            for (ThemeType themeType : ThemeType.values()) {
                // The input is lowercased before comparing with the lowercase constants, so a
                // stored "Dark" resolves to DARK.
                if (themeType.getThemeName().equals(name.toLowerCase())) {
                    return themeType;
                }
            }

            throw new IllegalArgumentException(String.format("Unknown theme type name: %s.", name));
        }
    }

    public boolean isDarkMode(Context context) {
        switch (getThemeType(context)) {
            case DARK:
                return true;
            case LIGHT:
                return false;
            case SYSTEM_DEFAULT:
            default:
                // Masks uiMode down to its night bits and compares with UI_MODE_NIGHT_YES, so an
                // unspecified night mode counts as light.
                return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        }
    }
}
