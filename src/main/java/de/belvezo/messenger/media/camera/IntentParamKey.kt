/*
 * Holds intent extra names; CameraActivity reads directory and showPreview from the intent that
 * starts it.
 */
package de.belvezo.messenger.media.camera

object IntentParamKey {
    var fileParam = "file"
    var commentParam = "comment"
    var directory = "directory"
    var showPreview = "showPreview"
}
