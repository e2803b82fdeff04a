/*
 * Builds the single system message sent to the chat API for a character's reply.
 * getReplyMessagePrompt concatenates the character's system description, fixed instructions, a
 * bracketed transcript of recent history and the new user line ending with the character's name,
 * so the model continues as that character. generateHistoryPart keeps at most the last six
 * messages and may put the character's predefined examples in front of them; ensurePunctuation
 * makes every line end in a terminal mark.
 */
package com.dalsatra.animeaichat

import com.dalsatra.animeaichat.model.CharacterData
import com.dalsatra.animeaichat.model.ChatMessage
import com.dalsatra.animeaichat.network.ApiRequestMessage

object PromptGenerator {

    const val NEW_LINE = "\n"

    const val PROMPT_REPLY_SAME_LANGUAGE = "Respond in the language User used last."
    const val PROMPT_ASK_QUESTION = "Ask a follow-up question."

    var usePredefinedMessages = true

    fun getReplyMessagePrompt(char: CharacterData, history: List<ChatMessage>, newUserMessage: String): List<ApiRequestMessage> {

        val historyMessages = generateHistoryPart(
            char,
            history
        )
        // Ends with the character's name and a colon with nothing after it, e.g. a user text "Hi"
        // gives User:Hi.<name>: for the model to complete.
        val inputMessagePart =
            "${Constants.ROLE_USER_SYSTEM_DISPLAY_NAME}:${ensurePunctuation(newUserMessage)}" + "${char.uiName}:"

        // the follow-up question is requested on roughly every other reply
        val systemPromptContent = char.systemDescription +
                PROMPT_REPLY_SAME_LANGUAGE +
                if (System.currentTimeMillis() % 2 == 0L) {
                    // Chosen by the parity of the current time in milliseconds, so an even
                    // millisecond adds the instruction and an odd one adds nothing.
                    PROMPT_ASK_QUESTION
                } else {
                    ""
                } +
                NEW_LINE +
                historyMessages +
                NEW_LINE +
                inputMessagePart

        return listOf(
            ApiRequestMessage(
                role = Constants.ROLE_SYSTEM,
                content = systemPromptContent
            )
        )
    }

    private fun generateHistoryPart(character: CharacterData, messagesHistory: List<ChatMessage>): String {
        val maxHistoryCount = Constants.DEFAULT_MESSAGES_HISTORY_COUNT
        // Fewer than six messages pass through unchanged; otherwise takeLast keeps the newest six,
        // so a history of 10 keeps indexes 4 to 9.
        val shortHistory = if(messagesHistory.size < maxHistoryCount) {
            messagesHistory
        } else {
            messagesHistory.takeLast(maxHistoryCount)
        }
        // The predefined examples are prepended only while the untrimmed history has fewer than 8
        // messages, and joinToString separates all parts with its default comma and space.
        val historyMessageParts = ((if(
            usePredefinedMessages &&
            messagesHistory
                .size < 8
        ) {
            character.predefinedMessages
        } else {
            emptyList()
        }) + shortHistory).joinToString(transform = {
            when(it.role) {
                // Every role other than user, including system, is labelled with the character's
                // name.
                Constants.ROLE_USER -> "${Constants.ROLE_USER_SYSTEM_DISPLAY_NAME}:${ensurePunctuation(it.message)}"
                else -> "${character.uiName}:${ensurePunctuation(it.message)}"
            }
        })

        return "${chatHistoryPrefix}${historyMessageParts}${chatHistoryPostfix}"
    }

    const val chatHistoryPrefix = "Chat history:["
    const val chatHistoryPostfix = "]."


    /**
     * Trims trailing whitespace and appends a period unless the text already ends in ?, ! or .,
     * e.g. "hi  " becomes "hi." while "ok? " becomes "ok?".
     */
    fun ensurePunctuation(text: String): String {
        val trimmedMessage = text.trimEnd()
        val lastChar = trimmedMessage.lastOrNull()
        return if(lastChar != null && lastChar in punctuationCharacters) {
            trimmedMessage
        } else {
            "${trimmedMessage}."
        }
    }

    const val punctuationCharacters = "?!."
}
