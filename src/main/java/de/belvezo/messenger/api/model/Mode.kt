/*
 * Lists the online and offline modes, which Gson writes and reads under their lowercase names.
 */
package de.belvezo.messenger.api.model

import com.google.gson.annotations.SerializedName

enum class Mode(val text: String) {
    @SerializedName("online")
    ONLINE("online"),
    @SerializedName("offline")
    OFFLINE("offline")
}
