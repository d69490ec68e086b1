/*
 * Runs SMS code verification for a phone number through Firebase phone auth. onCreate reads the
 * number from the intent and launches SendSMSCoroutine, which asks Firebase to send the SMS and
 * counts down the resend timeout on a progress bar. VerifyCallback stores the verification id, the
 * resend token and the number that token belongs to in companion fields, so they are shared by
 * every instance of the activity. A six-character entry or the forward menu item turns the stored
 * id and the typed code into a credential and signs in; on success the user is signed out again
 * and the registry screen opens with the number. Both system back and the toolbar home button
 * reopen the verify screen and finish this one.
 */
package de.belvezo.messenger.verify

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.media.keyboard.KeyBoardUtil
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.PhoneUtil
import de.belvezo.messenger.util.ToastUtil
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import timber.log.Timber

class VerifyCodeActivity : AbstractToolbarActivity() {

    private lateinit var verifyCodeDescription: TextView
    private lateinit var resendTextView: TextView
    private lateinit var codeTextView: EditText
    private var codeTextWatcher: TextWatcher? = null
    /**
     * Read from the intent extra "phoneNumber". If it is null, no SMS is requested because the let
     * in run skips, but the countdown still runs.
     */
    private var phoneNumber: String? = null
    private var sendSMSCoroutine: SendSMSCoroutine? = null
    lateinit var resendSMSButton: Button
    lateinit var resendLayout: LinearLayout
    lateinit var resendProgressBar: ProgressBar
    /**
     * Enabled from the start, so system back never simply pops this activity; it always goes
     * through openVerifyActivity.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            openVerifyActivity()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_verify_code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.enter_verify_code)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        phoneNumber = intent.getStringExtra("phoneNumber")
        verifyCodeDescription = findViewById(R.id.verifyCodeDescriptionView)
        val descriptionText = resources.getString(R.string.verify_code_description)
        // The resource string holds a format placeholder that takes the international form of the
        // number, and the result is parsed as HTML so markup in the resource renders.
        val formattedText = String.format(descriptionText, PhoneUtil.formatToInternational(phoneNumber))
        verifyCodeDescription.text = Html.fromHtml(formattedText, Html.FROM_HTML_MODE_LEGACY)

        codeTextView = findViewById(R.id.codeTextView)

        resendLayout = findViewById(R.id.resendLayout)
        resendTextView = findViewById(R.id.resendTextView)
        resendProgressBar = findViewById(R.id.resendProgressBar)
        resendSMSButton = findViewById(R.id.resendSMSButton)
        // Submits automatically once the text length reaches the code length. Typing "12345" does
        // nothing; the sixth digit calls verifyCode("123456"), which does nothing if no
        // verification id has arrived yet.
        codeTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val verificationCode = s?.toString() ?: ""
                // When the inserted verification code has the full length, perform the next step automatically.
                if (VERIFICATION_CODE_LENGTH == verificationCode.length) {
                    // Verify the code
                    verifyCode(verificationCode)
                }
            }
        }
        codeTextView.addTextChangedListener(codeTextWatcher)
        resendSMSButton.setOnClickListener { v -> sendSMS() }
        // The first SMS is requested as soon as the screen opens; the resend button starts a new
        // coroutine later.
        sendSMS()
        onBackPressedDispatcher.addCallback(onBackPressedCallback)
        // Open keyboard immediately so the user can enter the verification code.
        KeyBoardUtil.showKeyboard(this, codeTextView)
    }

    /**
     * Detaches both listeners and cancels the running SMS coroutine so it stops updating this
     * activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        resendSMSButton.setOnClickListener(null)
        codeTextWatcher?.let { codeTextView.removeTextChangedListener(it) }
        sendSMSCoroutine?.let { CoroutineManager.cancel(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_forward, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The keyboard is hidden for any menu item, before the item is dispatched.
        KeyBoardUtil.hideKeyboard(this, codeTextView)
        if (android.R.id.home == item.itemId) {
            // Handle the back button
            openVerifyActivity()
            return true
        }
        if (R.id.forward == item.itemId) {
            forward()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openVerifyActivity() {
        ActivityManager.openVerifyActivity(this, PhoneUtil.formatToInternational(phoneNumber))
        finish()
    }

    /**
     * The field keeps only the newest coroutine, and only that one is cancelled by onDestroy and
     * the callbacks.
     */
    private fun sendSMS() {
        val coroutine = SendSMSCoroutine()
        sendSMSCoroutine = coroutine
        CoroutineManager.launch(coroutine)
    }

