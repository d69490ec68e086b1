/*
 * Retrofit interface that syncs a user's contacts under users/{userName}/contacts: PUT adds or
 * updates, DELETE removes, and a POST asks which of the given entries exist.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.Contact

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface ContactService {

    @PUT("users/{userName}/contacts")
    fun addOrUpdateContacts(
        @Path("userName") userName: String,
        @Body contacts: List<Contact>
    ): Call<Void>

    @HTTP(method = "DELETE", path = "users/{userName}/contacts", hasBody = true)
    fun deleteContacts(
        @Path("userName") userName: String,
        @Body contacts: List<Contact>
    ): Call<Void>

    @POST("users/{userName}/contacts/exists")
    fun contactsExist(
        @Path("userName") userName: String,
        @Body contacts: List<String>
    ): Call<Map<String, Boolean>>
}
