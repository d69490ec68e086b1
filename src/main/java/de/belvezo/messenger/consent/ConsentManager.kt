/*
 * Wraps the Google User Messaging Platform consent API. showUMPForm first refreshes consent
 * information and, only if that succeeds, loads and shows the consent form. It reports through a
 * single Boolean callback. Failures at each stage are logged and reported as false. True means the
 * consent status is OBTAINED after the form closes.
 */
package de.belvezo.messenger.consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import de.belvezo.messenger.util.BroadcastManager
import timber.log.Timber

object ConsentManager {

    private const val TAG = "ConsentManager"

    fun isRequired(context: Context): Boolean {
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)
        // True only for status REQUIRED; every other status gives false.
        return consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
    }

    fun requestConsentInfoUpdated(context: Context, completion: (Boolean) -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)
        val parameters = ConsentRequestParameters.Builder().build()

        // Requires an Activity context, because this cast throws for any other Context.
        consentInformation.requestConsentInfoUpdate(
            context as Activity,
            parameters,
            {
                completion.invoke(true)
            },
            { requestError ->
                Timber.tag(TAG).e("Consent info error: ${requestError.message}")
                completion.invoke(false)
            }
        )
    }

    fun showUMPForm(context: Context, completion: (Boolean) -> Unit = {}) {
        requestConsentInfoUpdated(context) { didUpdate ->
            if (!didUpdate) {
                completion.invoke(false)
                return@requestConsentInfoUpdated
            }
            loadAndPresentUMPForm(context, completion)
        }
    }

    private fun loadAndPresentUMPForm(context: Context, completion: (Boolean) -> Unit) {
        // The safe cast turns a non-Activity context into a logged false result instead of an
        // exception.
        val activity = context as? Activity
        if (activity == null) {
            Timber.tag(TAG).e("UMP Error: No activity available for presenting form")
            completion.invoke(false)
            return
        }

        UserMessagingPlatform.loadConsentForm(
            context,
            { form ->
                form.show(activity) { showError ->
                    if (showError != null) {
                        Timber.tag(TAG).e("Present UMP error: ${showError.message}")
                        completion.invoke(false)
                        return@show
                    }

                    val consentInformation = UserMessagingPlatform.getConsentInformation(context)
                    // Success means the status is OBTAINED after the form closes; for example,
                    // NOT_REQUIRED also yields false.
                    val success = consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED
                    // The closed broadcast goes out only when the form was shown without error,
                    // and before the completion runs.
                    BroadcastManager.sendUMPDialogClosed(context)
                    completion.invoke(success)
                }
            },
            { loadError ->
                Timber.tag(TAG).e("Load UMP error: ${loadError.message}")
                completion.invoke(false)
            }
        )
    }
}
