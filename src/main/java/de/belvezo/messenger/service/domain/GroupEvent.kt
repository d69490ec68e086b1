/*
 * One change within a group, with optional previous and current values.
 */
package de.belvezo.messenger.service.domain

import java.util.Date

data class GroupEvent(
    val jid: String,
    val type: GroupEventType,
    val previousValue: String? = null,
    val currentValue: String? = null,
    val timestamp: Date,
    val groupJid: String,
)
