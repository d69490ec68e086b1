/*
 * Reads and writes the device's shared media collections through Android's MediaStore content
 * provider. It pages image, video and audio albums and their items, lists document files from a
 * folder or a document tree, and saves, moves, finds and deletes entries. Each query and write
 * picks its content URI and column names from the MIME type or MediaType. Most operations branch
 * on isRelativePathAvailable, using either RELATIVE_PATH columns or file-system copies followed by
 * a synchronous media scan. Selection state for each returned item comes from MediaSelectionStore,
 * and the paged readers return a pair of the total match count and the items of one page.
 */
package de.belvezo.messenger.mediapicker

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment as AndroidEnvironment
import android.provider.MediaStore.Audio
import android.provider.MediaStore.Files as MediaFiles
import android.provider.MediaStore.Images
import android.provider.MediaStore.MediaColumns
import android.provider.MediaStore.Video
import android.util.Log

import androidx.documentfile.provider.DocumentFile

import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.media.util.MediaUtil
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.mediapicker.model.Category
import de.belvezo.messenger.mediapicker.model.Media
import de.belvezo.messenger.mediapicker.model.MediaType
import de.belvezo.messenger.mediapicker.util.FileUtil

import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CountDownLatch

import kotlin.io.use
import kotlin.jvm.JvmStatic

import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

/**
 * Stateless singleton: every method works only on its arguments and the content resolver, so calls
 * can come in any order. Queries run on the calling thread, and save and move can also block it
 * while waiting for a media scan.
 */
object MediaStore {
    private val TAG = MediaStore::class.java.simpleName

    /**
     * Gates every RELATIVE_PATH query and the insert-and-stream save path, since MediaStore has
     * the RELATIVE_PATH column from API level 29. The other branch falls back to DATA file paths
     * and file copies.
     */
    private fun isRelativePathAvailable(): Boolean = Environment.isMinSdkVersion(29)

