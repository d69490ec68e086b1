package de.belvezo.messenger.mediapicker.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.belvezo.messenger.mediapicker.IntentParamKey
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.mediapicker.R
import de.belvezo.messenger.mediapicker.model.Media
import de.belvezo.messenger.mediapicker.model.MediaType
import java.io.File
import java.util.Locale

class DocumentFragment : MediaListFragment() {

    companion object {
        const val DIRECTORY_URI = "directoryUri"
    }

    /**
     * Total file count, independent of the number
     * of loaded documents
     */
    private var totalCount = 0

    private lateinit var folderLockOpenFloatingButton: FloatingActionButton
    private var directoryUri: Uri? = null

    private val openDirectoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if(result.resultCode == Activity.RESULT_OK) {
            // A cancelled or empty result returns here, so the stored directory and its grant stay
            // unchanged.
            val uri = result.data?.data ?: return@registerForActivityResult

            directoryUri = uri

            // We've got a new directory URI, adjust permissions and reload the pager to fetch the files
            saveDirectoryUriToSettings(uri)
            // The grant is made persistable so the saved URI can still be read after the app
            // restarts.
            requireActivity().contentResolver.takePersistableUriPermission(
                uri,
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            )
            // Reload from the first page so files from the newly chosen directory replace the old
            // list.
            paginator.reload()
        }
    }

    override fun getType(): MediaType {
        return MediaType.DOCUMENT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When the fragment first gets added, we need to load the directory URI
        // to be able to load the documents
        directoryUri = loadDirectoryUriFromSettings()

        val view = super.onCreateView(inflater, container, savedInstanceState)
        folderLockOpenFloatingButton = view.findViewById(R.id.folder_lock_open_fab)
        folderLockOpenFloatingButton.visibility = View.VISIBLE
        folderLockOpenFloatingButton.setOnClickListener {
            showExplanationDialog()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the listener stops the button from keeping a reference to this fragment after
        // its view is gone.
        folderLockOpenFloatingButton.visibility = View.GONE
        folderLockOpenFloatingButton.setOnClickListener(null)
    }

    override fun createSubtitle(): String {

        // Only exactly one uses the singular; zero uses the plural.
        var s = if (totalCount == 1) R.string.document else R.string.documents
        return String.format(Locale.getDefault(), "%d %s", totalCount, getString(s))
    }

    override fun load(page: Int, size: Int): MutableList<Media> {
        // Reset on every call, because the count is rebuilt from both sources below.
        totalCount = 0

        // The given page size will probably be shared between
        // normal external memory and Downloads directory
        val pageSize = size / 2
        val list = ArrayList<Media>()

        // A missing extra, or one that is not a File, gives null and skips the internal directory.
        val internalDirectory = requireActivity().intent.getSerializableExtra(IntentParamKey.DOCUMENTS_DIRECTORY.key) as? File

        internalDirectory?.let {
            val (count, mediaList) = MediaStore.getDocumentMedia(getType(), it, page, pageSize)
            totalCount = count.toInt()
            list.addAll(mediaList)
        }

        // Only the first page prompts, so loading later pages without a directory does not show
        // the dialog again.
        if(directoryUri == null && page == 0) {
            // If there is no directory URI saved, we need to have the user to request access to it
            showExplanationDialog()
        } else if (directoryUri != null) {
            val context = requireContext()
            val downloadsDirectory = directoryUri!!

            val (count, mediaList) = MediaStore.getDocumentMedia(context, downloadsDirectory, page, if (internalDirectory != null) pageSize else size)
            // Added to the internal directory count, so the subtitle shows the total of both
            // sources.
            totalCount += count.toInt()
            list.addAll(mediaList)
        }

        // Sorting ignores case and applies only to the items loaded in this call.
        if (list.size > 1) list.sortBy { it.title.lowercase() }
        return list
    }

    override fun finish() {
        super.finish()
        // Refresh after each load so the subtitle shows the totalCount set in load.
        updateSubtitle()
    }

    private fun requestDirectoryAccess() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }

        openDirectoryLauncher.launch(intent)
    }

    private fun showExplanationDialog() {
        val alertDialog = android.app.AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.request_directory_access_title))
            .setMessage(resources.getString(R.string.request_directory_access_message))
            .setPositiveButton(R.string.allow_access) { _, _ ->
                requestDirectoryAccess()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()

        alertDialog.setOnShowListener {

            // Colours are set on show because the dialog buttons are not available until then.
            val alertButtonColor = ContextCompat.getColor(requireContext(), R.color.alertButtonColor)

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let {
                it.setTextColor(alertButtonColor)
            }

            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.let {
                it.setTextColor(alertButtonColor)
            }
        }

        alertDialog.show()
    }

    /**
     * Takes a filesystem URI and stores it in the shared preferences to be used
     * later. Overrides the existing one, if there is any.
     *
     * @param uri The URI to store
     */
    private fun saveDirectoryUriToSettings(uri: Uri) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = sharedPreferences.edit()
        editor.putString(DIRECTORY_URI, uri.toString())
        editor.apply()
    }

    /**
     * Loads the managed directory URI from settings. Ensure that you check the result for null.
     *
     * @return The stored URI or null if there is none (e.g. on the first start)
     */
    private fun loadDirectoryUriFromSettings(): Uri? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing key returns null, so the caller knows no directory has been chosen.
        val uriString = sharedPreferences.getString(DIRECTORY_URI, null) ?: return null
        return Uri.parse(uriString)
    }
}
