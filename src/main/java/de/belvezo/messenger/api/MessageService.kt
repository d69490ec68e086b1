/*
 * Retrofit interface for message traffic: sending text or files, posting delivery receipts and
 * typing notices, querying receipt status, fetching spooled notifications for a user, deleting
 * uploaded files or links, and downloading content from an absolute URI.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.Message
import de.belvezo.messenger.api.model.Notification
import de.belvezo.messenger.api.model.Receipt
import de.belvezo.messenger.api.model.ReceiptStatus
import de.belvezo.messenger.api.model.ReceiptStatusRequest

import java.net.URI

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface MessageService {

    @POST("messages/send")
    fun send(
        @Body message: Message
    ): Call<Receipt>

    /**
     * Multipart upload in which thumb may be null, and Retrofit then leaves that part out; the
     * message metadata travels as the part named message.
     */
    @Multipart
    @POST("messages/send-file")
    fun sendFile(
        @Part thumb: MultipartBody.Part?,
        @Part file: MultipartBody.Part,
        @Part("message") message: RequestBody
    ): Call<Receipt>

    @POST("messages/receipt")
    fun receipt(
        @Body receipt: Message
    ): Call<Void>

    @POST("messages/receipt-status")
    fun receiptStatus(
        @Body request: ReceiptStatusRequest
    ): Call<List<ReceiptStatus>>

    @POST("messages/typing")
    fun typing(
        @Body message: Message
    ): Call<Void>

    @GET("messages/spool/{userName}")
    fun getSpoolMessages(
        @Path("userName") userName: String
    ): Call<List<Notification>>

    @DELETE("files/delete")
    fun deleteFile(
        @Query("path") path: String
    ): Call<Void>

    @DELETE("links/delete")
    fun deleteLink(
        @Query("path") path: String
    ): Call<Void>

    @Streaming
    @GET
    fun download(
        @Url uri: URI
    ): Call<ResponseBody>
}
