/*
 * Tests the coins sheet, which opens when the balance is too low to send or when the coins badge
 * is tapped. Its watch-ad button grants coins through the rewarded ad. The ad classes answer
 * through posts to the main looper, so every step idles the looper before checking. The `sheet`
 * getter reads the latest dialog each time. `texts` walks a view tree to collect what it shows.
 */
package com.dalsatra.animeaichat

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalsatra.animeaichat.activity.ChatActivity
import com.dalsatra.animeaichat.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class CoinsTest : AppTest() {

    /**
     * Evaluated on each read, so it finds a dialog opened after an earlier check.
     */
    private val sheet get() = ShadowDialog.getLatestDialog()

    private fun coins(chat: ChatActivity) = chat.findViewById<TextView>(R.id.coinsCount).text.toString()

    /**
     * Depth-first: a TextView (EditTexts and Buttons included) gives its text, a ViewGroup gives
     * its children's texts in order, and any other view gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun notEnoughCoinsSheetWatchesAnAdAndSends() {
        startBackend()
        // Five coins is below the cost of a send, so the click opens the not-enough-coins sheet
        // instead of sending.
        Prefs.putInt("COINS_COUNT", 5)
        val chat = Host.openChat(0).get()
        assertEquals("5", coins(chat))
        chat.findViewById<EditText>(R.id.userMessageEditText).setText("Hi")
        chat.findViewById<View>(R.id.sendButton).performClick()
        Host.idle()
        assertEquals(chat.getString(R.string.title_not_enough_coins), sheet.findViewById<TextView>(R.id.title).text.toString())

        sheet.findViewById<View>(R.id.watchAddButton).performClick()
        // The reward is followed by the held message being sent; the wait ends when its reply
        // lands.
        Host.waitFor { Host.rows(chat).last() == "You said: Hi. Tell me more" }
        assertFalse(sheet.isShowing)
        assertEquals("You said: Hi. Tell me more", Host.rows(chat).last())
        // The balance works out as 5 + 50 reward − 10 for the send = 45.
        assertEquals("45", coins(chat))
    }

    @Test
    fun coinsBadgeSheetAddsCoinsWithoutSending() {
        val backend = startBackend()
        val chat = Host.openChat(0).get()
        chat.findViewById<View>(R.id.coinsContainer).performClick()
        Host.idle()
        assertEquals(chat.getString(R.string.title_add_coins), sheet.findViewById<TextView>(R.id.title).text.toString())
        sheet.findViewById<View>(R.id.watchAddButton).performClick()
        Host.idle()
        // The balance works out as 50 + 50 reward = 100, with no reply requested.
        assertEquals("100", coins(chat))
        assertTrue("/v1/reply" !in backend.calls)

        chat.findViewById<View>(R.id.coinsContainer).performClick()
        Host.idle()
        // "Later" closes the sheet and leaves the balance as it was.
        sheet.findViewById<View>(R.id.later_button).performClick()
        assertFalse(sheet.isShowing)
        assertEquals("100", coins(chat))
    }

    @Test
    fun adsNeverInitializedShowErrorLoadingAd() {
        // started without the launch's providers, so androidx.startup never initialized ads
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("order", 0)).setup().get()
        Host.idle()
        chat.findViewById<View>(R.id.coinsContainer).performClick()
        Host.idle()
        sheet.findViewById<View>(R.id.watchAddButton).performClick()
        Host.idle()
        // The load failure appears as text somewhere in the window, the loading view is hidden,
        // and no coins are granted.
        assertTrue("Error loading ad" in texts(chat.window.decorView))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.adLoadingView).visibility)
        assertEquals("50", coins(chat))
    }
}
