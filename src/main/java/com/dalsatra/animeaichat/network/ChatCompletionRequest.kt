/*
 * JSON body for v1/reply. Gson uses the property names as keys, so the snake_case names are the
 * wire format.
 */
package com.dalsatra.animeaichat.network

data class ChatCompletionRequest(
    val model: String,
    val messages: List<ApiRequestMessage>,
    val max_tokens: Int,
    val temperature: Float,
    val presence_penalty: Float,
    val frequency_penalty: Float,
)