    /**
     * Copies sourceFile to <external storage>/<public directory for the MIME
     * type>/<albumName>/<fileName> and returns that file. It returns null if the source is missing
     * or any step throws. For example, an image "a.jpg" for album "Chat" goes to
     * Pictures/Chat/a.jpg, and with a null albumName it lands directly in Pictures.
     */
    private fun copyToPublicMediaFile(
        mimeType: String,
        albumName: String?,
        fileName: String,
        sourceFile: File
    ): File? {
        return try {
            if (!sourceFile.exists()) return null

            val publicDirectory = when {
                MimeType.isImage(mimeType) -> AndroidEnvironment.DIRECTORY_PICTURES
                MimeType.isVideo(mimeType) -> AndroidEnvironment.DIRECTORY_MOVIES
                MimeType.isAudio(mimeType) -> AndroidEnvironment.DIRECTORY_MUSIC
                else -> AndroidEnvironment.DIRECTORY_DOCUMENTS
            }
            // A null album adds no path segment, so the file sits directly in the public
            // directory.
            val albumDirectory = albumName?.let { "/$it" } ?: ""

            val targetDirectory = File(
                AndroidEnvironment.getExternalStorageDirectory(),
                "${publicDirectory}${albumDirectory}"
            )
            // If the directory cannot be created, the copy below throws and the catch returns
            // null.
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs()
            }

            val targetFile = File(targetDirectory, fileName)
            // When the target already is the source, it is returned as is. Going on would delete
            // the source in the next step before copying it onto itself.
            if (targetFile.canonicalFile == sourceFile.canonicalFile) return targetFile
            // An existing file with the same name is replaced, not renamed. save picks a display
            // name not yet known to MediaStore before it gets here.
            if (targetFile.exists()) {
                Log.w(
                    TAG,
                    "Target file already exists and will be deleted to create a new one: ${targetFile.absolutePath}"
                )
                targetFile.delete()
            }

            FileUtils.copyFile(sourceFile, targetFile)
            targetFile
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create target file: $fileName", e)
            null
        }
    }

    /**
     * Reports whether the MediaStore row for mediaId lies directly in publicDirectory. With
     * RELATIVE_PATH it compares the stored path with trailing slashes stripped, so
     * "Pictures/Chat/" matches "Pictures/Chat". Otherwise it compares the canonical parent of the
     * DATA file path with the public directory of that name. A missing row or a null cursor gives
     * false.
     */
    fun isMediaInDirectory(
        context: Context,
        mediaId: Long,
        mimeType: String,
        publicDirectory: String
    ): Boolean {
        val mediaUri = getMediaUri(mediaId, mimeType)
        val projection = if (isRelativePathAvailable()) {
            arrayOf(getRelativePathColumn(mimeType))
        } else {
            arrayOf(getDataColumn(mimeType))
        }

        val cursor = context.contentResolver.query(mediaUri, projection, null, null, null)
        return cursor?.use {
            if (it.moveToFirst()) {
                if (isRelativePathAvailable()) {
                    val relativePath =
                        it.getString(it.getColumnIndexOrThrow(projection.first()))
                    relativePath?.removeSuffix("/") == publicDirectory.removeSuffix("/")
                } else {
                    val filePath = it.getString(it.getColumnIndexOrThrow(projection.first()))
                    // Only the immediate parent counts, so a file in a subfolder of
                    // publicDirectory gives false.
                    val parentDir = File(filePath).parentFile
                    parentDir?.canonicalFile ==
                            AndroidEnvironment.getExternalStoragePublicDirectory(publicDirectory).canonicalFile
                }
            } else false
        } ?: false
    }

    /**
     * Converts a page number to a row offset: page 2 with size 10 starts at category 20.
     */
    @JvmStatic
    fun getCategories(
        context: Context,
        mediaType: MediaType,
        page: Int,
        size: Int
    ): Pair<Int, List<Category>> =
        createCategories(context, mediaType, page * size, size)

    /**
     * Collects distinct album names for one media type; audio uses the ALBUM column and the others
     * use BUCKET_DISPLAY_NAME. The query sorts newest first and the set keeps insertion order, so
     * albums come out ordered by their most recently added item. Rows with a null name are
     * skipped, and DOCUMENT or any other type throws IllegalArgumentException.
     */
    private fun getUniqueCategories(context: Context, mediaType: MediaType): Set<String> {
        val (uri, bucketColumn, orderColumn) = when (mediaType) {
            MediaType.IMAGE -> Triple(
                Images.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.BUCKET_DISPLAY_NAME,
                MediaColumns.DATE_ADDED
            )

            MediaType.VIDEO -> Triple(
                Video.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.BUCKET_DISPLAY_NAME,
                MediaColumns.DATE_ADDED
            )

            MediaType.AUDIO -> Triple(
                Audio.Media.EXTERNAL_CONTENT_URI,
                Audio.Media.ALBUM,
                MediaColumns.DATE_ADDED
            )

            else -> throw IllegalArgumentException("Media type: ${mediaType.name} not supported.")
        }

        val projection = arrayOf(bucketColumn)
        val uniqueCategories = mutableSetOf<String>()

        context.contentResolver.query(uri, projection, null, null, "$orderColumn DESC")?.use {
            val bucketColumnIndex = it.getColumnIndexOrThrow(bucketColumn)

            while (it.moveToNext()) {
                it.getString(bucketColumnIndex)?.let { name -> uniqueCategories.add(name) }
            }
        }
        return uniqueCategories
    }

    /**
     * Builds one page of Category entries in two queries. The distinct names from
     * getUniqueCategories are cut to the page window, then a second query fetches those albums'
     * items newest first, so the first row per album supplies its thumbnail URI. The first element
     * of the pair is the number of distinct names overall, not the size of the page.
     */
    private fun createCategories(
        context: Context,
        mediaType: MediaType,
        offset: Int,
        size: Int
    ): Pair<Int, List<Category>> {
        val uniqueCategories = getUniqueCategories(context, mediaType)

        // An offset at or past the end returns the total with an empty page: 25 albums and offset
        // 30 give (25, []).
        if (uniqueCategories.size <= offset) {
            return Pair(uniqueCategories.size, emptyList())
        }

        // Clamps the window to the end of the list: 25 albums, offset 20 and size 10 give endIndex
        // 25 and five names.
        val endIndex = minOf(offset + size, uniqueCategories.size)
        val paginatedCategories = uniqueCategories.toList().subList(offset, endIndex)

        val uri: Uri
        val bucketColumn: String
        val icon: Int
        val selection: String
        val args: Array<String>
        when (mediaType) {
            MediaType.IMAGE -> {
                uri = Images.Media.EXTERNAL_CONTENT_URI
                bucketColumn = MediaColumns.BUCKET_DISPLAY_NAME
                icon = R.drawable.image_album
                // One placeholder per name keeps album names out of the SQL text. Three names give
                // "bucket_display_name IN (?,?,?)", with the names as arguments in the same order.
                selection = "${MediaColumns.BUCKET_DISPLAY_NAME} IN (${
                    paginatedCategories.joinToString(",") { "?" }
                })"
                args = paginatedCategories.toTypedArray()
            }

            MediaType.VIDEO -> {
                uri = Video.Media.EXTERNAL_CONTENT_URI
                bucketColumn = MediaColumns.BUCKET_DISPLAY_NAME
                icon = R.drawable.video_album
                // Video adds a duration filter and, where RELATIVE_PATH exists, a path filter that
                // takes one more argument. getVideoSelection and getVideoSelectionArgs must agree
                // on the placeholder count.
                selection = getVideoSelection(paginatedCategories)
                args = getVideoSelectionArgs(paginatedCategories)
            }

            MediaType.AUDIO -> {
                uri = Audio.Media.EXTERNAL_CONTENT_URI
                bucketColumn = Audio.Media.ALBUM
                icon = R.drawable.audio_album
                // Audio rows without a DURATION are left out here but are still counted in
                // getUniqueCategories. An album made only of such rows is therefore in the total
                // yet gets no Category on the page, and the same holds for the video filters.
                selection = "${Audio.Media.ALBUM} IN (${
                    paginatedCategories.joinToString(",") { "?" }
                }) AND ${Audio.Media.DURATION} IS NOT NULL"
                args = paginatedCategories.toTypedArray()
            }

            else -> throw IllegalArgumentException("Media type: ${mediaType.name} not supported.")
        }
        val orderColumn = MediaColumns.DATE_ADDED
        val projection = arrayOf(bucketColumn, MediaColumns._ID)

        val categories = mutableListOf<Category>()
        // Tracks which albums already have an entry, so later, older rows of the same album are
        // skipped and the newest row becomes its thumbnail.
        val seenCategories = mutableSetOf<String>()

        context.contentResolver.query(
            uri,
            projection,
            selection,
            args,
            "$orderColumn DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val bucketColumnIndex = cursor.getColumnIndexOrThrow(bucketColumn)
                val idColumnIndex = cursor.getColumnIndexOrThrow(MediaColumns._ID)
                val bucketName = cursor.getString(bucketColumnIndex)

                if (!seenCategories.contains(bucketName)) {
                    val associatedUri =
                        ContentUris.withAppendedId(uri, cursor.getLong(idColumnIndex))
                    // The selected count per album comes from MediaSelectionStore, keyed by album
                    // name and media type.
                    categories.add(
                        Category(
                            icon,
                            bucketName,
                            associatedUri,
                            MediaSelectionStore.getInstance()
                                .getNumberOfSelectedMedias(bucketName, mediaType)
                        )
                    )
                    // The IN clause matches only non-null names, so bucketName is not null here.
                    seenCategories.add(bucketName!!)
                }
            }
        }

        // Categories follow the order of the second query, by newest matching item. This can
        // differ from the page window's order because the second query applies extra filters.
        return Pair(uniqueCategories.size, categories)
    }

    /**
     * Builds the video IN clause with one placeholder per album. With RELATIVE_PATH it adds a
     * trailing NOT LIKE placeholder, whose argument getVideoSelectionArgs appends last.
     */
    private fun getVideoSelection(categories: List<String>): String {
        return if (isRelativePathAvailable()) {
            "${MediaColumns.BUCKET_DISPLAY_NAME} IN (${
                categories.joinToString(",") { "?" }
            }) AND ${Video.Media.DURATION} IS NOT NULL AND ${MediaColumns.RELATIVE_PATH} NOT LIKE ?"
        } else {
            "${MediaColumns.BUCKET_DISPLAY_NAME} IN (${
                categories.joinToString(",") { "?" }
            }) AND ${Video.Media.DURATION} IS NOT NULL"
        }
    }

    private fun getVideoSelectionArgs(categories: List<String>): Array<String> {
        return if (isRelativePathAvailable()) {
            // The extra "%.mov" pattern fills the trailing NOT LIKE placeholder and leaves out
            // rows whose relative path ends in ".mov". Two albums give three arguments.
            categories.toTypedArray() + arrayOf("%.mov")
        } else {
            categories.toTypedArray()
        }
    }

    /**
     * Pages the plain files directly inside a folder, in the order listFiles returns them. The
     * total counts every file, but files whose MIME type cannot be read, or that no longer exist,
     * are skipped, so a page can hold fewer than size items. Each item's ID is a hash of its
     * absolute path, so MediaSelectionStore sees the same ID for the same file across calls.
     */
    fun getDocumentMedia(
        mediaType: MediaType,
        file: File,
        page: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        // A null listing is treated as empty, giving (0, []).
        val allFiles = file.listFiles()?.filter { !it.isDirectory } ?: emptyList()
        val totalSize = allFiles.size
        val mediaList = mutableListOf<Media>()

        // drop and take handle out-of-range pages: page 3 with size 10 over 25 files drops
        // everything and yields nothing.
        allFiles.drop(page * size).take(size).forEach { listedFile ->
            val mime = try {
                MimeType.getMimeType(listedFile)
            } catch (_: IOException) {
                Log.i(TAG, "Failed to get mime type from file: ${listedFile.absolutePath}.")
                return@forEach
            } ?: return@forEach

            val displayName = listedFile.name
            if (!listedFile.exists()) return@forEach

            val mediaId = generateUniqueId(listedFile)
            mediaList.add(
                Media(
                    null,
                    mediaType,
                    mediaId,
                    MimeType.getImage(mime),
                    mime,
                    listedFile,
                    displayName,
                    FileUtils.byteCountToDisplaySize(listedFile.length()),
                    MediaSelectionStore.getInstance().isSelected(mediaType, mediaId)
                )
            )
        }

        return Pair(totalSize, mediaList)
    }

    /**
     * Pages the files in a Storage Access Framework tree, sorted by lowercased name so pages keep
     * the same order between calls; sortedBy places entries with a null name first. A null tree,
     * or one that is not a directory, returns (0, []).
     */
    fun getDocumentMedia(
        context: Context,
        directoryUri: Uri,
        page: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        val directory = DocumentFile.fromTreeUri(context, directoryUri)
        val mediaList = mutableListOf<Media>()

        if (directory == null || !directory.isDirectory) {
            return Pair(0, mediaList)
        }

        val allFiles = directory.listFiles()
            .filter { it.isFile }
            .sortedBy { it.name?.lowercase(Locale.ROOT) }
        val totalSize = allFiles.size

        val start = page * size
        val end = minOf(start + size, totalSize)
        // A start past the end gives an empty page: page 3, size 10 and 25 files give start 30 and
        // end 25.
        val pagedFiles = if (start < end) allFiles.subList(start, end) else emptyList()

        pagedFiles.forEach { file ->
            val mimeType = file.type ?: return@forEach
            // The ID hashes the document URI string, so it stays the same for the same file across
            // calls.
            val mediaId = generateUniqueId(file)
            mediaList.add(
                Media(
                    null,
                    MediaType.DOCUMENT,
                    mediaId,
                    MimeType.getImage(mimeType),
                    mimeType,
                    file.uri.toString(),
                    file.name,
                    FileUtils.byteCountToDisplaySize(file.length()),
                    MediaSelectionStore.getInstance().isSelected(MediaType.DOCUMENT, mediaId)
                )
            )
        }

        return Pair(totalSize, mediaList)
    }

    private fun generateUniqueId(documentFile: DocumentFile): Long =
        generateUniqueId(documentFile.uri.toString())

    private fun generateUniqueId(file: File): Long = generateUniqueId(file.absolutePath)

    /**
     * Takes the MD5 digest of the path's UTF-8 bytes and reads it as a positive 128-bit number.
     * toLong keeps only its lowest 64 bits, which are the last 8 digest bytes as a signed Long, so
     * the ID can be negative.
     */
    private fun generateUniqueId(path: String): Long {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(path.toByteArray())
        return BigInteger(1, bytes).toLong()
    }

    /**
     * Appends the ID to the collection URI chosen from mimeType; for example, ID 42 of an image
     * gives the images external URI followed by /42.
     */
    fun getMediaUri(mediaId: Long, mimeType: String): Uri =
        Uri.withAppendedPath(getExternalContentUri(mimeType), mediaId.toString())

    /**
     * Looks up the display name of one MediaStore row; a missing row or a null cursor gives null.
     * A MIME type that no collection matches makes getDisplayNameColumn throw
     * IllegalArgumentException.
     */
    fun getMediaName(context: Context, mediaId: Long, mimeType: String): String? {
        val uri = getExternalContentUri(mimeType)
        val mediaProjection = getDisplayNameColumn(mimeType)
        if (uri == null) return null
        val mediaUri = Uri.withAppendedPath(uri, mediaId.toString())

        context.contentResolver.query(mediaUri, arrayOf(mediaProjection), null, null, null)
            ?.use { cursor ->
                return if (cursor.moveToFirst()) {
                    val mediaIndex = cursor.getColumnIndexOrThrow(mediaProjection)
                    cursor.getString(mediaIndex)
                } else null
            }
        return null
    }

    /**
     * Collects every item of an album by requesting pages of 100 until one comes back shorter. 250
     * items take pages of 100, 100 and 50, while exactly 200 items need a third, empty request to
     * stop.
     */
    @JvmStatic
    fun getAllMedia(context: Context, category: String?, mediaType: MediaType): List<Media> {
        val list = mutableListOf<Media>()
        var index = 0

        while (true) {
            val result = getMedia(context, category, mediaType, index++, 100).second
            list.addAll(result)
            if (result.size < 100 ) {
                break
            }
        }
        return list
    }

    /**
     * Dispatches by media type with offset = page * size. DOCUMENT ignores category and lists the
     * non-media files of the external Files collection. Each branch returns (total matching rows,
     * items of this page).
     */
    @JvmStatic
    fun getMedia(
        context: Context,
        category: String?,
        mediaType: MediaType,
        page: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        val offset = page * size
        return when (mediaType) {
            MediaType.IMAGE -> getImageMedia(context, category, mediaType, offset, size)
            MediaType.VIDEO -> getVideoMedia(context, category, mediaType, offset, size)
            MediaType.AUDIO -> getAudioMedia(context, category, mediaType, offset, size)
            MediaType.DOCUMENT -> getMedia(context, mediaType, offset, size)
        }
    }

    /**
     * Pages the images of one album, newest first, excluding zero-byte rows. The cursor holds
     * every match: moveToPosition jumps to offset and the do-while reads up to size rows from
     * there.
     */
    private fun getImageMedia(
        context: Context,
        category: String?,
        mediaType: MediaType,
        offset: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        val list = mutableListOf<Media>()
        var index = 0
        val projection = arrayOf(
            Images.Media._ID,
            Images.Media.MIME_TYPE,
            Images.Media.DISPLAY_NAME
        )
        val selection = "${Images.Media.BUCKET_DISPLAY_NAME} =? AND ${Images.Media.SIZE} > ?"
        val args = arrayOf(category, "0")
        val sortOrder = "${Images.Media.DATE_ADDED} DESC"

        val cursor: Cursor? = context.contentResolver.query(
            Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            sortOrder
        )

        cursor?.use {
            // The full match count, taken before paging, becomes the first element of the result.
            val initialCount = it.count

            val idColumn = it.getColumnIndexOrThrow(Images.Media._ID)
            val mimeTypeColumn = it.getColumnIndexOrThrow(Images.Media.MIME_TYPE)
            val nameColumn = it.getColumnIndexOrThrow(Images.Media.DISPLAY_NAME)

            // moveToPosition fails when offset is at or past the count, which leaves the list
            // empty. With 25 rows, offset 20 and size 10, reading starts at row 20 and stops after
            // row 24 when moveToNext fails, giving five items.
            if (it.moveToPosition(offset)) {
                do {
                    val id = it.getLong(idColumn)
                    val currentMimeType = it.getString(mimeTypeColumn)
                    val name = it.getString(nameColumn)

                    val uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id)
                    val duration: String? = null
                    val selected =
                        MediaSelectionStore.getInstance().isSelected(MediaType.IMAGE, id)

                    list.add(
                        Media(
                            category,
                            mediaType,
                            id,
                            R.drawable.image_album,
                            currentMimeType,
                            uri.toString(),
                            name,
                            duration,
                            selected
                        )
                    )
                    index++
                } while (it.moveToNext() && index < size && it.position < initialCount)
            }
            // index first counts rows read for the size limit, then is overwritten with the total
            // so the pair reports all matches. Without a cursor it stays 0.
            index = initialCount
        }
        return Pair(index, list)
    }

    /**
     * Same paging as getImageMedia, for videos, with the duration formatted by
     * MediaUtil.formatPlayingTime. Rows without a duration are excluded, and where RELATIVE_PATH
     * exists so are rows whose relative path ends in ".mov".
     */
    private fun getVideoMedia(
        context: Context,
        category: String?,
        mediaType: MediaType,
        offset: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        val list = mutableListOf<Media>()
        var index = 0
        val projection = arrayOf(
            Video.Media._ID,
            Video.Media.MIME_TYPE,
            Video.Media.DURATION,
            Video.Media.DISPLAY_NAME
        )
        val selection: String = if (isRelativePathAvailable()) {
            "${Video.Media.BUCKET_DISPLAY_NAME} =? AND ${Video.Media.SIZE} > ? AND ${Video.Media.DURATION} IS NOT NULL AND ${Video.Media.RELATIVE_PATH} NOT LIKE ?"
        } else {
            "${Video.Media.BUCKET_DISPLAY_NAME} =? AND ${Video.Media.SIZE} > ? AND ${Video.Media.DURATION} IS NOT NULL"
        }
        // Arguments must follow the placeholders in order: category, the minimum size "0", then
        // the path pattern, which exists only on the RELATIVE_PATH branch.
        val args = if (isRelativePathAvailable()) {
            arrayOf(category, "0", "%.mov")
        } else {
            arrayOf(category, "0")
        }
        val sortOrder = "${Video.Media.DATE_ADDED} DESC"

        val cursor = context.contentResolver.query(
            Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            sortOrder
        )

        cursor?.use {
            val initialCount = it.count

            val idColumn = it.getColumnIndexOrThrow(Video.Media._ID)
            val mimeTypeColumn = it.getColumnIndex(Video.Media.MIME_TYPE)
            val durationColumn = it.getColumnIndexOrThrow(Video.Media.DURATION)
            val nameColumn = it.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME)

            if (it.moveToPosition(offset)) {
                do {
                    val id = it.getLong(idColumn)
                    val currentMimeType = it.getString(mimeTypeColumn)
                    val duration = it.getString(durationColumn)
                    val name = it.getString(nameColumn)

                    val uri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, id)

                    val formattedTime = MediaUtil.formatPlayingTime(duration)
                    val selected =
                        MediaSelectionStore.getInstance().isSelected(MediaType.VIDEO, id)
                    list.add(
                        Media(
                            category,
                            mediaType,
                            id,
                            R.drawable.video_album,
                            currentMimeType,
                            uri.toString(),
                            name,
                            formattedTime,
                            selected
                        )
                    )
                    index++
                } while (it.moveToNext() && index < size && it.position < initialCount)
            }
            index = initialCount
        }
        return Pair(index, list)
    }

    /**
     * Pages audio by ALBUM instead of bucket name, matching the album names getUniqueCategories
     * returns for audio. It also skips rows without a duration or a display name.
     */
    private fun getAudioMedia(
        context: Context,
        category: String?,
        mediaType: MediaType,
        offset: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        val list = mutableListOf<Media>()
        var index = 0
        // "mime_type" is the value of the MediaColumns.MIME_TYPE constant, written out as text.
        val projection = arrayOf(
            Audio.Media._ID,
            "mime_type",
            Audio.Media.DISPLAY_NAME,
            Audio.Media.DURATION
        )
        val selection =
            "${Audio.Media.ALBUM} =? AND ${Audio.Media.SIZE} > ? AND ${Audio.Media.DURATION} IS NOT NULL AND ${Audio.Media.DISPLAY_NAME} IS NOT NULL"
        val args = arrayOf(category, "0")
        val sortOrder = "${Audio.Media.DATE_ADDED} DESC"

        val cursor = context.contentResolver.query(
            Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            sortOrder
        )

        cursor?.use {
            val initialCount = it.count

            val idColumn = it.getColumnIndexOrThrow(Audio.Media._ID)
            val mimeTypeColumn = it.getColumnIndex("mime_type")
            val nameColumn = it.getColumnIndex(Audio.Media.DISPLAY_NAME)
            val durationColumn = it.getColumnIndexOrThrow(Audio.Media.DURATION)

            if (it.moveToPosition(offset)) {
                do {
                    val id = it.getLong(idColumn)
                    val currentMimeType = it.getString(mimeTypeColumn)
                    val name = it.getString(nameColumn)
                    val duration = it.getString(durationColumn)

                    val uri = ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, id)
                    val formattedTime = MediaUtil.formatPlayingTime(duration)

                    list.add(
                        Media(
                            category,
                            mediaType,
                            id,
                            R.drawable.if_music_1055020,
                            currentMimeType,
                            uri.toString(),
                            name,
                            formattedTime,
                            MediaSelectionStore.getInstance().isSelected(MediaType.AUDIO, id)
                        )
                    )
                    index++
                } while (it.moveToNext() && index < size && it.position < initialCount)
            }
            index = initialCount
        }
        return Pair(index, list)
    }

    /**
     * Pages the external Files collection for DOCUMENT, keeping rows whose MIME type is not image,
     * video or audio. In SQL a NOT LIKE on a null value is not true, so rows without a MIME type
     * are left out as well. The icon comes from MimeType.getImage and no duration is set.
     */
    private fun getMedia(
        context: Context,
        mediaType: MediaType,
        offset: Int,
        size: Int
    ): Pair<Int, List<Media>> {
        val list = mutableListOf<Media>()
        var index = 0
        val contentResolver = context.contentResolver
        val uri: Uri = MediaFiles.getContentUri("external")
        val projection = arrayOf(
            MediaFiles.FileColumns._ID,
            MediaFiles.FileColumns.MIME_TYPE,
            MediaFiles.FileColumns.DISPLAY_NAME
        )
        val selection =
            "${MediaFiles.FileColumns.MIME_TYPE} NOT LIKE ? AND ${MediaFiles.FileColumns.MIME_TYPE} NOT LIKE ? AND ${MediaFiles.FileColumns.MIME_TYPE} NOT LIKE ?"
        // The three patterns line up with the three NOT LIKE placeholders in order.
        val selectionArgs = arrayOf("image/%", "video/%", "audio/%")
        val sortOrder = "${MediaFiles.FileColumns.DATE_ADDED} DESC"

        val cursor = contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        cursor?.use {
            val initialCount = it.count

            val idColumn = it.getColumnIndexOrThrow(MediaFiles.FileColumns._ID)
            val mimeTypeColumn = it.getColumnIndex(MediaFiles.FileColumns.MIME_TYPE)
            val nameColumn = it.getColumnIndex(MediaFiles.FileColumns.DISPLAY_NAME)

            if (it.moveToPosition(offset)) {
                do {
                    val id = it.getLong(idColumn)
                    val mimeType = it.getString(mimeTypeColumn)
                    val name = it.getString(nameColumn)

                    val contentUri = ContentUris.withAppendedId(uri, id)

                    list.add(
                        Media(
                            null,
                            mediaType,
                            id,
                            MimeType.getImage(mimeType),
                            mimeType,
                            contentUri.toString(),
                            name,
                            null,
                            MediaSelectionStore.getInstance().isSelected(MediaType.DOCUMENT, id)
                        )
                    )
                    index++
                } while (it.moveToNext() && index < size && it.position < initialCount)
            }
            index = initialCount
        }
        return Pair(index, list)
    }

    /**
     * Maps a MIME type to the collection's _ID column, checking image, video, audio and document
     * in that order; any other type throws IllegalArgumentException. getExternalContentUri and
     * getDisplayNameColumn check in the same order, so one type resolves to the same collection in
     * all three.
     */
    private fun getMediaIdColumn(mimeType: String): String = when {
        MimeType.isImage(mimeType) -> Images.Media._ID
        MimeType.isVideo(mimeType) -> Video.Media._ID
        MimeType.isAudio(mimeType) -> Audio.Media._ID
        MimeType.isDocument(mimeType) -> MediaFiles.FileColumns._ID
        else -> throw IllegalArgumentException("Unknown MIME type: $mimeType to find id column.")
    }

    /**
     * Same check order and same failure as getMediaIdColumn, but for the DISPLAY_NAME column.
     */
    private fun getDisplayNameColumn(mimeType: String): String = when {
        MimeType.isImage(mimeType) -> Images.Media.DISPLAY_NAME
        MimeType.isVideo(mimeType) -> Video.Media.DISPLAY_NAME
        MimeType.isAudio(mimeType) -> Audio.Media.DISPLAY_NAME
        MimeType.isDocument(mimeType) -> MediaFiles.FileColumns.DISPLAY_NAME
        else -> throw IllegalArgumentException("Unknown MIME type: $mimeType to find display name column.")
    }

    /**
     * Returns displayName if no entry of that name exists for the album, otherwise a variant of
     * it. The taken name first goes through FileUtil.removeIndexFromFilename and is tried as is.
     * Then FileUtil.createIndexFilename builds candidates from its base name and extension with
     * index 2, 3 and so on, until exist finds none. Without RELATIVE_PATH, exist matches by
     * display name over the whole collection, so a name used in any folder counts as taken.
     */
    private fun createUniqueDisplayName(
        context: Context,
        displayName: String,
        mimeType: String,
        albumName: String
    ): String {
        // The extension is taken from the original name so that every candidate keeps it.
        val fileExtension = FilenameUtils.getExtension(displayName)
        var newName = displayName

        if (exist(context, displayName, mimeType, albumName)) {
            newName = FileUtil.removeIndexFromFilename(displayName)
            val filename = FilenameUtils.getBaseName(newName)

            var index = 2
            while (exist(context, newName, mimeType, albumName)) {
                newName = FileUtil.createIndexFilename(filename, index, fileExtension)
                index++
            }
        }
        return newName
    }

    /**
     * Copies each file into MediaStore under albumName and returns a map from source file to new
     * media ID. LinkedHashMap keeps the iteration order of files. Files that fail are logged and
     * left out, so the result can be smaller than the input.
     */
    fun save(
        context: Context,
        files: Map<File, String>,
        albumName: String
    ): Map<File, Long> {
        val result = LinkedHashMap<File, Long>()

        files.forEach { (file, mimeType) ->
            val displayName = createUniqueDisplayName(context, file.name, mimeType, albumName)

            if (isRelativePathAvailable()) {
                insertMediaViaContentResolver(context, file, displayName, mimeType, albumName, result)
            } else {
                copyAndScanMediaFile(context, file, displayName, mimeType, albumName, result)
            }
        }

        return result
    }

    /**
     * Moves one entry into albumName and returns its ID afterwards. With RELATIVE_PATH this is the
     * same ID; on the file-system path it is the ID found after rescanning, unless the file
     * already sits there. Any failure gives null, and exceptions are logged.
     */
    fun move(
        context: Context,
        mediaId: Long,
        mimeType: String,
        albumName: String
    ): Long? {
        return try {
            if (isRelativePathAvailable()) {
                moveMediaUsingScopedStorage(context, mediaId, mimeType, albumName)
            } else {
                moveMediaUsingFileSystemAccess(context, mediaId, mimeType, albumName)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to move media with ID: $mediaId", e)
            null
        }
    }

    /**
     * Setting RELATIVE_PATH on the existing row makes MediaStore relocate the file, so the ID is
     * kept; an image moved into "Chat" gets Pictures/Chat. If no row is updated, the result is
     * null.
     */
    private fun moveMediaUsingScopedStorage(
        context: Context,
        mediaId: Long,
        mimeType: String,
        albumName: String
    ): Long? {
        val mediaUri = getMediaUri(mediaId, mimeType)
        val values = ContentValues().apply {
            put(getRelativePathColumn(mimeType), createRelativePath(getDirectoryForMimeType(mimeType), albumName))
        }

        val rows = context.contentResolver.update(mediaUri, values, null, null)
        return if (rows > 0) mediaId else null
    }

    /**
     * Moves by copying the DATA file into the public album folder, deleting the old MediaStore
     * row, then scanning the copy and looking up its new ID by file name and album. Copying comes
     * first, so a failed copy leaves the original row and file untouched.
     */
    private fun moveMediaUsingFileSystemAccess(
        context: Context,
        mediaId: Long,
        mimeType: String,
        albumName: String
    ): Long? {
        val sourcePath = getFilePathFromMediaId(context, mediaId, mimeType)
        if (sourcePath == null) {
            Log.e(TAG, "Could not get file path for media ID: $mediaId")
            return null
        }

        val sourceFile = File(sourcePath)
        if (!sourceFile.exists()) {
            Log.e(TAG, "Source file does not exist: $sourcePath")
            return null
        }

        // 1. Copy file to target location
        val targetFile = copyToPublicMediaFile(mimeType, albumName, sourceFile.name, sourceFile)
        if (targetFile == null) {
            Log.e(TAG, "Failed to create target file for: ${sourceFile.name}")
            return null
        }
        // If copyToPublicMediaFile found the file already in place, nothing was copied, and
        // deleting the row would remove the only entry, so the old ID is returned.
        if (targetFile.canonicalFile == sourceFile.canonicalFile) return mediaId

        // 2. Remove file from old location
        val mediaUri = getMediaUri(mediaId, mimeType)
        val deletedRows = context.contentResolver.delete(mediaUri, null, null)
        // A delete that affects no rows stops the move, with the copy left in the album folder.
        if (deletedRows <= 0) {
            Log.e(TAG, "Failed to delete old MediaStore entry for media ID: $mediaId")
            return null
        }

        // 3. Scan new file and get new mediaId
        scanFileSynchronously(context, targetFile.absolutePath, mimeType)
        // The lookup uses the source name because copyToPublicMediaFile kept it. Without
        // RELATIVE_PATH, getMediaIds filters by name only, so another entry with the same name
        // makes the count differ from one and the move returns null.
        val mediaIds = getMediaIds(context, sourceFile.name, mimeType, albumName)
        if (mediaIds.size == 1) {
            val newMediaId = mediaIds[0]
            Log.d(TAG, "Successfully moved media ID: $mediaId -> $newMediaId")
            return newMediaId
        }
        Log.w(TAG, "Could not find new media ID after move, found ${mediaIds.size} IDs")
        return null
    }

    /**
     * Reads the DATA column, the absolute file path, of one row. A missing row, an absent column
     * or any exception gives null.
     */
    private fun getFilePathFromMediaId(context: Context, mediaId: Long, mimeType: String): String? {
        return try {
            val mediaUri = getMediaUri(mediaId, mimeType)
            val projection = arrayOf(getDataColumn(mimeType))
            
            context.contentResolver.query(mediaUri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(getDataColumn(mimeType))
                    if (columnIndex >= 0) {
                        cursor.getString(columnIndex)
                    } else null
                } else null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get file path from mediaId: $mediaId", e)
            null
        }
    }

    /**
     * Creates a row with name, MIME type and RELATIVE_PATH, streams the file into the returned URI
     * and records the row's ID. The ID goes into result only after the copy finishes inside the
     * use block, so a null stream or an IOException leaves it out. The check below then deletes
     * the half-written row.
     */
    private fun insertMediaViaContentResolver(
        context: Context,
        file: File,
        displayName: String,
        mimeType: String,
        albumName: String,
        result: MutableMap<File, Long>
    ) {
        val values = ContentValues().apply {
            put(getDisplayNameColumn(mimeType), displayName)
            put(getMimeTypeColumn(mimeType), mimeType)
            put(getRelativePathColumn(mimeType), createRelativePath(getDirectoryForMimeType(mimeType), albumName))
        }

        val uriInMediaStore = getExternalContentUri(mimeType)
        if (uriInMediaStore == null) {
            Log.e(TAG, "Could not get external content URI for mime type: $mimeType")
            return
        }
        val fileUri = context.contentResolver.insert(uriInMediaStore, values)
        if (fileUri != null) {
            try {
                context.contentResolver.openOutputStream(fileUri)?.use { outputStream ->
                    FileUtils.copyFile(file, outputStream)
                    // ContentUris.parseId reads the trailing number of the inserted URI, which is
                    // the new row's ID.
                    result[file] = ContentUris.parseId(fileUri)
                }
            } catch (e: IOException) {
                Log.e(TAG, "Error copying file: ${file.name}", e)
            }
            if (!result.containsKey(file)) {
                context.contentResolver.delete(fileUri, null, null)
            }
        }
    }

    /**
     * Save path without RELATIVE_PATH: copies the file under its chosen display name into the
     * public album folder, then scans it synchronously so MediaStore has a row before the lookup.
     * The ID is taken only if exactly one row has that display name. Zero or several matches are
     * logged and the file is left out of result.
     */
    private fun copyAndScanMediaFile(
        context: Context,
        file: File,
        displayName: String,
        mimeType: String,
        albumName: String,
        result: MutableMap<File, Long>
    ) {
        val targetFile = copyToPublicMediaFile(mimeType, albumName, displayName, file)

        if (targetFile != null) {
            scanFileSynchronously(context, targetFile.absolutePath, mimeType)
            val mediaIds = getMediaIds(context, displayName, mimeType, albumName)
            if (mediaIds.size == 1) {
                val mediaId = mediaIds[0]
                result[file] = mediaId
                Log.d(TAG, "Found media ID: $mediaId for file: ${file.name}")
            } else {
                Log.e(TAG, "Could not find media ID for file: ${file.name}, found ${mediaIds.size} IDs")
            }
        } else {
            Log.e(TAG, "Failed to create target file for: ${file.name}")
        }
    }

    /**
     * Public folder for a MIME type, the same choice copyToPublicMediaFile makes; anything not
     * image, video or audio goes to Documents.
     */
    private fun getDirectoryForMimeType(mimeType: String): String {
        return when {
            MimeType.isImage(mimeType) -> AndroidEnvironment.DIRECTORY_PICTURES
            MimeType.isVideo(mimeType) -> AndroidEnvironment.DIRECTORY_MOVIES
            MimeType.isAudio(mimeType) -> AndroidEnvironment.DIRECTORY_MUSIC
            else -> AndroidEnvironment.DIRECTORY_DOCUMENTS
        }
    }

    /**
     * The per-collection constants inherit from MediaColumns, so every branch here yields the same
     * column name.
     */
    private fun getMimeTypeColumn(mimeType: String): String {
        return when {
            MimeType.isImage(mimeType) -> Images.Media.MIME_TYPE
            MimeType.isVideo(mimeType) -> Video.Media.MIME_TYPE
            MimeType.isAudio(mimeType) -> Audio.Media.MIME_TYPE
            else -> MediaColumns.MIME_TYPE
        }
    }

    /**
     * As with the MIME column, every branch names the same RELATIVE_PATH column, which exists only
     * from API level 29.
     */
    private fun getRelativePathColumn(mimeType: String): String {
        return when {
            MimeType.isImage(mimeType) -> Images.Media.RELATIVE_PATH
            MimeType.isVideo(mimeType) -> Video.Media.RELATIVE_PATH
            MimeType.isAudio(mimeType) -> Audio.Media.RELATIVE_PATH
            else -> MediaColumns.RELATIVE_PATH
        }
    }

    /**
     * DATA holds the absolute file path; isMediaInDirectory and getFilePathFromMediaId read it
     * where RELATIVE_PATH is unavailable.
     */
    private fun getDataColumn(mimeType: String): String {
        return when {
            MimeType.isImage(mimeType) -> Images.Media.DATA
            MimeType.isVideo(mimeType) -> Video.Media.DATA
            MimeType.isAudio(mimeType) -> Audio.Media.DATA
            else -> MediaColumns.DATA
        }
    }

    /**
     * Finds row IDs whose display name equals fileName and, where RELATIVE_PATH exists, whose path
     * lies in or below the album folder of the type's public directory. For an image "a.jpg" in
     * "Chat" the arguments are "Pictures/Chat/%" and "a.jpg". An unrecognized MIME type gives an
     * empty list without a query, and a null albumName is written into the pattern as the text
     * "null".
     */
    fun getMediaIds(
        context: Context,
        fileName: String?,
        mimeType: String?,
        albumName: String?
    ): List<Long> {
        val contentResolver = context.contentResolver
        var sqlQuery = StringBuilder()
        val selectionArgs = mutableListOf<String?>()

        val uri: Uri?
        val columnId: String?

        when {
            MimeType.isImage(mimeType) -> {
                if (isRelativePathAvailable()) {
                    sqlQuery.append("${Images.Media.RELATIVE_PATH} LIKE ? AND ")
                    // The trailing /% lets the pattern match the stored relative path, which
                    // MediaStore ends with a separator: "Pictures/Chat/%" matches "Pictures/Chat/"
                    // and not another album that starts with the same name.
                    selectionArgs.add(createRelativePath(AndroidEnvironment.DIRECTORY_PICTURES, "$albumName/%"))
                }
                sqlQuery.append("${Images.Media.DISPLAY_NAME} = ?")
                selectionArgs.add(fileName)
                uri = Images.Media.EXTERNAL_CONTENT_URI
                columnId = Images.Media._ID
            }

            MimeType.isVideo(mimeType) -> {
                if (isRelativePathAvailable()) {
                    sqlQuery.append("${Video.Media.RELATIVE_PATH} LIKE ? AND ")
                    selectionArgs.add(createRelativePath(AndroidEnvironment.DIRECTORY_MOVIES, "$albumName/%"))
                }
                sqlQuery.append("${Video.Media.DISPLAY_NAME} = ?")
                selectionArgs.add(fileName)
                uri = Video.Media.EXTERNAL_CONTENT_URI
                columnId = Video.Media._ID
            }

            MimeType.isAudio(mimeType) -> {
                if (isRelativePathAvailable()) {
                    sqlQuery.append("${Audio.Media.RELATIVE_PATH} LIKE ? AND ")
                    selectionArgs.add(createRelativePath(AndroidEnvironment.DIRECTORY_MUSIC, "$albumName/%"))
                }
                sqlQuery.append("${Audio.Media.DISPLAY_NAME} = ?")
                selectionArgs.add(fileName)
                uri = Audio.Media.EXTERNAL_CONTENT_URI
                columnId = Audio.Media._ID
            }

            MimeType.isDocument(mimeType) -> {
                if (isRelativePathAvailable()) {
                    sqlQuery.append("${MediaFiles.FileColumns.RELATIVE_PATH} LIKE ? AND ")
                    selectionArgs.add(createRelativePath(AndroidEnvironment.DIRECTORY_DOCUMENTS, "$albumName/%"))
                }
                sqlQuery.append("${MediaFiles.FileColumns.DISPLAY_NAME} = ?")
                selectionArgs.add(fileName)
                uri = MediaFiles.getContentUri("external")
                columnId = MediaFiles.FileColumns._ID
            }

            else -> {
                uri = null
                columnId = null
            }
        }

        val mediaIds = mutableListOf<Long>()
        // uri and columnId are set together in the when above, so a non-null uri means columnId is
        // set as well.
        if (uri != null) {
            val query =
                contentResolver.query(uri, arrayOf(columnId!!), sqlQuery.toString(), selectionArgs.toTypedArray(), null)

            query?.use { cursor ->
                val columnIndex = cursor.getColumnIndexOrThrow(columnId)
                while (cursor.moveToNext()) {
                    mediaIds.add(cursor.getLong(columnIndex))
                }
            }
        }
        return mediaIds
    }

    /**
     * True when at least one (ID, MIME type) pair still has a row; an empty list gives false.
     */
    fun exist(context: Context, mediaIds: List<Pair<Long, String>>): Boolean {
        return mediaIds.any { exist(context, it.first, it.second) }
    }

    /**
     * Checks one row through its ID URI. An unrecognized MIME type returns false before
     * getMediaIdColumn could throw.
     */
    fun exist(context: Context, mediaId: Long, mimeType: String): Boolean {
        val baseUri = getExternalContentUri(mimeType) ?: return false
        val uri = Uri.withAppendedPath(baseUri, mediaId.toString())
        val projection = getMediaIdColumn(mimeType)

        context.contentResolver.query(uri, arrayOf(projection), null, null, null)?.use {
            return it.count > 0
        }
        return false
    }

    /**
     * Matches the display name across the whole collection for the type, in any folder; the null
     * projection fetches all columns only to count rows.
     */
    fun exist(context: Context, fileName: String, mimeType: String): Boolean {
        val baseUri = getExternalContentUri(mimeType) ?: return false
        val selection = "${getDisplayNameColumn(mimeType)} = ?"
        val selectionArgs = arrayOf(fileName)

        context.contentResolver.query(baseUri, null, selection, selectionArgs, null)?.use {
            return it.count > 0
        }
        return false
    }

    /**
     * Deletes every row of the type whose relative path starts with <public dir>/<albumName>/, so
     * subfolders go too: "Pictures/Chat/%" also matches "Pictures/Chat/Old/". It returns true only
     * if at least one row was deleted, so an empty album or a thrown exception gives false.
     * Without RELATIVE_PATH nothing is deleted.
     */
    fun clearAlbum(
        context: Context,
        albumName: String,
        mimeType: String
    ): Boolean {
        val contentResolver = context.contentResolver
        val uri = getExternalContentUri(mimeType) ?: return false

        return if (isRelativePathAvailable()) {
            val selection = "${MediaColumns.RELATIVE_PATH} LIKE ?"
            val selectionArgs = arrayOf(createRelativePath(getDirectoryForMimeType(mimeType), "$albumName/%"))

            try {
                val deleteRows = contentResolver.delete(uri, selection, selectionArgs)
                deleteRows > 0
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "Failed to delete album with name: $albumName.",
                    e
                )
                false
            }
        } else {
            Log.w(
                TAG,
                "clearAlbum not fully supported on Android 8-9 for album: $albumName"
            )
            false
        }
    }

    /**
     * Deletes one row by ID; failures are logged and not reported to the caller.
     */
    fun delete(context: Context, mediaId: Long, mimeType: String) {
        val contentResolver = context.contentResolver
        val mediaUri = getMediaUri(mediaId, mimeType)

        try {
            contentResolver.delete(mediaUri, null, null)
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Failed to delete file with mediaId: $mediaId and mime type: $mimeType.",
                e
            )
        }
    }

    /**
     * Collection URI per MIME type, or null when no check matches; documents use the whole
     * external Files collection.
     */
    private fun getExternalContentUri(mimeType: String): Uri? = when {
        MimeType.isImage(mimeType) -> Images.Media.EXTERNAL_CONTENT_URI
        MimeType.isVideo(mimeType) -> Video.Media.EXTERNAL_CONTENT_URI
        MimeType.isAudio(mimeType) -> Audio.Media.EXTERNAL_CONTENT_URI
        MimeType.isDocument(mimeType) -> MediaFiles.getContentUri("external")
        else -> null
    }

    /**
     * Album-scoped existence check through getMediaIds; createUniqueDisplayName relies on this
     * overload.
     */
    fun exist(
        context: Context,
        fileName: String?,
        mimeType: String?,
        albumName: String?
    ): Boolean {
        return getMediaIds(context, fileName, mimeType, albumName).isNotEmpty()
    }

    /**
     * Joins the parts with the platform separator, "/" on Android, so ("Pictures", "Chat") gives
     * "Pictures/Chat". Null parts become the text "null" through string templates.
     */
    fun createRelativePath(directory: String?, subDirectory: String?): String {
        return "$directory${File.separator}${subDirectory}"
    }

    /**
     * Waits for the media scanner's completion callback so that the caller's next MediaStore query
     * sees the new file. await has no timeout, so the calling thread stays blocked until the
     * callback runs. An interrupt ends the wait early, restores the interrupt flag and returns,
     * and the lookup that follows may then find no row.
     */
    private fun scanFileSynchronously(context: Context, filePath: String, mimeType: String) {
        val latch = CountDownLatch(1)
        MediaScannerConnection.scanFile(
            context,
            arrayOf(filePath),
            arrayOf(mimeType)
        ) { path, uri ->
            Log.d(TAG, "Media scan completed: $path -> $uri")
            latch.countDown()
        }

        try {
            latch.await()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            Log.e(TAG, "Media scan interrupted: $filePath", e)
        }
    }
}
