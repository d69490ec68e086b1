/*
 * Describes a notification with a plain or localized title and body, a sender, a recipient list, a
 * string data map and type labels; any field may be left null.
 */
package de.belvezo.messenger.api.model

data class Notification(
    val title: String? = null,
    val body: String? = null,
    val titleLocalization: Localization? = null,
    val bodyLocalization: Localization? = null,

    val from: String? = null,
    val to: List<String>? = null,
    val data: Map<String, String>? = null,

    val type: String? = null,
    val chatType: String? = null
) {

    data class Localization(val key: String? = null, val args: List<String>? = null)
}
