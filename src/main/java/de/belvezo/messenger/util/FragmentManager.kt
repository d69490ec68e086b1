/*
 * Places a new chat-bar, record-bar or speech-to-text-bar fragment into a container view and
 * returns it, always through openFragment. The object has the same name as androidx's
 * FragmentManager, so the parameters spell out the full androidx type.
 */
package de.belvezo.messenger.util

import androidx.fragment.app.Fragment

import de.belvezo.messenger.chat.bar.ChatBarFragment
import de.belvezo.messenger.chat.bar.RecordBarFragment
import de.belvezo.messenger.chat.bar.SpeechToTextBarFragment

import kotlin.jvm.JvmStatic

object FragmentManager {
	@JvmStatic
	fun openChatBarFragment(fragmentManager: androidx.fragment.app.FragmentManager, container: Int): ChatBarFragment =
		openFragment(fragmentManager, container, ChatBarFragment())

	fun openRecordBarFragment(fragmentManager: androidx.fragment.app.FragmentManager, container: Int): RecordBarFragment =
		openFragment(fragmentManager, container, RecordBarFragment())

	fun openSpeechToTextBarFragment(fragmentManager: androidx.fragment.app.FragmentManager, container: Int): SpeechToTextBarFragment =
		openFragment(fragmentManager, container, SpeechToTextBarFragment())

	/**
	 * replace removes whatever fragment the container held. commit only schedules the transaction,
	 * so the returned fragment's view may not exist yet.
	 */
	@JvmStatic
	fun <F : Fragment> openFragment(fragmentManager: androidx.fragment.app.FragmentManager, container: Int, fragment: F): F {
		fragmentManager.beginTransaction().replace(container, fragment).commit()
		return fragment
	}
}
