/*
 * Picks ProgressDialogCoroutine's wait, success and failure messages by the upload flag. Uploads
 * get the change messages, and loads get the load messages with -1 passed for success.
 */
package de.belvezo.messenger.coroutine

import android.content.Context
import de.belvezo.messenger.R

abstract class AbstractProfilePictureCoroutine(context: Context, upload: Boolean) :
    ProgressDialogCoroutine(
        context,
        if (upload) R.string.profile_picture_change_wait else R.string.profile_picture_load_wait,
        if (upload) R.string.profile_picture_change_success else -1,
        if (upload) R.string.profile_picture_change_fail else R.string.profile_picture_load_fail
    )