    private fun forward() {
        val verificationCode = codeTextView.text.toString()
        // An empty field shows an inline error and nothing is sent to Firebase.
        if (0 == verificationCode.length) {
            codeTextView.error = resources.getString(R.string.empty_code)
            return
        }

        // verificationId is set only by onCodeSent, so before the SMS has been sent there is
        // nothing to build a credential from.
        if (null == verificationId) {
            // verificationId must have a value
            ToastUtil.showLong(this, R.string.verify_fail)
            return
        }

        verifyCode(verificationCode)
    }

    /**
     * Silently does nothing while verificationId is null, which the auto-submit in the text
     * watcher relies on.
     */
    private fun verifyCode(code: String) {
        verificationId?.let {
            val credential = PhoneAuthProvider.getCredential(it, code)
            signInWithPhoneAuthCredential(credential)
        }
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        val auth = FirebaseAuth.getInstance()
        // The listener is bound to this activity, so the Tasks API drops it when the activity
        // stops.
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Log out the user immediately.
                    auth.signOut()
                    ActivityManager.openRegistryActivity(this, phoneNumber)
                    finish()
                } else {
                    // An invalid-credentials exception means the entered code was wrong; any other
                    // failure shows the generic login message.
                    var resId = R.string.login_fail
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        resId = R.string.wrong_code
                    }
                    ToastUtil.showLong(this, resId)
                }
            }
    }

    inner class SendSMSCoroutine : Coroutine {
        /**
         * Timeout in seconds, read once when the coroutine is built. It serves as the Firebase
         * timeout, the progress bar maximum and the start of the countdown.
         */
        val verifySMSTimeout: Int =
            ServiceManager.getInstance().configService.verifySMSTimeout

        override val id: String
            get() = super.id

        override suspend fun run() {
            withContext(Dispatchers.Main) {
                // View changes run on the main thread: the resend button is hidden while the
                // countdown layout is shown.
                resendSMSButton.visibility = View.INVISIBLE
                resendLayout.visibility = View.VISIBLE
                resendProgressBar.max = verifySMSTimeout
            }

            phoneNumber?.let { phoneNumber ->
                val optionsBuilder = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                    .setPhoneNumber(phoneNumber)
                    .setTimeout(verifySMSTimeout.toLong(), TimeUnit.SECONDS)
                    .setActivity(this@VerifyCodeActivity)
                    .setCallbacks(VerifyCallback())
                // Set only after an earlier onCodeSent has stored a token for this number. It asks
                // for a new SMS for the same number instead of a fresh verification.
                resendToken?.takeIf { resendTokenPhoneNumber == phoneNumber }
                    ?.let { optionsBuilder.setForceResendingToken(it) }

                // The outcome arrives later through VerifyCallback, not as a return value.
                PhoneAuthProvider.verifyPhoneNumber(optionsBuilder.build())
            }

            // Inclusive countdown: with a timeout of 60 the label shows 60 down to 0, which is 61
            // updates, each followed by a one-second delay. delay suspends rather than blocking
            // the main thread.
            for (remainingSeconds in verifySMSTimeout downTo 0) {
                // Checks for cancellation on each step. A cancellation during delay raises
                // CancellationException, which the InterruptedException catch does not take, so it
                // propagates and ends run.
                if (coroutineContext.isActive) {
                    try {
                        withContext(Dispatchers.Main) {
                            updateProgress(remainingSeconds)
                            delay(1_000L)
                        }
                    } catch (e: InterruptedException) {
                        Timber.tag(TAG).e(e, "Failed to sleep.")
                    }
                } else {
                    return
                }
            }
            // Only reached when the countdown runs to its end; the resend button then becomes
            // available again.
            withContext(Dispatchers.Main) { clean() }
        }

        /**
         * Shows the remaining seconds in the label and moves the progress bar toward zero.
         */
        fun updateProgress(checkProgress: Int) {
            resendTextView.text = String.format(
                resources.getString(R.string.resend_sms_count_down), checkProgress
            )
            resendProgressBar.progress = checkProgress
        }

        /**
         * Restores the resend button when the countdown is cancelled before it ends.
         */
        override fun onCanceled() {
            clean()
        }

        fun clean() {
            resendSMSButton.visibility = View.VISIBLE
            resendLayout.visibility = View.INVISIBLE
        }

    }

    private inner class VerifyCallback : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        /**
         * The values go into companion fields, so they outlive this activity. A later instance for
         * the same number then resends with this token, and manual or automatic entry uses this
         * id.
         */
        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
            VerifyCodeActivity.verificationId = verificationId
            resendToken = token
            resendTokenPhoneNumber = phoneNumber
        }

        /**
         * Called when Firebase completes verification without manual entry. The countdown is
         * stopped first, since no resend is needed.
         */
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            sendSMSCoroutine?.let { CoroutineManager.cancel(it) }
            // smsCode can be null, for example on instant verification, and the field is then
            // cleared.
            val code = credential.smsCode ?: ""
            runOnUiThread {
                codeTextView.error = null
                // The watcher is detached while the code is filled in, so a six-digit code does
                // not trigger a second sign-in alongside the direct one below.
                codeTextWatcher?.let { codeTextView.removeTextChangedListener(it) }
                codeTextView.setText(code)
                codeTextWatcher?.let { codeTextView.addTextChangedListener(it) }
            }
            // Perform the forward work automatically.
            signInWithPhoneAuthCredential(credential)
        }

        /**
         * The error is logged with the number and reported to Crashlytics; the user message is
         * then chosen by exception type.
         */
        override fun onVerificationFailed(e: FirebaseException) {
            Timber.tag(TAG)
                .e(e, "Failed to verify phone number: %s.", phoneNumber)
            FirebaseCrashlytics.getInstance().recordException(e)

            // The finally block stops the countdown in every branch, including if showing the
            // message throws.
            try {
                if (e is FirebaseAuthInvalidCredentialsException) {
                    runOnUiThread {
                        ToastUtil.showLong(this@VerifyCodeActivity, R.string.check_phone_number)
                    }
                } else if (e is FirebaseTooManyRequestsException) {
                    // The rate limit was reached. Directly show additional information to the user.
                    runOnUiThread {
                        DialogUtil.openOkDialog(
                            this@VerifyCodeActivity,
                            R.string.max_verification_reached
                        )
                    }
                } else if (e is FirebaseNetworkException) {
                    runOnUiThread {
                        DialogUtil.openOkDialog(
                            this@VerifyCodeActivity,
                            R.string.check_connection_and_sim
                        )
                    }
                } else {
                    runOnUiThread { ToastUtil.showLong(this@VerifyCodeActivity, R.string.verify_fail) }
                }
            } finally {
                sendSMSCoroutine?.let { CoroutineManager.cancel(it) }
            }
        }
    }

    companion object {
        /**
         * Number of characters at which the text watcher submits the code on its own.
         */
        private const val VERIFICATION_CODE_LENGTH = 6
        private const val TAG = "VerifyCodeActivity"
        /**
         * Companion fields are shared by all instances and persist for the lifetime of the
         * process, not one activity.
         */
        private var verificationId: String? = null
        private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
        /**
         * Records the number that resendToken was issued for, so the token is reused only for that
         * number.
         */
        private var resendTokenPhoneNumber: String? = null
    }
}
