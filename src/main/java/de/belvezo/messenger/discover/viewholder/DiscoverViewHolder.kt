/*
 * Shows a discover entry's name and picture, and opens a chat or info screen when it is tapped.
 * bind first sets a default icon based on the type. It then uses the card's stored profile
 * picture, or, if there is none, starts a background thumbnail download. The result is posted back
 * on the main thread, cached on the card, and shown only if this holder still shows that card. On
 * click, createChat reuses a stored Chat for the entry's jid or builds one from the card's fields.
 */
package de.belvezo.messenger.discover.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vanniktech.emoji.EmojiTextView
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.discover.Card
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.xmpp.util.JidUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiscoverViewHolder(val context: Context, itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository

    val imageView: ImageView = itemView.findViewById(R.id.image_view)

    val nameTextView: EmojiTextView = itemView.findViewById(R.id.name_text_view)

    /**
     * Tracks the card bound last, so a download that finishes after the holder is recycled for
     * another card does not replace that card's picture.
     */
    private var boundCard: Card.Discover? = null

    fun bind(discover: Card.Discover) {
        boundCard = discover
        nameTextView.text = discover.name

        // Groups get the group drawable, while both CHAT and BOT get the bot drawable.
        imageView.setImageBitmap(
            BitmapUtil.createBitmap(
                context,
                if (discover.type == Type.GROUP) R.drawable.group else R.drawable.bot
            )
        )

        val profilePicture = discover.profilePicture
        if (profilePicture != null) {
            // Starts from the thumb, and decoded picture data replaces it when present. If the
            // picture has neither, bitmap stays null and the default icon is cleared.
            var bitmap = profilePicture.thumb?.let { thumb ->
                BitmapUtil.createBitmap(context, thumb)
            }

            if (profilePicture.hasPictureData()) {
                bitmap = BitmapUtil.createBitmap(profilePicture.pictureData.thumb)
            }

            imageView.setImageBitmap(bitmap)
        } else {
            downloadProfilePicture(discover.id) { image ->
                if (image.isNotEmpty()) {
                    discover.profilePicture =
                        ProfilePicture("${discover.id}.jpg", image)
                    // Uses reference equality rather than data-class equality, so only the same
                    // card instance updates the image.
                    if (boundCard === discover) {
                        imageView.setImageBitmap(BitmapUtil.createBitmap(image))
                    }
                }
            }
        }

        itemView.setOnClickListener {
            val chat = createChat(discover)
            // Bots open directly even when they are not stored. Any other entry without a stored
            // chat opens the info screen with the card's extra data.
            if (chatRepository.exist(chat.jid) || chat.type == Type.BOT) {
                ActivityManager.openChatActivity(context, chat)
            } else {
                ActivityManager.openInfoActivity(context, chat, discover.data)
            }
        }
    }

    private fun downloadProfilePicture(id: String, callback: (picture: ByteArray) -> Unit) {
        // Without a connection nothing is launched, and the callback never runs.
        if (NetworkManager.isConnected()) {
            CoroutineManager.launchSuspend {
                val image = ProfilePictureManager.downloadThumb(id)
                withContext(Dispatchers.Main) {
                    callback(image)
                }
            }
        }
    }

    private fun createChat(discoverCard: Card.Discover): Chat {
        // Chats and bots share the plain jid form, while groups use the group jid form.
        val jid = when (discoverCard.type) {
            Type.CHAT, Type.BOT -> JidUtil.createJid(discoverCard.id)
            Type.GROUP -> JidUtil.createGroupJid(discoverCard.id)
        }

        var chat = chatRepository.get(jid)

        if (chat == null) {
            chat = Chat()
            chat.jid = jid
            chat.name = discoverCard.name
            chat.descriptionText = discoverCard.description
            chat.isPublicly = discoverCard.publicly
            chat.isReadOnly = discoverCard.readOnly
            chat.profilePicture = discoverCard.profilePicture
            chat.type = discoverCard.type
        }

        return chat
    }
}
