/*
 * Base for discover list view holders that binds an item's avatar and badges and handles its
 * clicks. loadProfilePicture first shows a default image chosen by type. It then shows the item's
 * existing picture, or, when online, downloads a thumbnail in a coroutine and stores it back on
 * the item. The downloaded image is drawn only if the holder is still bound to the same id. A
 * click turns the item into a Chat, either the stored one for its jid or one built from the item's
 * fields, and opens a chat, info or tab-layout screen depending on type and state.
 */
package de.belvezo.messenger.discover.viewholder

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.JidUtil
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class AbstractDiscoverViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    // Id of the item whose picture this holder currently shows.
    private var boundDiscoverId: String? = null

    /**
     * Handles profile picture loading for a discover item.
     * Shows default drawable based on type, then loads actual picture if available.
     */
    protected fun loadProfilePicture(
        discover: Item.Discover,
        imageView: ImageView
    ) {
        // Recorded before any download starts, so a late result for a recycled holder can be
        // recognized and not drawn over a different item.
        boundDiscoverId = discover.id
        // GROUP and BOT have their own drawables; every other type, such as CHAT, falls back to
        // the user drawable.
        val defaultDrawable = when (discover.type) {
            Type.GROUP -> R.drawable.group
            Type.BOT -> R.drawable.bot
            else -> R.drawable.user
        }

        // A ShapeableImageView takes the resource directly; other image views get a bitmap built
        // from the drawable.
        if (imageView is ShapeableImageView) {
            imageView.setImageResource(defaultDrawable)
        } else {
            imageView.setImageBitmap(BitmapUtil.createBitmap(context, defaultDrawable))
        }

        // Any non-null profilePicture counts as found, even if it yields no bitmap, so no download
        // is started and the default stays.
        val isProfilePictureFound = discover.profilePicture?.let {
            setProfilePictureFromExisting(it, imageView)
            true
        } ?: false

        if (!isProfilePictureFound) {
            // The callback stores the downloaded picture on the item, so a later bind of the same
            // item takes the existing-picture path instead of downloading again.
            downloadAndSetProfilePicture(discover.id, imageView) {
                discover.profilePicture = it
            }
        }
    }

    private fun setProfilePictureFromExisting(
        profilePicture: ProfilePicture,
        profilePictureView: ImageView
    ) {
        // The thumb field is read first and picture data second, so when both exist the
        // picture-data bitmap is shown; if neither yields one, the default stays.
        var bitmap: Bitmap? = null
        profilePicture.thumb?.let {
            // Casts context to Activity, so this path requires the holder to be built with an
            // Activity context.
            bitmap = BitmapUtil.createBitmap(context as Activity, it)
        }
        if (profilePicture.hasPictureData()) {
            bitmap = BitmapUtil.createBitmap(profilePicture.pictureData.thumb)
        }
        bitmap?.let {
            profilePictureView.setImageBitmap(it)
        }
    }

    private fun downloadAndSetProfilePicture(
        contactId: String,
        profilePictureView: ImageView,
        onProfilePictureCreated: (ProfilePicture) -> Unit
    ) {
        // When offline nothing is attempted and the default drawable remains.
        if (NetworkManager.isConnected()) {
            CoroutineManager.launchSuspend {
                try {
                    val pictureData = ProfilePictureManager.downloadThumb(
                        contactId
                    )
                    withContext(Dispatchers.Main) {
                        // An empty download leaves the view unchanged and skips the callback.
                        if (pictureData.isNotEmpty()) {
                            val profilePicture = ProfilePicture(
                                "$contactId.jpg",
                                pictureData
                            )
                            // If the holder was rebound to another item meanwhile, the image is
                            // skipped, but the item is still updated through the callback below.
                            if (boundDiscoverId == contactId) {
                                profilePictureView.setImageBitmap(BitmapUtil.createBitmap(pictureData))
                            }
                            onProfilePictureCreated(profilePicture)
                        }
                    }
                } catch (e: Exception) {
                    // Download failed, keep showing default drawable
                }
            }
        }
    }

    /**
     * Handles click event for a discover item.
     * Opens the appropriate screen based on the item type.
     */
    protected fun handleDiscoverItemClick(
        discover: Item.Discover,
        data: Map<String, Serializable>? = null
    ) {
        val item = createChat(discover)
        val chatRepository = ServiceManager.getInstance().chatRepository
        val accountRepository = ServiceManager.getInstance().accountRepository

        when (discover.type) {
            Type.GROUP -> {
                // A group already in the chat repository opens its chat; an unknown group opens
                // the info screen with the optional extra data.
                val isExistingGroup = chatRepository.exist(item.jid)
                if (isExistingGroup) {
                    ActivityManager.openChatActivity(context, item)
                } else {
                    ActivityManager.openInfoActivity(context, item, data)
                }
            }

            Type.BOT -> ActivityManager.openChatActivity(context, item)
            Type.CHAT -> openUserContactChat(item, accountRepository)
        }
    }

    private fun openUserContactChat(item: Chat, accountRepository: AccountRepository) {
        val ownJid = accountRepository.jid
        // A null account jid is never treated as the user's own contact.
        val haveContactYourself = ownJid != null && ownJid == item.jid

        if (haveContactYourself) {
            // Tapping one's own contact opens the tab layout activity at index 3 instead of a
            // chat; context must be an Activity here.
            ActivityManager.openTabLayoutActivity(context as Activity, 3)
        } else {
            ActivityManager.openChatActivity(context, item)
        }
    }

    /**
     * Shows "You" badge if this item represents the current user.
     */
    protected fun showYouBadgeIfNeeded(discover: Item.Discover, youBadgeLayout: View) {
        val accountRepository = ServiceManager.getInstance().accountRepository
        val userIdentifier = accountRepository.phoneNumber
        // Matches the item id against the account phone number, not the jid.
        youBadgeLayout.visibility = if (discover.id == userIdentifier) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Shows heart badge if the item's data marks it as having a subscription.
     */
    protected fun showHeartBadgeIfNeeded(discover: Item.Discover, heartBadgeLayout: View) {
        // Only a Boolean true under "subscription" shows the badge; missing data, a missing key or
        // a non-Boolean value hides it.
        val isPaidMember =
            discover.data?.get("subscription") as? Boolean == true
        heartBadgeLayout.visibility = if (isPaidMember) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun createChat(discoverItem: Item.Discover): Chat {
        // Groups use the group jid form, while BOT and CHAT share the regular jid form.
        val jidString = when (discoverItem.type) {
            Type.GROUP -> JidUtil.createGroupJid(discoverItem.id)
            Type.BOT, Type.CHAT -> JidUtil.createJid(discoverItem.id)
        }

        val chatRepository = ServiceManager.getInstance().chatRepository
        var item = chatRepository.get(jidString)
        // Without a stored chat for this jid, a new Chat is filled from the discover item's
        // fields.
        if (item == null) {
            item = Chat().apply {
                jid = jidString
                name = discoverItem.name
                descriptionText = discoverItem.description
                isPublicly = discoverItem.publicly
                isReadOnly = discoverItem.readOnly
                profilePicture = discoverItem.profilePicture
                type = discoverItem.type
            }
        }
        return item
    }
}
