/*
 * Retrofit interface for reading bot records: a paged, sorted listing, a lookup by id and a filter
 * by owner. Paging defaults to page 0 of size 10, newest created first.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.Bot

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface BotService {

    @GET("bots")
    fun findAll(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 10,
        @Query("sort") sort: String = "created,desc"
    ): Call<List<Bot>>

    @GET("bots/{id}")
    fun findById(
        @Path("id") id: String
    ): Call<Bot>

    @GET("bots")
    fun findAllByOwner(
        @Query("owner") owner: String
    ): Call<List<Bot>>
}
