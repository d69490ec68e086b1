/*
 * Builds and shows the app's AlertDialogs from one place: confirm, OK, progress, item-list,
 * switch-confirm and add-contact dialogs, plus launchers for two custom dialog classes. Overloads
 * that take string resource ids resolve them through the context and pass the text on to a
 * String-based overload, which creates and shows the dialog. Most builders use the
 * R.style.AlertDialog theme. Each public method shows its dialog before returning, and the
 * progress variants return the dialog and its views so the caller can update it and later dismiss
 * it. Results reach callers through DialogInterface listeners or the two nested callback
 * interfaces.
 */
package de.belvezo.messenger.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog.Builder
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import de.belvezo.messenger.R
import de.belvezo.messenger.dialog.NicknameDialog
import de.belvezo.messenger.dialog.SpeechDialog
import de.belvezo.messenger.profile.NicknameEditResultLauncher

import kotlin.Pair
import kotlin.Triple
import kotlin.jvm.JvmStatic

import timber.log.Timber

object DialogUtil {
	/**
	 * Tag under which Timber logs a failed contact save.
	 */
	private val TAG = DialogUtil::class.java.simpleName
	/**
	 * Default OK action, used when no listener is given; the safe call allows a null dialog
	 * interface in the click callback.
	 */
	private val dismissListener = DialogInterface.OnClickListener { di, _ -> di?.dismiss() }

	/**
	 * Shows no title and uses the standard OK text for the positive button.
	 */
	@JvmStatic
	fun openConfirmDialog(context: Context, message: CharSequence?, negativeButtonTextId: Int, listener: DialogInterface.OnClickListener?) {
		openConfirmDialog(context, null, message, R.string.ok, negativeButtonTextId, listener)
	}

	fun openConfirmDialog(context: Context, @StringRes title: Int, @StringRes message: Int, positiveButtonTextId: Int, negativeButtonTextId: Int, listener: DialogInterface.OnClickListener?) {
		val resources = context.resources
		openConfirmDialog(context, resources.getString(title), resources.getString(message), positiveButtonTextId, negativeButtonTextId, listener)
	}

	/**
	 * The same listener is registered for both buttons, so it has to tell them apart by its which
	 * argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	fun openConfirmDialog(context: Context, title: String?, message: CharSequence?, positiveButtonTextId: Int, negativeButtonTextId: Int, listener: DialogInterface.OnClickListener?) {
		val builder: AlertDialog.Builder = Builder(context, R.style.AlertDialog)
		builder.setTitle(title)
		builder.setMessage(message)
		builder.setPositiveButton(positiveButtonTextId, listener)
		builder.setNegativeButton(negativeButtonTextId, listener)
		val dialog = builder.create()
		dialog.show()
	}

	@JvmStatic
	fun openConfirmDialog(context: Context, @StringRes message: Int, positiveButtonTextId: Int, negativeButtonTextId: Int, listener: DialogInterface.OnClickListener?) {
		openConfirmDialog(context, null, context.resources.getString(message), positiveButtonTextId, negativeButtonTextId, listener)
	}

	/**
	 * Shows nothing when the context is an Activity that is finishing or destroyed, because adding
	 * a dialog window to such an activity can throw. The dialog is not cancelable, so the OK
	 * button is the only way to close it.
	 */
	private fun openOkDialog(context: Context, title: String?, message: String?, okTitle: Int, okListener: DialogInterface.OnClickListener?) {
		if (context is Activity) {
			if (context.isFinishing || context.isDestroyed) {
				return
			}
		}
		val builder: AlertDialog.Builder = Builder(context, R.style.AlertDialog)
		builder.setTitle(title)
		builder.setMessage(message)
		builder.setPositiveButton(context.getString(okTitle), okListener)
		builder.setCancelable(false)
		builder.create().show()
	}

