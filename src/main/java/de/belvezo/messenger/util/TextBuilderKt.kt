/*
 * Turns the first occurrence of a website's bare host name in the text into a clickable link to
 * the full URL, and returns the same builder so calls can be chained.
 */
@file:JvmName("TextBuilderKt")

package de.belvezo.messenger.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import java.net.URI

fun SpannableStringBuilder.applyWebsiteLink(websiteUrl: String): SpannableStringBuilder {
    val docomoLink = URI(websiteUrl).host
        .removePrefix("www.")

    val start = this.indexOf(docomoLink)

    if (start >= 0) {
        this.setSpan(
            URLSpan(websiteUrl),
            start,
            start + docomoLink.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    return this;
}
