/*
 * Lets the user export app data to a zip file or import one from a zip file. Each button first
 * asks PermissionUtil about external storage permission; if that returns true the action runs at
 * once, otherwise the matching permission callback runs it later. Backup opens the system
 * create-document picker with a timestamped name and hands the chosen URI to CoroutineManager as a
 * BackupCoroutine. Restore opens the open-document picker and starts a RestoreCoroutine only after
 * the user confirms a dialog. The boolean extra "showBackupOnly" hides the restore part of the
 * screen.
 */
package de.belvezo.messenger.backup

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.PermissionUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BackupRestoreActivity : AbstractToolbarActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_backup_restore
    }

    /**
     * These are assigned in onCreate because their callbacks capture rootLayout; the button
     * listeners read them, so they must be set before the listeners are attached.
     */
    private lateinit var startForMediaBackupPermissionResult: ActivityResultLauncher<Array<String>>
    private lateinit var startForMediaRestorePermissionResult: ActivityResultLauncher<Array<String>>

    /**
     * Registered as a field initializer, so it runs during construction, before the activity
     * starts, as AndroidX requires for result launchers. A cancelled picker or a result without a
     * URI starts nothing.
     */
    private val backupLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            if (data != null) {
                val uri: Uri? = data.data
                if (uri != null) {
                    CoroutineManager.launch(BackupCoroutine(this, uri))
                }
            }
        }
    }

    private val restoreLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            if (data != null) {
                val uri: Uri? = data.data
                if (uri != null) {
                    // Restore starts only on the positive button; cancel or dismissal starts no
                    // coroutine.
                    DialogUtil.openConfirmDialog(
                        this,
                        R.string.dialog_restore_notice_title,
                        R.string.dialog_restore_notice_message,
                        R.string.dialog_restore_confirm,
                        R.string.cancel
                    ) { dialog, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            CoroutineManager.launch(RestoreCoroutine(this, uri))
                        }
                    }
                }
            }
        }
    }

    private lateinit var backupButton: Button
    private lateinit var restoreButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the showBackupOnly flag from the intent
        val showBackupOnly = intent.getBooleanExtra("showBackupOnly", false)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(if (showBackupOnly) R.string.backup else R.string.backup_restore)

        val rootLayout = findViewById<LinearLayout>(R.id.backup_restore_root_layout)
        // createBackup runs only when PermissionUtil reports the returned grant map as handled;
        // rootLayout is passed along with the result.
        startForMediaBackupPermissionResult = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (PermissionUtil.handleExternalStoragePermissionResult(this, rootLayout, result, 0)) createBackup()
        }

        startForMediaRestorePermissionResult = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (PermissionUtil.handleExternalStoragePermissionResult(this, rootLayout, result, 0)) selectBackupFile()
        }

        backupButton = findViewById(R.id.backup_button)
        backupButton.setOnClickListener {
            // If the check returns false nothing more happens here, so the permission callback
            // above is the only other path to createBackup.
            if (PermissionUtil.checkExternalStoragePermission(this, startForMediaBackupPermissionResult)) createBackup()
        }

        restoreButton = findViewById(R.id.restore_button)
        restoreButton.setOnClickListener {
            if (PermissionUtil.checkExternalStoragePermission(this, startForMediaRestorePermissionResult)) selectBackupFile()
        }

        val backupSection = findViewById<LinearLayout>(R.id.backup_section)
        val restoreSection = findViewById<LinearLayout>(R.id.restore_section)
        val separator = findViewById<View>(R.id.separator)

        // In backup-only mode the separator is hidden with the restore section; otherwise both
        // sections are set visible explicitly, whatever the layout declares.
        if (showBackupOnly) {
            // Only show backup section
            restoreSection.visibility = View.GONE
            separator.visibility = View.GONE
        } else {
            // Show both backup and restore
            backupSection.visibility = View.VISIBLE
            restoreSection.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listeners drops the lambdas that hold a reference to this activity.
        backupButton.setOnClickListener(null as View.OnClickListener?)
        restoreButton.setOnClickListener(null as View.OnClickListener?)
    }

    private fun createBackup() {
        // The pattern uses the local clock and contains no colons or spaces, giving names such as
        // voiceapp_backup_<year-month-day_hour-minute-second>.zip.
        val sdf = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
        val fileName = "voiceapp_backup_${sdf.format(Date())}.zip"

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/zip"
            // EXTRA_TITLE is only a suggested name; the user can change it in the picker, so the
            // URI returned to backupLauncher decides the target.
            putExtra(Intent.EXTRA_TITLE, fileName)
        }
        backupLauncher.launch(intent)
    }

    private fun selectBackupFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Filtering on application/zip limits the picker to files of that type.
            type = "application/zip"
        }
        restoreLauncher.launch(intent)
    }
}
