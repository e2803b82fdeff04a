/*
 * Context, Resources and Activity extensions that shorten resource lookups, package-manager
 * queries, toasts and main-thread posting into single calls. Each function reads the receiver's
 * resources or package manager when called and keeps no state. The resource-id toast overload
 * resolves the string and then calls the String version.
 */
package com.dalsatra.animeaichat.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

const val SYSTEM_NAVIGATION_GESTURE_MODE = 2

fun Context.canPerformIntent(intent: Intent): Boolean {
    // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the ones an
    // implicit startActivity can reach.
    return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
}

fun Context.isAppInstalled(packageName: String): Boolean {
    var installed = false
    // Scans every installed application and stops at the first matching package name; it returns
    // false if none match.
    for (pkg in packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
        if (pkg.packageName == packageName) {
            installed = true
            break
        }
    }
    return installed
}

fun Context.color(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

fun Context.int(@IntegerRes resId: Int): Int {
    return resources.getInteger(resId)
}

fun Context.str(resId: Int): String {
    return getString(resId)
}

fun Context.str(resId: Int, vararg formatArgs: Any?): String {
    return getString(resId, *formatArgs)
}


fun Resources.str(@StringRes resId: Int): String {
    return getString(resId)
}

fun Resources.str(@StringRes resId: Int, vararg formatArgs: Any?): String {
    return getString(resId, *formatArgs)
}

fun Activity.dpToPx(@DimenRes dimenResId: Int): Int {
    // Despite the name, it reads a dimen resource already in pixels and truncates it to an int, so
    // 10.7px becomes 10.
    return resources.getDimensionPixelOffset(dimenResId)
}

/**
 * Run block delayed in ui thread
 */
fun postMain(delay: Long = 0, run: (() -> Unit)? = null) {
    // Each call makes a new Handler on the main looper. Even with delay 0, the block runs later
    // from the message queue, not inline. A null run posts a no-op.
    Handler(Looper.getMainLooper()).postDelayed({ run?.invoke() }, delay)
}


/**
 * Helper for showing toast
 *
 * @param length Duration of Toast
 */
fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

fun Context.showToast(@StringRes messageResId: Int, length: Int = Toast.LENGTH_SHORT) {
    showToast(resources.getString(messageResId), length)
}

fun Context.isFullscreenGestureNavigationMode(): Boolean {
    // getIdentifier returns 0 when the platform has no such resource, so the check below makes
    // those systems report false.
    val resourceMode = this.resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
    if (resourceMode > 0) {
        return this.resources.getInteger(resourceMode) == SYSTEM_NAVIGATION_GESTURE_MODE
    }
    return false
}
