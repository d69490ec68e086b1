/*
 * Carries the JID of the group to join together with a repository instance.
 */
package de.belvezo.messenger.command

import de.belvezo.messenger.service.repository.GroupChatRepository

data class JoinGroup(var groupJid: String, var groupChatRepository: GroupChatRepository)
