package de.belvezo.messenger.api.model

/**
 * newOwner is nullable, so a leave can name no successor owner.
 */
data class Leave(
    /**
     * Own userName
     */
    val participant: String,

    /**
     * The member (others in groups), who own gets this group if the current one is owner
     */
    val newOwner: String?
)
