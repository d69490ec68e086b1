/*
 * Fetches one page of bots and turns it into discover items. load enqueues botService.findAll. On
 * a response, convertBots builds Item.Discover entries of type BOT and, for users without a
 * subscription, inserts Item.Skeleton ad placeholders that AdLoader later fills. A transport
 * failure goes to onError.
 */
package de.belvezo.messenger.discover.loader

import de.belvezo.messenger.api.model.Bot
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.JidUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BotLoader {
    private val botService = ServiceManager.getInstance().botService
    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val purchaseService = ServiceManager.getInstance().purchaseService

    fun load(
        page: Int = 0,
        pageSize: Int = 10,
        onSuccess: (List<Item>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        botService.findAll(page, pageSize).enqueue(object : Callback<List<Bot>> {
            override fun onResponse(call: Call<List<Bot>>, response: Response<List<Bot>>) {
                // A response without a body becomes an empty list and is still reported through
                // onSuccess.
                val bots = response.body().orEmpty()
                onSuccess(convertBots(bots, page))
            }

            override fun onFailure(call: Call<List<Bot>>, t: Throwable) {
                onError(t)
            }
        })
    }

    private fun convertBots(bots: List<Bot>, page: Int): List<Item> {
        val items = mutableListOf<Item>()
        // A subscription from either source suppresses every placeholder.
        val subscribed =
            accountRepository.hasSubscription() || purchaseService.isSubscribed.value == true
        // Example for an unsubscribed user with 10 bots: page 0 gets skeletons before indices 4
        // and 8, giving 12 items. Page 1 also gets one before index 0, giving 13.
        bots.forEachIndexed { index, bot ->
            // Show ad placeholder before every 4th item (index 4, 8, 12, etc.)
            // and before the first item of every page but the first one.
            if (!subscribed && ((index > 0 && index % 4 == 0) || (index == 0 && page > 0))) items.add(
                Item.Skeleton
            )

            // Every bot item has null data, so its row shows no participant count.
            val profilePicture = ProfilePictureManager.get(JidUtil.createJid(bot.id))
            items.add(
                Item.Discover(
                    id = bot.id,
                    name = bot.subject,
                    description = bot.description,
                    publicly = true,
                    readOnly = false,
                    profilePicture = profilePicture,
                    type = Type.BOT,
                    data = null
                )
            )
        }
        return items
    }
}
