/*
 * Defines the kinds of entry in a discover list as a sealed hierarchy, so a when over Item can be
 * checked exhaustively. The cases are Discover with its profile fields, the stateless Skeleton
 * singleton, and Ad.
 */
package de.belvezo.messenger.discover

import com.google.android.gms.ads.nativead.NativeAd
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.Type
import java.io.Serializable

sealed class Item {

    data class Discover(
        val id: String,
        var name: String,
        val description: String?,
        val publicly: Boolean,
        val readOnly: Boolean,
        var profilePicture: ProfilePicture?,
        var type: Type,
        var data: Map<String, Serializable>?
    ) : Item()

    object Skeleton : Item()

    data class Ad(
        var nativeAd: NativeAd?,
    ) : Item()
}
