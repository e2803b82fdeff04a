/*
 * Parsed reply from v1/reply. Each Choice holds a message in the same role and content shape that
 * requests use.
 */
package com.dalsatra.animeaichat.network

data class ChatCompletionResponse(
    val id: String,
    val usage: Map<String, Int>,
    val choices: List<Choice>,
) {
    data class Choice(
        val index: Int,
        val message: ApiRequestMessage,
        val finish_reason: String,
    )
}
