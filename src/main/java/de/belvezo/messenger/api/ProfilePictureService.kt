/*
 * Retrofit interface for profile pictures keyed by a base name: a batch check, a multipart upload
 * of picture and thumbnail, deletion, and separate downloads for the full image and the thumbnail.
 */
package de.belvezo.messenger.api

import de.belvezo.messenger.api.model.CheckProfilePicture

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

internal interface ProfilePictureService {

    /**
     * Sends a list of CheckProfilePicture entries and gets a list of the same type back in one
     * round trip.
     */
    @POST("profile-pictures/check")
    fun check(
        @Body checkProfilePictures: List<CheckProfilePicture>
    ): Call<List<CheckProfilePicture>>

    /**
     * Unlike the message upload, both thumb and file are required here.
     */
    @Multipart
    @POST("profile-pictures/{baseName}")
    fun upload(
        @Path("baseName") baseName: String,
        @Part thumb: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ): Call<Void>

    @DELETE("profile-pictures/{baseName}")
    fun delete(
        @Path("baseName") baseName: String
    ): Call<Void>

    @GET("profile-pictures/{baseName}")
    fun download(
        @Path("baseName") baseName: String
    ): Call<ResponseBody>

    @GET("profile-pictures/{baseName}/thumb")
    fun downloadThumb(
        @Path("baseName") baseName: String
    ): Call<ResponseBody>
}
