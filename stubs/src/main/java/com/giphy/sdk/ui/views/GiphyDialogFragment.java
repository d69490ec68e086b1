/*
 * Stand-in for the Giphy SDK's GiphyDialogFragment (com.giphy.sdk), which no registry here serves.
 * GIFs come only from Giphy's servers, which cannot be reached here, so this plain dialog lists the
 * GIF URLs that the setting giphy.gifs names (comma-separated, e.g. files of a local HTTP server);
 * without it, it offers none and says so. Picking one hands it to the listener as a Media whose
 * downsized and original images are that URL; on closing the listener is told it was dismissed.
 * Only the members the app calls; newInstance sits on Companion as the app calls it.
 */
package com.giphy.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;

public class GiphyDialogFragment extends DialogFragment {

    public interface GifSelectionListener {
        void onGifSelected(@NonNull Media media, @Nullable String searchTerm, @NonNull GPHContentType selectedContentType);

        void onDismissed(@NonNull GPHContentType selectedContentType);

        void didSearchTerm(@NonNull String term);
    }

    public static final Companion Companion = new Companion();

    private GifSelectionListener gifSelectionListener;

    public void setGifSelectionListener(GifSelectionListener gifSelectionListener) {
        this.gifSelectionListener = gifSelectionListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String setting = System.getProperty("giphy.gifs", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle("GIPHY");
        if (setting.isEmpty()) {
            return builder.setMessage("No GIFs can be fetched in this build.").setPositiveButton(android.R.string.ok, null).create();
        }
        String[] urls = setting.split(",");
        String[] names = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            names[i] = urls[i].substring(urls[i].lastIndexOf('/') + 1);
        }
        return builder.setItems(names, (dialog, which) -> {
            if (gifSelectionListener != null) {
                Image image = new Image(urls[which]);
                gifSelectionListener.onGifSelected(new Media(new Images(image, image)), null, GPHContentType.gif);
            }
        }).create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            gifSelectionListener.onDismissed(GPHContentType.gif);
        }
    }

    public static final class Companion {

        public GiphyDialogFragment newInstance(GPHSettings settings) {
            return new GiphyDialogFragment();
        }
    }
}
