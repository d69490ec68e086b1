/*
 * Handles a GIF chosen in the Giphy dialog by downloading it into a local cache file while a
 * progress dialog is shown. The download service runs the transfer under a coroutine id kept in a
 * field, which the dialog's cancel action uses to stop it. A GifDownloadListener built with the
 * local file's URL, the chat listener and the dialog is handed to the service. Dismissal and
 * search callbacks are ignored.
 */
package de.belvezo.messenger.chat.listener;

import android.content.Context;
import android.net.Uri;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.bar.ChatListener;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.service.DownloadService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.DialogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import kotlin.Pair;

import timber.log.Timber;

public class GifSelectionListener implements GiphyDialogFragment.GifSelectionListener {
    private static final String TAG = GifSelectionListener.class.getSimpleName();

    private final Context context;
    private final ChatListener chatListener;
    private final DownloadService downloadService;
    private final FileSystemService fileSystemService;
    /**
     * Holds the id of the latest download; it stays null until the first download starts, and a
     * cancel pressed before then does nothing.
     */
    private String downloadCoroutineId;

    public GifSelectionListener(Context context, ChatListener chatListener) {
        downloadService = ServiceManager.getInstance().getDownloadService();
        fileSystemService = ServiceManager.getInstance().getFileSystemService();

        this.context = context;
        this.chatListener = chatListener;
    }

    @Override
    public void onGifSelected(@NonNull Media media, @Nullable String s, @NonNull GPHContentType gphContentType) {
        Images images = media.getImages();
        // The downsized rendition is preferred and the original used as fallback; with neither
        // present, the selection is silently ignored.
        Image image = images.getDownsized();
        if (image == null) {
            image = images.getOriginal();
        }

        if (image != null) {
            String remoteUrl = image.getGifUrl();
            // The dialog opens before the download begins, so its cancel action checks whether an
            // id has been assigned yet.
            Pair<AlertDialog, ProgressBar> progressBarPair = DialogUtil.openHorizontalProgressDialog(context, null, context.getString(R.string.prepare_gif), view -> {
                if (downloadCoroutineId != null) {
                    CoroutineManager.INSTANCE.cancel(downloadCoroutineId);
                }
            });

            try {
                URL url = new URL(remoteUrl);
                // The cache file name is the URL's last path segment, so a URL ending in
                // "/giphy.gif" gives "giphy.gif".
                String filename = Uri.parse(url.toString()).getLastPathSegment();
                File localFile = fileSystemService.createCacheFile(filename);

                GifDownloadListener gifDownloadListener = new GifDownloadListener(localFile.toURI().toURL(), chatListener, progressBarPair);
                downloadCoroutineId = downloadService.download(url, localFile, gifDownloadListener);
            } catch (MalformedURLException e) {
                Timber.tag(TAG).e("Failed to create url: %s.", remoteUrl);
            }
        }
    }

    @Override
    public void onDismissed(@NonNull GPHContentType gphContentType) {
        /* Nothing to do */
    }

    @Override
    public void didSearchTerm(@NonNull String s) {
        /* Nothing to do */
    }
}
