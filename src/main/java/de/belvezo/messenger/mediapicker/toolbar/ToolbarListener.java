/*
 * Callback contract that lets pickers set a toolbar subtitle and read the selection limit.
 */
package de.belvezo.messenger.mediapicker.toolbar;

public interface ToolbarListener {

    void setSubtitle(String subtitle);

    int getMaxSelection();

}
