/*
 * Retrofit interface for group chats: creating a group, fetching groups by id, by participant or
 * as a paged public listing, editing settings and managing membership. The four edit calls all
 * PATCH the same groups/{id} path and differ only in which small body object they send, so only
 * the body's type tells one change apart from another.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.CreateGroup
import de.belvezo.messenger.api.model.Group
import de.belvezo.messenger.api.model.Leave
import de.belvezo.messenger.api.model.Member
import de.belvezo.messenger.api.model.UpdateDescription
import de.belvezo.messenger.api.model.UpdatePublicly
import de.belvezo.messenger.api.model.UpdateReadOnly
import de.belvezo.messenger.api.model.UpdateSubject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface GroupService {

    @POST("groups")
    fun create(
        @Body createGroup: CreateGroup
    ): Call<Group>

    @GET("groups/{id}")
    fun findById(
        @Path("id") id: String
    ): Call<Group>

    @GET("groups")
    fun findAllByParticipant(
        @Query("participant") participant: String
    ): Call<List<Group>>

    /**
     * Public listing pages default to page 0 of size 10, sorted by createdDate descending.
     */
    @GET("groups/publicly")
    fun findAllPublicly(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 10,
        @Query("sort") sort: String = "createdDate,desc"
    ): Call<List<Group>>

    @PATCH("groups/{id}")
    fun updateSubject(
        @Path("id") id: String,
        @Body subject: UpdateSubject
    ): Call<Void>

    @PATCH("groups/{id}")
    fun updateDescription(
        @Path("id") id: String,
        @Body description: UpdateDescription
    ): Call<Void>

    @PATCH("groups/{id}")
    fun updatePublicly(
        @Path("id") id: String,
        @Body publicly: UpdatePublicly
    ): Call<Void>

    @PATCH("groups/{id}")
    fun updateReadOnly(
        @Path("id") id: String,
        @Body readOnly: UpdateReadOnly
    ): Call<Void>

    /**
     * invite and ban take a bare list of member names, while join and leave each send a single
     * Member or Leave object.
     */
    @PUT("groups/{id}/invite")
    fun invite(
        @Path("id") id: String,
        @Body members: List<String>
    ): Call<Void>

    @PUT("groups/{id}/join")
    fun join(
        @Path("id") id: String,
        @Body member: Member
    ): Call<Void>

    @HTTP(method = "DELETE", path = "groups/{id}/leave", hasBody = true)
    fun leave(
        @Path("id") id: String,
        @Body leave: Leave
    ): Call<Void>

    @HTTP(method = "DELETE", path = "groups/{id}/ban", hasBody = true)
    fun ban(
        @Path("id") id: String,
        @Body members: List<String>
    ): Call<Void>
}
