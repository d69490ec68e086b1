/*
 * Retrofit interface for account and profile operations under users/{userName}: registration,
 * login with a device, deletion, name and nickname, subscription, public visibility, online state,
 * last-online time and uploading a log file. Lookups cover a registration check, a batch find by a
 * list of names and a paged public listing. Most calls return Call<Void>, so callers learn the
 * outcome only from the HTTP status.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.Device
import de.belvezo.messenger.api.model.Last
import de.belvezo.messenger.api.model.Nickname
import de.belvezo.messenger.api.model.Publicly
import de.belvezo.messenger.api.model.State
import de.belvezo.messenger.api.model.Subscription
import de.belvezo.messenger.api.model.User
import de.belvezo.messenger.api.model.Visible

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

internal interface UserService {

    /**
     * The new name is a path segment here, URL-encoded by Retrofit, whereas setNickname sends its
     * value as a JSON body.
     */
    @PUT("users/{userName}/{name}")
    fun setName(
        @Path("userName") userName: String,
        @Path("name") name: String
    ): Call<Void>

    @PUT("users/{userName}/nickname")
    fun setNickname(
        @Path("userName") userName: String,
        @Body nickname: Nickname
    ): Call<Void>

    /**
     * No user appears in the path: the nickname is checked on its own, and the answer comes only
     * as the HTTP status.
     */
    @POST("users/check-nickname")
    fun checkNickname(
        @Body nickname: Nickname
    ): Call<Void>

    @DELETE("users/{userName}")
    fun delete(
        @Path("userName") userName: String
    ): Call<Void>

    @GET("users/{userName}/registered")
    fun isRegistered(
        @Path("userName") userName: String
    ): Call<Boolean>

    @POST("users")
    fun register(
        @Body user: User
    ): Call<User>

    @POST("users/{userName}/login")
    fun login(
        @Path("userName") userName: String,
        @Body device: Device
    ): Call<Void>

    @PUT("users/{userName}/subscription")
    fun setSubscription(
        @Path("userName") userName: String,
        @Body subscription: Subscription
    ): Call<Void>

    @PUT("users/{userName}/publicly")
    fun setPublicly(
        @Path("userName") userName: String,
        @Body publicly: Publicly
    ): Call<Void>

    @POST("users/find")
    fun findUsers(
        @Body userNames: List<String>
    ): Call<List<User>>

    /**
     * Paging defaults to page 0 of size 10, and no sort parameter is sent.
     */
    @GET("users/{userName}/publicly")
    fun findAllPublicly(
        @Path("userName") userName: String,
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 10
    ): Call<List<User>>

    /**
     * getState and setState share one path: GET reads the State and POST writes it.
     */
    @GET("users/{userName}/state")
    fun getState(
        @Path("userName") userName: String
    ): Call<State>

    @POST("users/{userName}/state")
    fun setState(
        @Path("userName") userName: String,
        @Body state: State
    ): Call<Void>

    @GET("users/{userName}/last-online")
    fun getLastOnline(
        @Path("userName") userName: String
    ): Call<Last>

    @PUT("users/{userName}/last-online")
    fun setLastOnline(
        @Path("userName") userName: String,
        @Body visible: Visible
    ): Call<Void>

    @Multipart
    @POST("users/{userName}/log")
    fun uploadLog(
        @Path("userName") userName: String,
        @Part file: MultipartBody.Part
    ): Call<Void>
}
