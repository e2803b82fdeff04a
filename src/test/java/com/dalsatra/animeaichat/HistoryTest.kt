/*
 * Tests that a chat survives leaving the screen in two ways. Stopping writes the conversation to
 * Prefs under the character's key, and a new screen for the same intent reloads it. A system
 * recreation restores the rows and the typed draft from the saved Bundle.
 */
package com.dalsatra.animeaichat

import android.os.Bundle
import android.widget.EditText
import com.dalsatra.animeaichat.activity.ChatActivity
import com.dalsatra.animeaichat.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class HistoryTest : AppTest() {

    @Test
    fun chatIsStoredOnStopAndRestoredWhenReopened() {
        val backend = startBackend()
        val controller = Host.openChat(1)
        val chat = controller.get()
        Host.send(chat, "Hi")
        backend.failStatus = 500
        // The failed send leaves an error row, which must not be stored.
        Host.send(chat, "Again")
        assertEquals(chat.getString(R.string.chat_error), Host.rows(chat).last())
        // Stopping triggers the write, under the key of the character on page 1.
        controller.pause().stop()
        assertTrue(Prefs.getString("CHARACTER_PIXIE", "").contains("You said: Hi."))

        // The same intent carries the same order extra, so the same stored history is read.
        val reopened = Robolectric.buildActivity(ChatActivity::class.java, chat.intent).setup().get()
        Host.idle()
        val pixie = Constants.CHARACTERS[1]
        // the header and the character's examples come back once; the error row is dropped
        assertEquals(listOf(pixie.uiName) + pixie.predefinedMessages.map { it.message } + listOf("Hi", "You said: Hi. Tell me more", "Again"),
            Host.rows(reopened))
    }

    @Test
    fun recreatedScreenKeepsMessagesAndTypedText() {
        startBackend()
        val controller = Host.openChat(0)
        Host.send(controller.get(), "Hi")
        val rows = Host.rows(controller.get())
        controller.get().findViewById<EditText>(R.id.userMessageEditText).setText("draft")

        // recreated as the system does it: state saved, screen gone, a new one made from the state
        val state = Bundle()
        // saveInstanceState runs before destroy to fill the Bundle that setup(state) hands to the
        // new screen.
        controller.saveInstanceState(state).pause().stop().destroy()
        val recreated = Robolectric.buildActivity(ChatActivity::class.java, controller.intent).setup(state).get()
        Host.idle()
        assertEquals(rows, Host.rows(recreated))
        // Text that was typed but never sent is kept as well.
        assertEquals("draft", recreated.findViewById<EditText>(R.id.userMessageEditText).text.toString())
    }
}
