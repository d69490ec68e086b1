/*
 * Collects the phone number to verify, with a country spinner supplying the dial code and a text
 * field the rest. onCreate builds the country list first, then prefills from the intent's
 * "phoneNumber" extra or, with phone permission, from the device; a later permission grant
 * prefills the same way. The forward menu item runs verify, which formats the number to E.164 for
 * the selected region and asks for confirmation. The positive button opens the code activity and
 * finishes this one. Back navigation is swallowed, so confirming is the only way on from this
 * screen.
 */
package de.belvezo.messenger.verify

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.media.keyboard.KeyBoardUtil
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.push.notification.NotificationSender
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.ComponentUtil
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.PhoneUtil
import org.apache.commons.lang3.StringUtils
import timber.log.Timber
import java.util.Locale

class VerifyActivity : AbstractToolbarActivity() {
	private var verifyContent: View? = null
	private var dialCodeText: EditText? = null
	private var phoneText: EditText? = null
	private var phoneNumberLayout: TextInputLayout? = null
	private var countrySpinner: AppCompatSpinner? = null
	/**
	 * Filled by initCountrySpinner. initPhoneNumber searches it by dial code, so it must be loaded
	 * before any prefill.
	 */
	private var countries: List<Country> = mutableListOf()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setToolbarTitle(R.string.verification)

		// A callback that is enabled and does nothing consumes every back press, so the user
		// cannot leave without verifying.
		onBackPressedDispatcher.addCallback(
			this,
			object : OnBackPressedCallback(true) {
				override fun handleOnBackPressed() {
					// Suppress back navigation
				}
			}
		)

		// Cancel the unregister notification.
		val notificationSender = NotificationSender.newInstance(this)
		notificationSender.cancel("unregister", null, false)

		verifyContent = findViewById(R.id.verify_content)

		// Runs before the phone prefill below, because initPhoneNumber needs both the countries
		// list and the spinner to select a country.
		initCountrySpinner()

		dialCodeText = findViewById(R.id.dialCodeText)
		phoneNumberLayout = findViewById(R.id.phoneNumberLayout)
		phoneText = findViewById(R.id.phoneNumberText)

