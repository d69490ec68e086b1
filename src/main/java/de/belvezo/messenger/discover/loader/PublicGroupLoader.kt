/*
 * Fetches one page of public groups and turns it into discover items. load enqueues
 * groupService.findAllPublicly, and convertGroups maps each group to an Item.Discover of type
 * GROUP. For users without a subscription it inserts the same Item.Skeleton placeholders as
 * BotLoader. Groups with no local chat also carry a participant list, which DiscoverListViewHolder
 * counts and hands to its click handler.
 */
package de.belvezo.messenger.discover.loader

import de.belvezo.messenger.api.model.Group
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Contact
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.JidUtil

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PublicGroupLoader {
    private val groupService = ServiceManager.getInstance().groupService
    private val chatRepository = ServiceManager.getInstance().chatRepository
    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val purchaseService = ServiceManager.getInstance().purchaseService

    fun load(
        page: Int = 0,
        pageSize: Int = 10,
        onSuccess: (List<Item>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        groupService.findAllPublicly(page, pageSize).enqueue(object : Callback<List<Group>> {
            override fun onResponse(call: Call<List<Group>>, response: Response<List<Group>>) {
                // An empty or missing body reaches onSuccess as an empty list.
                val groups = response.body().orEmpty()
                val items = convertGroups(groups, page)
                onSuccess(items)
            }

            override fun onFailure(call: Call<List<Group>>, t: Throwable) {
                onError(t)
            }
        })
    }

    private fun convertGroups(groups: List<Group>, page: Int): List<Item> {
        val items = mutableListOf<Item>()

        // Either subscription source being true turns off all ad placeholders for this page.
        val subscribed =
            accountRepository.hasSubscription() || purchaseService.isSubscribed.value == true
        groups.forEachIndexed { index, group ->
            // Show ad placeholder before every 4th item (index 4, 8, 12, etc.)
            // and before the first item of every page but the first one.
            if (!subscribed && ((index > 0 && index % 4 == 0) || (index == 0 && page > 0))) items.add(
                Item.Skeleton
            )

            // The chat check uses createGroupJid, while the picture lookup below uses createJid
            // for the same group id.
            val data = if (!chatRepository.exist(JidUtil.createGroupJid(group.id))) {
                // Participant list: owner first, then the other members
                val allMembers = arrayListOf(group.owner).apply {
                    // The owner is always listed first, so the count is members.size + 1. For
                    // example, 2 members give 3 participants. No duplicates are removed, so an
                    // owner also listed in members is counted twice.
                    if (group.members.isNotEmpty()) addAll(group.members)
                }

                // Map every member to a bare contact
                val contactList = arrayListOf(*allMembers.map { userId ->
                    Contact(
                        JidUtil.createJid(userId),
                        "",
                        "",
                        "",
                        null
                    )
                }.toTypedArray())

                // The value must stay an ArrayList, because DiscoverListViewHolder reads it with
                // as? ArrayList<*>. Any other list type would hide the count.
                mapOf("participants" to ArrayList(contactList))
            } else {
                null
            }

            val profilePicture = ProfilePictureManager.get(JidUtil.createJid(group.id))
            items.add(
                Item.Discover(
                    id = group.id,
                    name = group.subject,
                    description = group.description,
                    publicly = group.publicly,
                    readOnly = group.readOnly,
                    profilePicture = profilePicture,
                    type = Type.GROUP,
                    data = data
                )
            )
        }

        // Groups that already have a local chat carry null data, like bots.
        return items
    }
}
