/*
 * Group event kinds; the repository stores each by name as text.
 */
package de.belvezo.messenger.service.domain

@Suppress("EnumEntryName")
enum class GroupEventType {
    JOIN
}
