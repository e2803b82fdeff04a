/*
 * Converts a nullable CharSequence to a String, Int or Uri without null checks, and colors the
 * first occurrence of a substring with a ForegroundColorSpan.
 */
package com.dalsatra.animeaichat.utils

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

val CharSequence?.string: String
    get() = this?.let { this.toString() } ?: ""

val CharSequence?.int: Int
    get() = this?.let { this.string.toIntOrNull() } ?: 0

val CharSequence.toUri: Uri
    get() = Uri.parse(this.string)

fun String.coloredSpan(target: String, @ColorInt color: Int): SpannableString {
    // Only the first occurrence is colored: for "Get 5 coins" with target "5", the span covers
    // indices 4 to 5.
    val startIndex = this.indexOf(target)
    val endIndex = startIndex.plus(target.length)
    return SpannableString(this).apply {
        // target may be absent from the text
        if (startIndex >= 0) {
            setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

fun SpannableString.coloredSpan(target: String, @ColorInt color: Int): SpannableString {
    val startIndex = this.indexOf(target)
    val endIndex = startIndex.plus(target.length)
    // Copying a Spanned keeps its earlier spans, so calls can be chained to color several targets.
    return SpannableString(this).apply {
        // target may be absent from the text
        if (startIndex >= 0) {
            setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