		// A number passed in the intent wins. The device number is read only when there is none
		// and the permission check succeeds.
		val phoneNumber = this.phoneNumber
		if (!StringUtils.isEmpty(phoneNumber)) {
			initPhoneNumber(phoneNumber)
		} else if (PermissionUtil.checkPermission(
				this,
				verifyContent,
				READ_PHONE_NUMBER_REQUEST_CODE,
				-2,
				requiredPhonePermission
			)
		) {
			// Get stored phone number from phone if possible
			initPhoneNumber()
		}
	}

	private fun initCountrySpinner() {
		countries = PhoneUtil.getCountries()

		// Find country based on default locale
		var defaultCountryPosition = -1
		// For example "DE". When no country code matches, the position stays -1 and is passed to
		// setSelection as is.
		val defaultLocale = Locale.getDefault().country
		for ((i, country) in countries.withIndex()) {
			if (country.code == defaultLocale) {
				defaultCountryPosition = i
				break
			}
		}

		countrySpinner = findViewById(R.id.countrySpinner)
		val adapter = CountryAdapter(this, countries)
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		countrySpinner?.setAdapter(adapter)
		countrySpinner?.setSelection(defaultCountryPosition)
		countrySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				val country = parent?.getItemAtPosition(position) as Country
				// Each selection overwrites the dial code field, for example with "+49", so the
				// prefix always follows the spinner.
				dialCodeText?.setText(country.dialCodeString)
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
	}

	private val phoneNumber: String?
		/**
		 * Return phone number provided in intent.
		 */
		get() {
			if (intent.hasExtra("phoneNumber")) {
				val extras = intent.extras
				if (extras != null) {
                    return extras.getString("phoneNumber")
				}
			}
			return null
		}

	private val editPhoneNumber: String?
		get() {
			// Joins the dial code field and the typed digits: "+49" and "1701234567" give
			// "+491701234567". An empty phone field yields null.
			val dialCode = dialCodeText?.text.toString()
			val inputText = phoneText?.text.toString()

			if (inputText.isEmpty()) {
				return null
			}

			return dialCode + inputText
		}

	override fun getLayout(): Int = R.layout.activity_verify

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		this.menuInflater.inflate(R.menu.menu_forward, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val itemId = item.itemId

		if (itemId == R.id.forward) {
			KeyBoardUtil.hideKeyboard(this, phoneText!!)
			return verify()
		}

		return super.onOptionsItemSelected(item)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// The request code and the granted permission are checked only after PermissionUtil has
		// handled the result. A grant then retries the device number prefill.
		if (PermissionUtil.handlePermissionResult(this, verifyContent, permissions, grantResults, -2)) {
			if (requestCode == READ_PHONE_NUMBER_REQUEST_CODE && PermissionUtil.hasPermission(
					this,
					requiredPhonePermission
				)
			) {
				initPhoneNumber()
			}
		}
	}

	private val requiredPhonePermission: String
		get() {
			// Picks READ_PHONE_STATE when Environment.isMaxSdkVersion(Q) holds, and
			// READ_PHONE_NUMBERS otherwise. The same getter feeds the request and every later
			// hasPermission check.
			return if (Environment.isMaxSdkVersion(Build.VERSION_CODES.Q)) {
				Manifest.permission.READ_PHONE_STATE
			} else {
				Manifest.permission.READ_PHONE_NUMBERS
			}
		}

	private fun initPhoneNumber() {
		// Guards the device read, since this is also reached from onRequestPermissionsResult.
		if (!PermissionUtil.hasPermission(this, requiredPhonePermission)) {
			return
		}
		initPhoneNumber(PhoneUtil.getPhoneNumber(this))
	}

	private fun initPhoneNumber(phoneNumber: String?) {
		if (phoneNumber != null) {
			val phoneNumberDialCode = PhoneUtil.getDialCode(phoneNumber)
			var countryPosition = -1
			// Takes the first country whose dial code matches. Where several countries share a
			// code, list order decides the selection.
			for ((i, country) in countries.withIndex()) {
				val dialCode = country.dialCode
				if (phoneNumberDialCode != null && dialCode == phoneNumberDialCode) {
					countryPosition = i
					break
				}
			}

			countrySpinner?.setSelection(countryPosition)
			// Strips the leading dial code, so "+491701234567" with code 49 leaves "1701234567" in
			// the field.
			phoneText?.setText(phoneNumber.replace("+$phoneNumberDialCode", ""))
			ComponentUtil.setCursorAtEnd(phoneText)
		}

		// Shows the keyboard after 100 ms whether or not a number was found.
		phoneText?.postDelayed({ KeyBoardUtil.showKeyboard(this, phoneText!!) }, 100)
	}

	private fun verify(): Boolean {
		// An empty field gets its own message, separate from the invalid-number error.
		if (phoneText?.text.toString().isEmpty()) {
			phoneNumberLayout?.error = resources.getString(R.string.empty_phone)
			return false
		}

		val editPhoneNumber: String = editPhoneNumber ?: run {
			showInvalidPhoneNumber()
			return false
		}

		try {
			// The country code serves as the region for parsing; with no country selected the
			// unknown region "ZZ" takes only a number typed with its "+" dial code. An unparsable
			// number throws NumberParseException and falls through to the invalid-number error.
			val country = countrySpinner?.selectedItem as? Country
			val phoneNumber = PhoneUtil.formatToE164(editPhoneNumber, country?.code ?: "ZZ")

			// The confirm dialog shows the E.164 form, so the user checks exactly the number that
			// gets sent on.
			val message = resources.getString(R.string.verify_phone_number_question) + "\n\n" + phoneNumber

			DialogUtil.openConfirmDialog(
				this,
				message,
				R.string.edit
			) { dialog: DialogInterface?, which: Int ->
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ActivityManager.openVerifyCodeActivity(this, phoneNumber)
					finish()
				}
			}

			// True means the dialog was shown, not that the number was confirmed.
			return true
		} catch (e: NumberParseException) {
			Timber.tag(TAG).e("Failed to parse phone number: %s.", editPhoneNumber)
		}

		showInvalidPhoneNumber()
		return false
	}

	private fun showInvalidPhoneNumber() {
		phoneNumberLayout?.error = resources.getString(R.string.invalid_phone)
	}

	companion object {
		private val TAG: String = VerifyActivity::class.java.simpleName

		/**
		 * Passed to PermissionUtil.checkPermission and matched again in
		 * onRequestPermissionsResult.
		 */
		private const val READ_PHONE_NUMBER_REQUEST_CODE = 1
	}
}
