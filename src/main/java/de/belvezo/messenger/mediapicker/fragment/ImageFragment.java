/*
 * Media-picker category page for images that keeps all of CategoryFragment's behavior and only
 * reports MediaType.IMAGE as its type.
 */
package de.belvezo.messenger.mediapicker.fragment;

import de.belvezo.messenger.mediapicker.model.MediaType;

public class ImageFragment extends CategoryFragment {

    public ImageFragment(SendListener listener) {
        super(listener);
    }

    @Override
    public MediaType getType() {
        return MediaType.IMAGE;
    }

}
