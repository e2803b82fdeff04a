/*
 * Tests the chat screen's send path against a backend started for each test. A sent message first
 * shows a typing row, and the reply from another thread replaces it. Coins and Prefs counters
 * change only on a successful reply. Each test opens a chat through Host, which launches the app,
 * turns the pager and taps the chat button. Host then lets the main looper run until the typing
 * row is gone. Failure, blank input and the rating-prompt case are each checked on their own.
 */
package com.dalsatra.animeaichat

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.dalsatra.animeaichat.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTest : AppTest() {

    @Test
    fun sentMessagesGetCleanedRepliesAndCostCoins() {
        startBackend()
        val chat = Host.openChat(0).get()
        val input = chat.findViewById<EditText>(R.id.userMessageEditText)
        val coins = chat.findViewById<TextView>(R.id.coinsCount)
        // With Prefs cleared before each test, a fresh chat shows a balance of 50.
        assertEquals("50", coins.text.toString())

        input.setText("Hi")
        chat.findViewById<TextView>(R.id.sendButton).performClick()
        // Right after the click the typing row is still last, because the reply comes back from
        // another thread.
        assertEquals(listOf("Hi", chat.getString(R.string.typing)), Host.rows(chat).takeLast(2))
        // the keyboard's send key waits for the pending reply, as the button does
        input.setText("Again")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // The second send, made while a reply is pending, adds no row: the last two rows are
        // unchanged.
        assertEquals(listOf("Hi", chat.getString(R.string.typing)), Host.rows(chat).takeLast(2))
        Host.waitFor { Host.rows(chat).last() != chat.getString(R.string.typing) }
        // "Yumi: " is removed; a reply that stopped is kept whole
        assertEquals(listOf("Hi", "You said: Hi. Tell me more"), Host.rows(chat).takeLast(2))
        // One successful reply costs 10 coins, from 50 to 40; the ignored "Again" cost nothing.
        assertEquals("40", coins.text.toString())

        // Eighty repeats of "word " make the echoed reply long enough to be cut.
        input.setText("Hello there. " + "word ".repeat(80))
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Host.waitFor { Host.rows(chat).last() != chat.getString(R.string.typing) }
        // cut at max_tokens: the reply ends at its last full sentence
        assertEquals("You said: Hello there.", Host.rows(chat).last())
        assertEquals("30", coins.text.toString())
        // Two successes are counted, because the dropped "Again" never reached the backend.
        assertEquals(2, Prefs.getInt("SUCCESS_RESPONSES_COUNT", 0))
        // The long message alone is enough to push the prompt total past 100.
        assertTrue(Prefs.getInt("TOTAL_PROMPT_COUNT", 0) > 100)
        // Completion counts add up per reply: 7 for the first reply and 70 for the cut one.
        assertEquals(7 + 70, Prefs.getInt("TOTAL_COMPLETION_COUNT", 0))
    }

    @Test
    fun failingBackendShowsErrorRowAndCostsNothing() {
        // startBackend returns the backend, so failStatus is set before the chat opens and the
        // reply call fails with 500.
        startBackend().failStatus = 500
        val chat = Host.openChat(0).get()
        Host.send(chat, "Hi")

        // The error row takes the typing row's place, and the balance and success count stay
        // untouched.
        assertEquals(listOf("Hi", chat.getString(R.string.chat_error)), Host.rows(chat).takeLast(2))
        assertEquals("50", chat.findViewById<TextView>(R.id.coinsCount).text.toString())
        assertEquals(0, Prefs.getInt("SUCCESS_RESPONSES_COUNT", 0))
    }

    @Test
    fun emptyInputSendsNothing() {
        val backend = startBackend()
        val chat = Host.openChat(0).get()
        val before = Host.rows(chat)
        // Whitespace-only text is treated as empty.
        chat.findViewById<EditText>(R.id.userMessageEditText).setText("   ")
        chat.findViewById<TextView>(R.id.sendButton).performClick()
        Host.idle()

        assertEquals(before, Host.rows(chat))
        // backend.calls records request paths; the reply path must never appear.
        assertTrue("/v1/reply" !in backend.calls)
    }

    @Test
    fun ratePromptWithoutReviewInfoLetsTheSendGoOn() {
        startBackend()
        // Five earlier successes make this send bring up the rate prompt. With no review info, the
        // send still completes and APP_RATED stays false.
        Prefs.putInt("SUCCESS_RESPONSES_COUNT", 5)
        val chat = Host.openChat(0).get()
        Host.send(chat, "Hi")

        assertEquals("You said: Hi. Tell me more", Host.rows(chat).last())
        assertFalse(Prefs.getBoolean("APP_RATED", false))
    }
}
