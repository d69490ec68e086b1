/*
 * Retrofit interface that registers a user for notifications and sets the badge value, both as PUT
 * requests with a JSON body.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.Badge
import de.belvezo.messenger.api.model.User

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

internal interface NotificationService {

    @PUT("notifications/register")
    fun register(
        @Body user: User
    ): Call<Void>

    @PUT("notifications/badge")
    fun setBadge(
        @Body badge: Badge
    ): Call<Void>
}
