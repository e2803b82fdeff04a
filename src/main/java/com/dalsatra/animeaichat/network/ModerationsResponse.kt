/*
 * Holds the one verdict a moderation reply carries, read by callers as `body()?.flagged`.
 */
package com.dalsatra.animeaichat.network

data class ModerationsResponse(
    val flagged: Boolean
)
