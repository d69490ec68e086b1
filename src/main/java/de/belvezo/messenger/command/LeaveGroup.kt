/*
 * Carries a group JID and the launcher used to pick a new owner.
 */
package de.belvezo.messenger.command

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

data class LeaveGroup(var groupJid: String, var startForResult: ActivityResultLauncher<Intent>)