	/**
	 * JvmOverloads also gives Java callers a two-argument form; when the listener is left out, OK
	 * just dismisses the dialog.
	 */
	@JvmOverloads
	fun openOkDialog(context: Context, message: String?, okListener: DialogInterface.OnClickListener? = dismissListener) {
		openOkDialog(context, null, message, R.string.ok, okListener)
	}

	/**
	 * Shows no title and uses the default dismissing listener.
	 */
	fun openOkDialog(context: Context, @StringRes messageId: Int) {
		openOkDialog(context, context.resources.getString(messageId))
	}

	@JvmStatic
	fun openOkDialog(context: Context, @StringRes titleId: Int, @StringRes messageId: Int, okTitle: Int, okListener: DialogInterface.OnClickListener?) {
		openOkDialog(context, context.getString(titleId), context.getString(messageId), okTitle, okListener)
	}

	@JvmStatic
	fun openCircularProgressDialog(context: Context, @StringRes titleId: Int, @StringRes messageId: Int): Pair<AlertDialog, TextView> {
		return openCircularProgressDialog(context, context.getString(titleId), context.getString(messageId))
	}

	/**
	 * Returns the dialog together with its message view, so the caller can change the text while
	 * the work runs.
	 */
	@JvmStatic
	fun openCircularProgressDialog(context: Context, title: String?, message: String?): Pair<AlertDialog, TextView> {
		val triple = openProgressDialog(context, title, message)
		return Pair(triple.first, triple.third)
	}

	/**
	 * Returns the dialog together with its bar for progress updates. cancelListener is wired only
	 * to the layout's cancel button, because the dialog itself cannot be cancelled.
	 */
	@JvmStatic
	fun openHorizontalProgressDialog(context: Context, title: String?, message: String?, cancelListener: View.OnClickListener): Pair<AlertDialog, ProgressBar> {
		val triple = openProgressDialog(context, title, message, false, cancelListener)
		return Pair(triple.first, triple.second)
	}

	/**
	 * Inflates one of two layouts depending on isCircularProgress. Both layouts must contain
	 * messageText and progressBar, and the horizontal one also needs cancelButton. The Triple
	 * holds the dialog, the bar and the message view, and each public caller picks the two it
	 * needs. Back presses and outside touches cannot close the dialog, so the caller is
	 * responsible for dismissing it.
	 */
	private fun openProgressDialog(context: Context, title: String?, message: String?, isCircularProgress: Boolean = true, cancelListener: View.OnClickListener? = null): Triple<AlertDialog, ProgressBar, TextView> {
		val dialogView = LayoutInflater.from(context).inflate(
			if (isCircularProgress) R.layout.dialog_circular_progress else R.layout.dialog_horizontal_progress,
			null
		)
		val messageTextView = dialogView.findViewById<TextView>(R.id.messageText)
		messageTextView.text = message
		val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
		if (!isCircularProgress) {
			dialogView.findViewById<Button>(R.id.cancelButton).setOnClickListener(cancelListener)
		}
		val builder: AlertDialog.Builder = Builder(context)
		builder.setTitle(title)
			.setCancelable(false)
			.setView(dialogView)
		val dialog = builder.create()
		dialog.show()
		return Triple(dialog, progressBar, messageTextView)
	}

	/**
	 * Shows a titled list; the listener receives the index of the tapped item as its which
	 * argument.
	 */
	@JvmStatic
	fun openMediaSourcesDialog(context: Context, @StringRes title: Int, items: Array<String>?, listener: DialogInterface.OnClickListener?) {
		val builder: AlertDialog.Builder = Builder(context, R.style.AlertDialog)
		builder.setTitle(title)
		builder.setItems(items, listener)
		val dialog = builder.create()
		dialog.show()
	}

	fun openConfirmSwitchDialog(context: Context, @StringRes title: Int, @StringRes message: Int, @StringRes positiveButtonId: Int, @StringRes checkBoxTextId: Int, showCheckBox: Boolean, listener: CheckListener) {
		val resources = context.resources
		openConfirmSwitchDialog(context, resources.getString(title), resources.getString(message), resources.getString(positiveButtonId), checkBoxTextId, showCheckBox, listener)
	}

