/*
 * One chat message as a role and text pair, used in both requests and replies.
 */
package com.dalsatra.animeaichat.network

data class ApiRequestMessage(
    val role: String,
    val content: String
)
