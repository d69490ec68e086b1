/*
 * Typed accessors over the app's default SharedPreferences, with one getter and setter for each
 * key constant. When a key is absent, getters return defaults: true for auto read, last online,
 * auto download and the nickname dialog, false for the UMP dialog, and null for strings.
 * setAutoRead and setLastOnline write synchronously with commit and report success, while the
 * other setters use apply and return nothing. deleteAll clears the listed keys except a single
 * excluded one.
 */
package de.belvezo.messenger.util

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

class Settings {
    companion object {

        const val AUTO_READ = "auto_read"
        const val LAST_ONLINE = "last_online"
        const val AUTO_DOWNLOAD = "auto_download"
        const val THEME = "theme"
        const val TOKEN = "token"
        const val NICKNAME_DIALOG_SHOWN = "nickname_dialog_shown"
        const val UMP_DIALOG_SHOWN = "ump_dialog_shown"
        const val LAST_EDIT_STATE = "last_edit_state"

        fun getAutoRead(context: Context): Boolean {
            return getPreferences(context).getBoolean(AUTO_READ, true)
        }

        /**
         * commit blocks until the value is written and returns false if the write failed.
         */
        fun setAutoRead(context: Context, autoRead: Boolean): Boolean {
            return getPreferences(context).edit().putBoolean(AUTO_READ, autoRead).commit()
        }

        fun getLastEditState(context: Context): String? {
            return getPreferences(context).getString(LAST_EDIT_STATE, null)
        }

        /**
         * apply writes to disk asynchronously, but a read right afterwards already sees the new
         * value in memory.
         */
        fun setLastEditState(context: Context, lastEditState: String) {
            return getPreferences(context).edit().putString(LAST_EDIT_STATE, lastEditState).apply()
        }

        fun isLastOnline(context: Context): Boolean {
            return getPreferences(context).getBoolean(LAST_ONLINE, true)
        }

        fun setLastOnline(context: Context, lastOnline: Boolean): Boolean {
            return getPreferences(context).edit().putBoolean(LAST_ONLINE, lastOnline).commit()
        }

        fun getAutoDownload(context: Context): Boolean {
            return getPreferences(context).getBoolean(AUTO_DOWNLOAD, true)
        }

        fun setAutoDownload(context: Context, autoDownload: Boolean) {
            return getPreferences(context).edit().putBoolean(AUTO_DOWNLOAD, autoDownload).apply()
        }

        fun getToken(context: Context): String? {
            return getPreferences(context).getString(TOKEN, null)
        }

        fun setToken(context: Context, token: String) {
            return getPreferences(context).edit().putString(TOKEN, token).apply()
        }

        fun getTheme(context: Context): String? {
            return getPreferences(context).getString(THEME, null)
        }

        fun setTheme(context: Context, theme: String) {
            return getPreferences(context).edit().putString(THEME, theme).apply()
        }

        /**
         * Defaults to true, so a missing key reads as the dialog having been shown.
         */
        fun hasNicknameDialogShown(context: Context): Boolean {
            return getPreferences(context).getBoolean(NICKNAME_DIALOG_SHOWN, true)
        }

        fun setNicknameDialogShown(context: Context, shown: Boolean) {
            return getPreferences(context).edit().putBoolean(NICKNAME_DIALOG_SHOWN, shown).apply()
        }

        /**
         * Defaults to false, unlike the nickname flag, so a fresh install reads as not shown.
         */
        fun hasUMPDialogShown(context: Context): Boolean {
            return getPreferences(context).getBoolean(UMP_DIALOG_SHOWN, false)
        }

        fun setUMPDialogShown(context: Context, shown: Boolean) {
            return getPreferences(context).edit().putBoolean(UMP_DIALOG_SHOWN, shown).apply()
        }

        private fun getPreferences(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

        /**
         * Reports only whether the key is stored, whatever its value, so a stored false still
         * counts.
         */
        fun exist(context: Context, key: String): Boolean {
            return getPreferences(context).contains(key)
        }

        fun delete(context: Context, key: String) {
            getPreferences(context).edit().remove(key).apply()
        }

        /**
         * Removes seven keys, skipping the one equal to excludeKey. LAST_EDIT_STATE is not in the
         * list and always survives. Each removal is its own apply.
         */
        fun deleteAll(context: Context, excludeKey: String) {
            if (AUTO_READ != excludeKey) delete(context, AUTO_READ)
            if (LAST_ONLINE != excludeKey) delete(context, LAST_ONLINE)
            if (AUTO_DOWNLOAD != excludeKey) delete(context, AUTO_DOWNLOAD)
            if (THEME != excludeKey) delete(context, THEME)
            if (TOKEN != excludeKey) delete(context, TOKEN)
            if (NICKNAME_DIALOG_SHOWN != excludeKey) delete(context, NICKNAME_DIALOG_SHOWN)
            if (UMP_DIALOG_SHOWN != excludeKey) delete(context, UMP_DIALOG_SHOWN)
        }
    }
}
