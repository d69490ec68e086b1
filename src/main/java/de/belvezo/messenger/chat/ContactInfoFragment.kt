package de.belvezo.messenger.chat

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import de.belvezo.messenger.chat.receiver.SubscriptionUpdateReceiver
import de.belvezo.messenger.databinding.FragmentContactInfoBinding
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Chat
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Shows the chat of the "chat" argument: name, nickname, phone number, state, last online and the
 * public and supporter chips. Nickname and last online are asked from the server; a row whose
 * value is unknown is hidden.
 */
class ContactInfoFragment : Fragment() {

    var chat: Chat? = null
        private set

    val jid: String?
        get() = chat?.jid

    private var subscriptionUpdateReceiver: SubscriptionUpdateReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentContactInfoBinding.inflate(inflater, container, false)
        val chat = requireArguments().getSerializable("chat") as Chat
        this.chat = chat
        val name = JidUtil.createName(chat.jid)

        binding.publicChip.visibility = if (chat.isPublicly) View.VISIBLE else View.GONE
        binding.supporterChip.visibility = if (chat.isSubscription) View.VISIBLE else View.GONE
        binding.nameTextView.text = chat.name
        binding.phoneNumberTextView.text = name
        binding.stateTextView.text = chat.state?.name

        subscriptionUpdateReceiver = SubscriptionUpdateReceiver(this, binding.supporterChip)
        BroadcastManager.registerReceiver(requireContext(), subscriptionUpdateReceiver, IntentFilter(BroadcastManager.UPDATE_CHAT_SUBSCRIPTION_ACTION))

        (binding.nicknameTextView.parent as View).visibility = View.GONE
        binding.lastOnlineLayout.visibility = View.GONE
        val context = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            val nickname = withContext(Dispatchers.IO) {
                try {
                    ServiceManager.getInstance().userService.findUsers(listOf(name!!)).execute().body()?.firstOrNull()?.nickname
                } catch (e: Exception) {
                    Timber.e(e, "Failed to find user: %s.", name)
                    null
                }
            }
            val lastOnline = withContext(Dispatchers.IO) { ChatManager.lastOnline(context, null, chat.jid) }
            binding.nicknameTextView.text = nickname
            (binding.nicknameTextView.parent as View).visibility = if (nickname.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.lastOnlineTextView.text = lastOnline
            binding.lastOnlineLayout.visibility = if (lastOnline == null) View.GONE else View.VISIBLE
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BroadcastManager.unregisterReceiver(requireContext(), subscriptionUpdateReceiver)
    }
}
