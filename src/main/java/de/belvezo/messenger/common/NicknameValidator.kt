/*
 * Checks a nickname locally against a lowercase pattern, then asynchronously against the server's
 * nickname check, and reports the result as a string resource id or null. validate handles null
 * and pattern failures itself and launches the private coroutine only when both local checks pass.
 * The coroutine maps the text of the server's error body to a resource through a fixed map.
 */
package de.belvezo.messenger.common

import de.belvezo.messenger.R
import de.belvezo.messenger.api.model.Nickname
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.service.ServiceManager
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

/**
 * An EditValidator that can validate nicknames.
 */
class NicknameValidator : EditValidator {
    companion object {
        /**
         * Allows three to thirty lowercase letters, digits, underscores or hyphens; "ab" fails on
         * length, while "Max_1" passes after lowercasing.
         */
        private val NICKNAME_PATTERN = Pattern.compile("^[a-z0-9_-]{3,30}$")
        private val SERVER_ERROR_MAP = mapOf(
            "nickname_invalid_format" to R.string.nickname_invalid_format,
            "nickname_already_exists" to R.string.nickname_already_exists
        )
    }

    private class NicknameCheckCoroutine(private val nickname: String, private val completion: (Int?) -> Void) : Coroutine {
        override suspend fun run() {
            try {
                val response = ServiceManager.getInstance().userService.checkNickname(Nickname(nickname)).execute()
                if (!response.isSuccessful) {
                    val body = response.errorBody()
                    if (body != null) {
                        val serverError = body.string()
                        // Error body text that is not in the map, such as an unknown code, falls
                        // back to the generic check-failed message.
                        val error = SERVER_ERROR_MAP[serverError] ?: R.string.nicknameCheckFailed
                        completion.invoke(error)
                    } else {
                        completion.invoke(R.string.nickname_invalid_format)
                    }
                } else {
                    completion.invoke(null)
                }
            } catch (e: IOException) {
                completion.invoke(R.string.nicknameCheckFailed)
            }
        }
    }

    override fun validate(text: String?, completion: (Int?) -> Void) {
        if (text == null) {
            completion.invoke(R.string.nickname_invalid_format)
            return
        }

        // Lowercasing before matching lets mixed-case input pass, and the lowercased form is also
        // what the server is asked about.
        val input = text.lowercase(Locale.ROOT)
        if (!NICKNAME_PATTERN.matcher(input).matches()) {
            completion.invoke(R.string.nickname_invalid_format)
            return
        }

        CoroutineManager.launch(NicknameCheckCoroutine(input, completion))
    }
}
