/*
 * Lists the shapes a photo can be styled with before it is displayed.
 */
package de.belvezo.messenger.media.photo

enum class ImageStyle {
    DEFAULT, CIRCLE, ROUNDED_TOP_CORNERS, ROUNDED_CORNERS
}
