package de.belvezo.messenger.mediapicker

/**
 * Represents the keys used for passing intent extras within a media picker context.
 */
enum class IntentParamKey(val key: String) {
    // Title shown in the toolbar.
    TITLE("title"),

    // Subtitle shown in the toolbar.
    SUB_TITLE("subTitle"),

    // Maximum number of selectable items.
    MAX_SELECTION("maxSelection"),

    // Specifies the type of media to display, such as images or videos.
    MEDIA_TYPE("mediaType"),

    // Category related to the media.
    CATEGORY("category"),

    // Directory used for documents.
    DOCUMENTS_DIRECTORY("documentsDirectory"),

    // Mode of operation for the picker.
    MODE("mode"),

    // Flag for uncompressed media.
    UNCOMPRESSED("uncompressed"),

    // Result returned from the media picker.
    RESULT("result"),

    // Number of selected items.
    NUMBER_OF_SELECTED_ITEMS("numberOfSelectedItems"),

    // Flag indicating whether the media should be sent.
    SEND("send")
}
