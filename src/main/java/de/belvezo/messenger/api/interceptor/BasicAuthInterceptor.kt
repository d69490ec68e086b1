/*
 * Each request is rebuilt with header(), which replaces any Authorization value it already had,
 * and then continues down the OkHttp chain.
 */
package de.belvezo.messenger.api.interceptor

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's HTTP Basic credentials to every request.
 */
class BasicAuthInterceptor(userName: String, password: String) : Interceptor {

    /**
     * Encoded once at construction, so changed credentials need a new interceptor.
     */
    private val credentials = Credentials.basic(userName, password)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Authorization", credentials)
            .build()
        return chain.proceed(request)
    }
}