	/**
	 * The switch starts unchecked and is attached only when showSwitch is true, so when it is
	 * hidden the listener always gets false. Only the positive button calls the listener; cancel
	 * just closes the dialog.
	 */
	fun openConfirmSwitchDialog(context: Context, title: String?, message: String?, positiveButton: String?, @StringRes switchTextId: Int, showSwitch: Boolean, listener: CheckListener) {
		val builder: AlertDialog.Builder = Builder(context, R.style.AlertDialog)
		builder.setTitle(title)
		builder.setMessage(message)
		val view = View.inflate(context, R.layout.dialog_switch, null)
		val switchCompat = view.findViewById<SwitchCompat>(R.id.switch_compat)
		switchCompat.isChecked = false
		switchCompat.setText(switchTextId)
		if (showSwitch) {
			builder.setView(view)
		}
		builder.setPositiveButton(positiveButton) { di, _ ->
			listener.execute(switchCompat.isChecked)
			di?.dismiss()
		}
		builder.setNegativeButton(R.string.cancel, null)
		val dialog = builder.create()
		dialog.show()
	}

	/**
	 * Asks for a display name and saves the number as a new device contact through PhoneUtil.
	 */
	fun openAddPhoneBookContact(context: Context, phoneNumber: String?, listener: PhoneBookContactListener) {
		val dialogBuilder: AlertDialog.Builder = Builder(context, R.style.AlertDialog)
		dialogBuilder.setTitle(R.string.add_phone_book)
		val dialogView = View.inflate(context, R.layout.dialog_add_phone_contact, null)
		val displayNameTextView = dialogView.findViewById<EditText>(R.id.displayNameText)
		dialogBuilder.setView(dialogView)
		dialogBuilder.setPositiveButton(R.string.add, null)
		dialogBuilder.setNegativeButton(R.string.cancel, null)
		val dialog = dialogBuilder.create()
		dialog.show()

		// Set after show() so the dialog stays open when the name is empty
		val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
		// An empty name marks the field with an error and returns without dismissing. In every
		// other case the dialog closes. On success the listener and a success toast fire, a null
		// contact id reports nothing, and an exception is logged and shown as a failure toast.
		button.setOnClickListener {
			val name = displayNameTextView.text.toString()
			if (name.isEmpty()) {
				displayNameTextView.error = context.resources.getString(R.string.empty_name)
				return@setOnClickListener
			}
			try {
				val contactId = PhoneUtil.addMobileContact(context, name, phoneNumber)
				if (contactId != null) {
					listener.contactSaved(name, phoneNumber.toString(), contactId)
					ToastUtil.showLong(context, R.string.contact_add_successful)
				}
			} catch (e: Exception) {
				Timber.tag(TAG).e(e, "Failed to save contact")
				ToastUtil.showLong(context, R.string.contact_add_fail)
			}
			dialog.dismiss()
		}
	}

	/**
	 * Copies the collection into a new ArrayList before passing it to SpeechDialog.
	 */
	fun openSpeechDialog(context: Context, speechList: Collection<String>) {
		SpeechDialog(context, ArrayList(speechList)).show()
	}

	fun openNicknameDialog(activity: AppCompatActivity, nicknameEditResultLauncher: NicknameEditResultLauncher) {
		NicknameDialog(activity, nicknameEditResultLauncher).show()
	}

	/**
	 * Receives the switch state when the positive button of a switch dialog is tapped.
	 */
	interface CheckListener {
		fun execute(checked: Boolean)
	}

	/**
	 * Called only after PhoneUtil has returned a non-null contact id.
	 */
	interface PhoneBookContactListener {
		fun contactSaved(name: String, phoneNumber: String, contactId: String)
	}
}
