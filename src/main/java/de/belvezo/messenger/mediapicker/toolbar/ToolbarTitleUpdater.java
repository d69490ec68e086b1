/*
 * Contract for building a subtitle string and pushing it to the toolbar.
 */
package de.belvezo.messenger.mediapicker.toolbar;

public interface ToolbarTitleUpdater {

    String createSubtitle();

    void updateSubtitle();

}
