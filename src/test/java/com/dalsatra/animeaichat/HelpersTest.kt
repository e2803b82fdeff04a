/*
 * Tests small helpers: Prefs storage including raw double bits, string-to-int parsing, null-safe
 * text, colour spans, the done-key listener and the fade-in during a fade-out. As an AppTest it
 * starts with cleared Prefs.
 */
package com.dalsatra.animeaichat

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dalsatra.animeaichat.activity.actionDone
import com.dalsatra.animeaichat.utils.Prefs
import com.dalsatra.animeaichat.utils.coloredSpan
import com.dalsatra.animeaichat.utils.goneAlpha
import com.dalsatra.animeaichat.utils.int
import com.dalsatra.animeaichat.utils.string
import com.dalsatra.animeaichat.utils.visibleAlpha
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

class HelpersTest : AppTest() {

    @Test
    fun prefsKeepEachValueAndDoublesBitForBit() {
        // -0.0 equals 0.0 but differs in its bits, so it only round-trips if the raw bits are
        // stored.
        Prefs.applyEdit { putDouble("d", -0.0).putString("s", "x").putLong("l", 7L) }
        assertEquals(java.lang.Double.doubleToRawLongBits(-0.0), java.lang.Double.doubleToRawLongBits(Prefs.getDouble("d", 1.0)))
        // A key that is missing returns the given default.
        assertEquals(2.5, Prefs.getDouble("missing", 2.5), 0.0)
        assertEquals("x", Prefs.getString("s", ""))
        assertEquals(7L, Prefs.getLong("l", 0L))
        Prefs.remove("s")
        assertFalse(Prefs.contains("s"))
    }

    @Test
    fun textHelpersParseColourAndCatchTheDoneKey() {
        assertEquals(12, "12".int)
        // Text that is not a whole number parses to 0 rather than throwing.
        assertEquals(0, "12a".int)
        // A null CharSequence reads as the empty string.
        assertEquals("", (null as CharSequence?).string)
        val span = "Hello world".coloredSpan("world", Color.RED)
        val colour = span.getSpans(0, span.length, ForegroundColorSpan::class.java).single()
        // "world" starts at index 6 of "Hello world", and the span ends at 11, exclusive.
        assertEquals(6 to 11, span.getSpanStart(colour) to span.getSpanEnd(colour))
        // When the word is absent, no span of any kind is added.
        assertEquals(0, "Hello".coloredSpan("world", Color.RED).getSpans(0, 5, Any::class.java).size)

        val edit = EditText(RuntimeEnvironment.getApplication())
        var done: String? = null
        edit.setText("typed")
        edit.actionDone { done = it }
        // The SEND action must not fire the callback; only DONE does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertNull(done)
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("typed", done)
    }

    @Test
    fun visibleAlphaShowsAViewWhoseFadeOutIsStillRunning() {
        ShadowChoreographer.setPaused(true) // frames follow the clock, so a fade can be caught midway
        val view = View(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        view.goneAlpha()
        // After 100 ms the fade-out has begun but not finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A view shown again mid-fade must end VISIBLE at full alpha once all frames have run.
        view.visibleAlpha()
        Host.idle()
        assertEquals(View.VISIBLE to 1f, view.visibility to view.alpha)
    }
}
