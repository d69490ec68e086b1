/*
 * Fetches one page of public users and turns each into a discover list item, handing the result to
 * callbacks supplied by the caller. load reads the account's phone number and enqueues an
 * asynchronous Retrofit call. On response it passes the body through convertUsers, which looks up
 * each user's contact name before building the item. Results and errors arrive only through
 * onSuccess and onError, never as a return value.
 */
package de.belvezo.messenger.discover.loader

import de.belvezo.messenger.api.model.User
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.JidUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserLoader {
    private val userService = ServiceManager.getInstance().userService
    private val contactRepository: ContactRepository =
        ServiceManager.getInstance().contactRepository
    private val accountRepository = ServiceManager.getInstance().accountRepository

    fun load(
        page: Int = 0,
        pageSize: Int = 10,
        onSuccess: (List<Item>) -> Unit,
        onError: (t: Throwable) -> Unit,
    ) {
        val phoneNumber = accountRepository.getPhoneNumber()
        // Without a stored phone number no request is made and neither callback ever runs, so a
        // caller waiting on one will not hear back.
        if (phoneNumber != null) {
            userService.findAllPublicly(phoneNumber, page, pageSize)
                .enqueue(
                    object : Callback<List<User>> {
                        override fun onResponse(
                            call: Call<List<User>>,
                            response: Response<List<User>>,
                        ) {
                            // Retrofit leaves body null on unsuccessful HTTP responses, so an
                            // error status reaches onSuccess as an empty list rather than reaching
                            // onError.
                            val items = convertUsers(response.body() ?: emptyList())
                            onSuccess(items)
                        }

                        override fun onFailure(call: Call<List<User>>, t: Throwable) {
                            onError(t)
                        }
                    }
                )
        }
    }

    private fun convertUsers(users: List<User>): List<Item> {
        return users.map {
            // The displayed name comes from the local contact repository, looked up by a jid built
            // from the server's userName.
            val name = contactRepository.getName(JidUtil.createJid(it.userName))
            Item.Discover(
                it.userName,
                it.nickname ?: "",
                name,
                it.publicly,
                false,
                null,
                Type.CHAT,
                mapOf("subscription" to it.subscription)
            )
        }
    }
}
