/*
 * Tests the single system message that PromptGenerator builds for a reply. The character's prompt
 * comes first, then a language instruction, then recent history with speaker labels, and finally
 * the new message ending in the character's name. The punctuation rule applied to each turn is
 * checked on its own.
 */
package com.dalsatra.animeaichat

import com.dalsatra.animeaichat.model.CharacterData
import com.dalsatra.animeaichat.model.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PromptGeneratorTest {

    private val example = ChatMessage(role = "assistant", message = "Example", messageType = ChatMessage.TYPE_PREDEFINED)
    private val yumi = CharacterData("CHARACTER_YUMI", "You are Yumi. ", "Yumi", "", 0, 0, 0, 0, 0, listOf(example), true)

    /**
     * Odd-numbered messages are user turns and even ones are assistant turns, with texts m1, m2
     * and so on.
     */
    private fun history(count: Int) = (1..count).map { ChatMessage(role = if (it % 2 == 1) "user" else "assistant", message = "m$it") }

    private fun prompt(history: List<ChatMessage>, text: String = "Hi") =
        PromptGenerator.getReplyMessagePrompt(yumi, history, text).single().also { assertEquals("system", it.role) }.content

    @Test
    fun promptEndsWithTheNewMessageAndTheCharactersName() {
        // Trailing spaces are trimmed before the period is added.
        val content = prompt(history(2), "How are you  ")
        assertTrue(content.startsWith("You are Yumi. Respond in the language User used last."))
        assertTrue(content.endsWith("\nUser:How are you.Yumi:"))
        assertTrue(content.contains("Chat history:[Yumi:Example., User:m1., Yumi:m2.]."))
    }

    @Test
    fun historyKeepsTheLastSixAndExamplesOnlyUnderEightMessages() {
        val seven = prompt(history(7))
        // With seven messages, under eight, the example is kept, and only the last six (m2 to m7)
        // remain.
        assertTrue(seven.contains("Chat history:[Yumi:Example., Yumi:m2., User:m3., Yumi:m4., User:m5., Yumi:m6., User:m7.]."))
        val eight = prompt(history(8))
        // With eight messages, only m3 to m8 remain and the example is dropped.
        assertTrue(eight.contains("Chat history:[User:m3., Yumi:m4., User:m5., Yumi:m6., User:m7., Yumi:m8.]."))
        assertFalse(eight.contains("Example"))
    }

    @Test
    fun ensurePunctuationEndsEveryTurnWithOneMark() {
        assertEquals("Hi.", PromptGenerator.ensurePunctuation("Hi"))
        assertEquals("Hi?", PromptGenerator.ensurePunctuation("Hi?  "))
        assertEquals("Wow!", PromptGenerator.ensurePunctuation("Wow!"))
        // Empty input becomes a lone period.
        assertEquals(".", PromptGenerator.ensurePunctuation(""))
    }
}
