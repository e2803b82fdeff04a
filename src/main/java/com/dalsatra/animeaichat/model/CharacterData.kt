/*
 * Holds one character's prompt text, display strings, Int image values, sort order, predefined
 * messages and availability flag.
 */
package com.dalsatra.animeaichat.model

data class CharacterData(
    val id: String,
    val systemDescription: String,
    val uiName: String,
    val uiDescription: String,
    val uiCharImage: Int,
    val uiBgImage: Int,
    val uiAvatarBig: Int,
    val uiAvatarSmall: Int,
    val order: Int,
    val predefinedMessages: List<ChatMessage>,
    val isAvailable: Boolean
)
