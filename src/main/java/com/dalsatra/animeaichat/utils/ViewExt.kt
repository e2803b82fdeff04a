/*
 * Kotlin extensions on View and ViewGroup for resource lookups, visibility changes with or without
 * a fade, a click listener that briefly blocks repeat taps, and inflation. The fade helpers run on
 * the view's ViewPropertyAnimator, and each one sets its own listener. The fade-out helpers change
 * visibility only when the fade ends, then reset alpha to 1, so a later plain visible() shows an
 * opaque view.
 */
package com.dalsatra.animeaichat.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * Default fade length, in milliseconds, for the alpha helpers below.
 */
const val SHORT_ANIMATION_DURATION = 200L

fun View.str(@StringRes resId: Int): String = context.getString(resId)
fun View.str(@StringRes resId: Int, vararg formatArgs: Any?): String = context.getString(resId, *formatArgs)

fun View.color(@ColorRes resId: Int) = context.color(resId)

fun View.int(@IntegerRes resId: Int) = resources.getInteger(resId)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visibleAlpha(
    duration: Long = SHORT_ANIMATION_DURATION,
    startDelay: Long = 0,
    onAnimationEnd: (() -> Unit)? = null
) {
    // A fade still running is cancelled first: its listener runs now, so a fade-out can't hide
    // the view after this call.
    animate().cancel()
    // Already visible, opaque views return at once, so the callback is not invoked in that case.
    if (visibility == View.VISIBLE && alpha == 1f) {
        return
    }
    alpha = 0f
    visible()
    animate().apply {
        alpha(1f)
        setDuration(duration)
        setStartDelay(startDelay)
        setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd?.invoke()
            }
        })

    }
}

fun View.goneAlpha(
    duration: Long = SHORT_ANIMATION_DURATION,
    startDelay: Long = 0,
    onAnimationEnd: (() -> Unit)? = null
) {
    // A view that is already gone is left as is, and the callback never runs. Unlike visibleAlpha,
    // this does not cancel a running animation first.
    if (visibility == View.GONE) {
        return
    }
    // Starting from full opacity makes the fade cover the whole 1-to-0 range, whatever alpha the
    // view had before.
    alpha = 1f
    animate().apply {
        alpha(0F)
        setDuration(duration)
        setStartDelay(startDelay)
        setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Animator calls onAnimationEnd on cancel as well, so a cancelled fade-out still
                // hides the view and restores its alpha.
                gone()
                alpha = 1f
                onAnimationEnd?.invoke()
            }
        })

    }
}

fun View.invisibleAlpha(
    duration: Long = SHORT_ANIMATION_DURATION,
    startDelay: Long = 0,
    onAnimationEnd: (() -> Unit)? = null
) {
    // Works the same way as goneAlpha, but the view ends INVISIBLE, so it keeps its space in the
    // layout.
    if (visibility == View.INVISIBLE) {
        return
    }
    alpha = 1f
    animate().apply {
        alpha(0F)
        setDuration(duration)
        setStartDelay(startDelay)
        setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                invisible()
                alpha = 1f
                onAnimationEnd?.invoke()
            }
        })
    }
}

/**
 * getDimensionPixelOffset truncates the pixel size to an Int, so 10.5 px gives 10.
 */
fun View.dpToPx(@DimenRes dimenResId: Int): Int = resources.getDimensionPixelOffset(dimenResId)


// Disables the view while the click is handled and re-enables it after 150 ms.
fun View.safeClickListener(clickAction: (view: View) -> Unit) {
    this.setOnClickListener {
        this.isClickable = false
        clickAction(this)
        // The 150 ms count starts after clickAction returns, because the re-enable is posted only
        // then.
        this.postDelayed({ this.isClickable = true }, 150)
    }
}

fun View.removeClickListener() {
    setOnClickListener(null)
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    // With attachToRoot false, the parent only supplies layout params and the new view is
    // returned. With true, the view is added to this ViewGroup, and this ViewGroup is returned.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
