// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves v1/reply, v1/checkForceUpdate and v1/moderations with the app's own request and response
// classes. A reply is built from the request: the character that the prompt ends with answers the
// last "User:" line. The tests start it in-process; it is not part of the app.
package com.dalsatra.animeaichat.backend

import com.dalsatra.animeaichat.network.ApiRequestMessage
import com.dalsatra.animeaichat.network.ChatCompletionRequest
import com.dalsatra.animeaichat.network.ChatCompletionResponse
import com.dalsatra.animeaichat.network.ForceUpdateResponse
import com.dalsatra.animeaichat.network.ModerationsRequest
import com.dalsatra.animeaichat.network.ModerationsResponse
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves on 127.0.0.1:[port]; asks for an update below [minVersion]; flags texts holding one of
 * [flaggedWords].
 */
class Backend(port: Int, private val minVersion: Int, private val flaggedWords: List<String>) {

    /** When set, every call is answered with this HTTP status instead. */
    @Volatile
    var failStatus: Int? = null

    /** The paths called so far. */
    val calls: MutableList<String> = CopyOnWriteArrayList()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        calls.add(path)
        val body = exchange.requestBody.reader().readText()
        val answer: Any? = when ("${exchange.requestMethod} $path") {
            "POST /v1/reply" -> reply(gson.fromJson(body, ChatCompletionRequest::class.java))
            "GET /v1/checkForceUpdate" -> ForceUpdateResponse(version(exchange) < minVersion)
            "POST /v1/moderations" -> gson.fromJson(body, ModerationsRequest::class.java).input.lowercase()
                .let { text -> ModerationsResponse(flaggedWords.any { text.contains(it.lowercase()) }) }
            else -> null
        }
        val status = failStatus ?: if (answer == null) 404 else 200
        val bytes = (if (status == 200) gson.toJson(answer) else "{}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun version(exchange: HttpExchange): Int = (exchange.requestURI.query ?: "").split('&')
        .map { it.split('=', limit = 2) }
        .firstOrNull { it[0] == "app_version" }
        ?.getOrNull(1)?.toIntOrNull() ?: 0

    /** The prompt ends with "User:<text><Name>:", the text ending in '.', '!' or '?'. */
    private fun reply(request: ChatCompletionRequest): ChatCompletionResponse {
        val prompt = request.messages.joinToString("\n") { it.content }
        val lastLine = prompt.substringAfterLast("User:").removeSuffix(":")
        val nameStart = lastLine.lastIndexOfAny(charArrayOf('.', '!', '?')) + 1
        val name = lastLine.substring(nameStart)
        val words = "$name: You said: ${lastLine.substring(0, nameStart)} Tell me more".split(' ').filter { it.isNotEmpty() }
        val content = words.take(request.max_tokens).joinToString(" ")
        val promptTokens = words(prompt)
        val completionTokens = words(content)
        return ChatCompletionResponse(
            id = "reply-${calls.size}",
            usage = mapOf(
                "prompt_tokens" to promptTokens,
                "completion_tokens" to completionTokens,
                "total_tokens" to promptTokens + completionTokens
            ),
            choices = listOf(
                ChatCompletionResponse.Choice(
                    index = 0,
                    message = ApiRequestMessage(role = "assistant", content = content),
                    finish_reason = if (words.size > request.max_tokens) "length" else "stop"
                )
            )
        )
    }

    private fun words(text: String) = text.split(Regex("\\s+")).count { it.isNotEmpty() }
}
