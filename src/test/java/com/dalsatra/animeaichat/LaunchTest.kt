/*
 * Tests a full launch through Host. The launcher activity is MainActivity, the startup providers
 * have initialized ads, the four characters are loaded in order, and the first page shows its
 * name, description and the app version.
 */
package com.dalsatra.animeaichat

import android.widget.TextView
import com.dalsatra.animeaichat.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun launchShowsFirstCharacterAndVersion() {
        val activity = Host.launch().get()

        assertTrue(activity is MainActivity)
        // the splash theme hands over to the app's theme
        assertEquals(R.style.Theme_AnimeAICHat, activity.themeResId)
        assertTrue(ChatApp.instance.adsInitialized)
        // The four character orders must come out as 0 to 3, in that order.
        assertEquals(listOf(0, 1, 2, 3), Constants.CHARACTERS.map { it.order })
        assertEquals("Yumi", activity.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(activity.getString(R.string.yumi_ui_description), activity.findViewById<TextView>(R.id.tvDescription).text.toString())
        assertEquals("Version 2.1.0", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        // Prints the shown labels to the test output; it asserts nothing.
        println("Started ${activity.javaClass.simpleName}: " + listOf(R.id.tvName, R.id.tvDescription, R.id.tvVersion)
            .joinToString(" | ") { activity.findViewById<TextView>(it).text })
    }
}
