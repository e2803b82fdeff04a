/*
 * Tests the version check made at launch. A high backend minimum sends the user to the
 * force-update screen, which offers only the store and refuses back. A smaller minimum leaves the
 * main screen in place. The check answers from another thread, so both tests wait on the looper
 * before asserting.
 */
package com.dalsatra.animeaichat

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.dalsatra.animeaichat.activity.ForceUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ForceUpdateTest : AppTest() {

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun outdatedAppIsSentToTheStore() {
        startBackend(minVersion = 300000)
        val main = Host.launch().get()
        // The test waits until an activity start has been queued, because the response arrives off
        // the main thread.
        Host.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ForceUpdateActivity::class.java.name, intent.component?.className)
        // NEW_TASK together with CLEAR_TASK makes the update screen replace the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)

        val update = Robolectric.buildActivity(ForceUpdateActivity::class.java, intent).setup().get()
        update.findViewById<View>(R.id.btnGP).performClick()
        val store = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.dalsatra.animeaichat", store.dataString)

        // Back is swallowed both ways: onBackPressed does not finish, and onKeyDown reports the
        // key as handled.
        update.onBackPressed()
        assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(update.isFinishing)
    }

    @Test
    fun currentAppStaysOnMainScreen() {
        val backend = startBackend(minVersion = 201000)
        val main = Host.launch().get()
        Host.waitFor { "/v1/checkForceUpdate" in backend.calls }
        // Nothing happens here that could be waited for, so a short sleep gives the response time
        // to arrive before the test checks that no start was queued.
        Thread.sleep(300)
        Host.idle()
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
