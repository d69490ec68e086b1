/*
 * Binds each chat in a list row: profile picture or a type-based placeholder, public and
 * subscription markers, the contact state, a preview of the last message, its relative time and an
 * unread badge. The preview is assembled in a TextBuilder from an optional delivery-state icon, a
 * media icon and text. After that, typing text and the unread count decide the preview's colour
 * and style. The ViewHolder looks up the row views once, sizes the profile image, and sends
 * clicks, profile-image clicks and long clicks to the ContactAdapterListener with the row's layout
 * position.
 */
package de.belvezo.messenger.chat.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.contact.ContactAdapterListener
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.service.domain.StateMode
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.ComponentUtil
import de.belvezo.messenger.util.DateUtil
import de.belvezo.messenger.util.MediaFileUtil
import de.belvezo.messenger.util.MessageStateUtil
import de.belvezo.messenger.util.TextBuilder
import de.belvezo.messenger.util.list.ListAdapter

import java.util.Objects

class ChatAdapter(context: Context?, private val contactAdapterListener: ContactAdapterListener) : ListAdapter<ChatAdapter.ViewHolder, Chat>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_chat, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // If no chat is found for the position, binding stops and the row keeps whatever it showed
        // before.
        val chat = getItem(position) ?: return
        val picture = chat.profilePicture
        // The thumbnail is used only when the chat has a picture with a thumb and a bitmap can be
        // made from it. Otherwise the placeholder below is used.
        val thumb = if (picture != null && picture.hasThumb()) BitmapUtil.createBitmap(context, picture.thumb) else null
        if (thumb != null) {
            viewHolder.profileImage.setImageBitmap(BitmapUtil.createCircleBitmap(thumb))
        } else {
            // Without a readable thumbnail the placeholder depends on the chat type, so a chat with a null
            // type crashes binding here.
            val placeholder = when (chat.type ?: throw NullPointerException("Chat type is null.")) {
                Type.CHAT -> R.drawable.user
                Type.GROUP -> R.drawable.group
                Type.BOT -> R.drawable.bot
            }
            viewHolder.profileImage.setImageBitmap(BitmapUtil.createCircleBitmap(BitmapUtil.createBitmap(context, placeholder)))
        }

        // Rows are recycled, so each flag sets visibility in both branches. Without this, a row
        // could keep the marker of the chat it showed before.
        if (chat.isPublicly) {
            viewHolder.subImageLayout.visibility = View.VISIBLE
            viewHolder.subImageView.setImageResource(R.drawable.earth)
        } else {
            viewHolder.subImageLayout.visibility = View.GONE
            viewHolder.subImageView.setImageDrawable(null)
        }
        if (chat.isSubscription) {
            viewHolder.supportImageLayout.visibility = View.VISIBLE
            // This runs on every bind of a subscription chat, so it repeats whenever the row is
            // rebound or scrolled back into view.
            ComponentUtil.rotateOnce(viewHolder.profileImage)
        } else {
            viewHolder.supportImageLayout.visibility = View.GONE
        }

        viewHolder.chatNameText.text = chat.name
        val state = chat.state
        // The state line is shown only for non-group chats that have a state. It stays hidden when
        // the mode is NO_FRIENDS or the name is null or empty.
        if (!chat.isGroup && state != null) {
            val name = state.name
            viewHolder.stateText.text = name
            viewHolder.stateText.visibility = if (state.mode == StateMode.NO_FRIENDS || name.isNullOrEmpty()) View.GONE else View.VISIBLE
            viewHolder.stateText.isSelected = true
        } else {
            viewHolder.stateText.text = null
            viewHolder.stateText.visibility = View.GONE
        }

        val unreadMessages = chat.numberOfUnreadMessages
        // Turquoise marks unread or typing activity and gray marks the idle look. Both colours are
        // read once here and reused below.
        val turquoise = context.getColor(R.color.turquoise)
        val gray = context.getColor(R.color.gray_dark)

        val builder = TextBuilder(context)
        val lastMessage = chat.lastMessage
        if (lastMessage != null) {
            // Messages sent by the user start with their delivery-state icon in gray, followed by
            // a space.
            if (lastMessage.isFromMe) {
                builder.appendIcon(MessageStateUtil.getImage(context, lastMessage.state), gray)
                builder.appendText(" ")
            }

            if (lastMessage.hasMedia()) {
                val fileName = MediaFileUtil.getFileName(context, lastMessage.getUri(), lastMessage.getMediaId(), lastMessage.getMimeType())
                // The returned map may hold an "image" drawable id, a "text" entry, both, or
                // neither. Each key is checked separately below.
                val imageAndComment = MimeType.getImageAndComment(lastMessage.mimeType, fileName, lastMessage.text)
                if (imageAndComment.containsKey("image")) {
                    val image = imageAndComment["image"] as Int
                    // A GIF icon is 22dp and any other media icon is 18dp. The icon is tinted
                    // turquoise once there is at least one unread message.
                    val size = if (MimeType.isGif(lastMessage.mimeType)) Environment.calculateDpToPixel(context, 22F) else Environment.calculateDpToPixel(context, 18F)
                    val color = if (unreadMessages >= 1) turquoise else gray
                    builder.appendIcon(image, size, color)
                }
                if (imageAndComment.containsKey("text")) {
                    // A space goes between icon and text only when both are present. For example,
                    // a photo with a comment gives icon, space, comment, while a photo alone gives
                    // just the icon.
                    if (imageAndComment.containsKey("image")) {
                        builder.appendText(" ")
                    }
                    builder.appendText(Objects.requireNonNull(imageAndComment["text"]) as String)
                }
            } else {
                lastMessage.text?.let {
                    builder.appendText(it)
                }
            }
        }
        builder.appendText("")

        // The built preview is used only when a last message exists. Without one, the preview is
        // hidden and the date falls back to lastActivity, or to created when lastActivity is null.
        if (lastMessage != null) {
            viewHolder.lastMessageText.text = builder.build()

            viewHolder.lastMessageDateText.text = DateUtil.relativeTime(lastMessage.timestamp)
            viewHolder.lastMessageText.visibility = View.VISIBLE
        } else {
            viewHolder.lastMessageText.visibility = View.GONE
            val activity = chat.lastActivity ?: chat.created
            viewHolder.lastMessageDateText.text = DateUtil.relativeTime(activity)
        }

        val typingText = chat.typingText
        // Typing text replaces the preview text set above, so this must come after it. Visibility
        // is left as set above.
        if (typingText != null) {
            viewHolder.lastMessageText.text = typingText
        }

        if (unreadMessages > 0) {
            viewHolder.badgeLayout.visibility = View.VISIBLE
            viewHolder.badgeText.text = unreadMessages.toString()
            viewHolder.lastMessageDateText.setTextColor(turquoise)
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does
            // not shift when the count drops to zero.
            viewHolder.badgeLayout.visibility = View.INVISIBLE
            viewHolder.badgeText.text = null
            viewHolder.lastMessageDateText.setTextColor(gray)
        }

        // The three looks are: no typing and no unread gives gray normal text, typing gives
        // turquoise bold italic, and unread without typing gives turquoise bold.
        if (typingText == null && unreadMessages <= 0) {
            viewHolder.lastMessageText.setTextColor(gray)
            viewHolder.lastMessageText.setTypeface(null, Typeface.NORMAL)
        } else {
            viewHolder.lastMessageText.setTextColor(turquoise)
            viewHolder.lastMessageText.setTypeface(null, if (typingText != null) Typeface.BOLD_ITALIC else Typeface.BOLD)
        }
    }

    /**
     * This is an inner class, so it uses the adapter's context and contactAdapterListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val profileImage: ImageView
        val subImageLayout: FrameLayout
        val subImageView: ImageView
        val supportImageLayout: ImageView
        val chatNameText: TextView
        val stateText: TextView
        val lastMessageText: TextView
        val lastMessageDateText: TextView
        val badgeLayout: FrameLayout
        val badgeText: TextView

        init {
            profileImage = itemView.findViewById(R.id.profileImage)
            val params = profileImage.layoutParams
            // The layout's size is overridden with a 60dp square computed in pixels for the
            // current density.
            params.height = Environment.calculateDpToPixel(context, 60F)
            params.width = params.height
            profileImage.layoutParams = params
            // The profile image gets its own listener, so onClick can tell it apart from a click
            // on the rest of the row.
            profileImage.setOnClickListener(this)

            subImageLayout = itemView.findViewById(R.id.subImageLayout)
            subImageView = itemView.findViewById(R.id.state_image_view)
            supportImageLayout = itemView.findViewById(R.id.supportImageLayout)
            chatNameText = itemView.findViewById(R.id.chatNameText)
            stateText = itemView.findViewById(R.id.stateText)
            lastMessageText = itemView.findViewById(R.id.lastMessageText)
            lastMessageText.visibility = View.VISIBLE

            lastMessageDateText = itemView.findViewById(R.id.lastMessageDateText)

            badgeLayout = itemView.findViewById(R.id.badge_layout)
            badgeText = itemView.findViewById(R.id.badge_text)

            itemView.setOnClickListener(this)
            // Returning true consumes the long press, so the row's click is not also triggered.
            itemView.setOnLongClickListener {
                contactAdapterListener.onLongClick(it, layoutPosition)
                true
            }
        }

        override fun onClick(v: View) {
            // The clicked view is compared with the profile image to choose between the listener's
            // two callbacks. Both pass layoutPosition.
            if (v == profileImage) {
                contactAdapterListener.onClickProfileImage(v, layoutPosition)
            } else {
                contactAdapterListener.onClick(v, layoutPosition)
            }
        }
    }
}
