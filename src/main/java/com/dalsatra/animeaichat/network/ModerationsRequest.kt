/*
 * Holds the single input string for a moderation request.
 */
package com.dalsatra.animeaichat.network

data class ModerationsRequest(
    val input: String
)
