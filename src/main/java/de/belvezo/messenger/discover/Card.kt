/*
 * Defines the sealed set of entries the discover list can hold: a Discover entry with a chat,
 * group or bot's details, an Ad wrapping an optional native ad, and a data-free Skeleton.
 */
package de.belvezo.messenger.discover

import com.google.android.gms.ads.nativead.NativeAd
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.Type
import java.io.Serializable

sealed class Card {

    data class Discover(

        val id: String,

        var name: String,

        val description: String?,

        val publicly: Boolean,

        val readOnly: Boolean,

        var profilePicture: ProfilePicture?,

        var type: Type,

        var data: Map<String, Serializable>?

    ) : Card()

    data class Ad(

        var nativeAd: NativeAd?

    ) : Card()

    object Skeleton : Card()
}
