/*
 * Stand-in for the Giphy SDK's GiphyDialogFragment (com.giphy.sdk), which no registry here serves.
 * GIFs come only from Giphy's servers, which cannot be reached here, so this plain dialog offers
 * no GIFs: it says so, and on closing tells the listener it was dismissed. Only the members the
 * app calls; newInstance sits on Companion as the app calls it.
 */
package com.giphy.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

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
        return new AlertDialog.Builder(requireContext())
                .setTitle("GIPHY")
                .setMessage("No GIFs can be fetched in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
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
