/*
 * Groups a profile picture's thumbnail, full image and MIME type as mutable strings.
 */
package de.belvezo.messenger.api.model

data class ProfilePicture(var thumb: String, var image: String, var mimeType: String)
