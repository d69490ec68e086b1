/*
 * Builds a configured Retrofit instance and hands out service proxies from it. The constructor
 * does all the work. It creates an OkHttpClient with the given timeouts in seconds, HTTP/1.1 only,
 * a BasicAuthInterceptor built from userName and password, and the supplied TLS socket factory and
 * trust manager. It then wraps that client in Retrofit with a Gson converter. Changing the var
 * properties after construction does not affect the client or Retrofit already built.
 */
package de.belvezo.messenger.api

import com.google.gson.GsonBuilder

import de.belvezo.messenger.api.interceptor.BasicAuthInterceptor

import java.net.URL
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class VoiceAppApiBuilder internal constructor(
    var baseUrl: String,
    var userName: String,
    var password: String,
    var connectTimeout: Long,
    var readWriteTimeout: Long,
    sslSocketFactory: SSLSocketFactory,
    trustManager: X509TrustManager
) {

    private val client: OkHttpClient
    private val retrofit: Retrofit

    init {
        // Parsed once so the hostname verifier can compare against it; a malformed baseUrl throws
        // MalformedURLException here.
        val baseHost = URL(baseUrl).host

        // Create OkHttpClient
        client = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readWriteTimeout, TimeUnit.SECONDS)
            .writeTimeout(readWriteTimeout, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .protocols(
                Collections.singletonList(
                    Protocol.HTTP_1_1
                )
            )
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .addInterceptor(
                BasicAuthInterceptor(
                    userName, password
                )
            )
            .sslSocketFactory(sslSocketFactory, trustManager)
            // Only accept the host of the base URL the client was built with, with a certificate issued for it
            .hostnameVerifier { hostname, session ->
                hostname == baseHost &&
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
            .build()

        // serializeNulls writes null fields as JSON null instead of dropping them from request
        // bodies.
        val gson = GsonBuilder()
            .serializeNulls()
            .create()

        // Create Retrofit
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    gson
                )
            )
            .client(client)
            .build()
    }

    /**
     * Returns a Retrofit proxy for the given interface, sharing this builder's client and
     * converter.
     */
    fun <T> buildService(service: Class<T>): T {
        return retrofit.create(service)
    }
}
