/*
 * Holds app-wide settings in one object: legal page addresses, chat model request parameters, coin
 * amounts, intent and Play Store strings, message role names and the character list. PACKAGE,
 * DISPLAY_APP_NAME and CHARACTERS start empty and are filled by ChatApp at startup, so they carry
 * real values only after that has run.
 */
package com.dalsatra.animeaichat

import com.dalsatra.animeaichat.model.CharacterData

object Constants {

    var PACKAGE: String = ""
    private const val INTENT_EXTRA_PREFIX = "INTENT"
    var DISPLAY_APP_NAME: String = ""

    var TERMS: String = "http://legal-pages.example/tou-anime.html"
    var PRIVACY: String = "http://legal-pages.example/pp-anime.html"

    const val HTTP_SCHEME = "http://"
    const val HTTPS_SCHEME = "https://"

    const val SPLASH_FINISH_ANIMATION_DURATION = 400L

    const val PACKAGE_CHROME = "com.android.chrome"
    const val CHROME_MIN_VERSION = 45

    const val MODEL_GPT_3_5_TURBO = "gpt-3.5-turbo"
    /**
     * Kept as a plain number; the app does not use it in any calculation.
     */
    const val PRICE_MODEL_GPT_3_5_TURBO = 0.002
    const val DEFAULT_MODEL_TEMPERATURE = 1f
    /**
     * PromptGenerator keeps at most this many of the newest chat messages when it builds the
     * history part of a prompt.
     */
    const val DEFAULT_MESSAGES_HISTORY_COUNT = 6
    const val MAX_TOKENS = 70

    const val DEFAULT_COINS_COUNT = 50
    const val COINS_REWARD_COUNT = 50
    const val COINS_COST_PER_RESPONSE = 10

    const val MESSAGE_ID_TYPING = "typing"

    object IntentExtras {
        const val EXTRA_MAIN_RELAUNCH = "${INTENT_EXTRA_PREFIX}.EXTRA_MAIN_RELAUNCH"
    }

    const val PLAY_MARKET_PREFIX = "market://"

    /**
     * Expands to the market scheme followed by details?id=, so appending a package id forms a Play
     * Store details URI.
     */
    const val PLAY_MARKET_APP_DETAILS_PATH = "${PLAY_MARKET_PREFIX}details?id="

    const val PLAY_MARKET_APP_DETAILS_WEB_PATH = "https://play.google.com/store/apps/details?id="

    const val ROLE_SYSTEM = "system"
    /**
     * Label written before user lines inside prompt text; it differs from ROLE_USER, which is the
     * role value sent to the API.
     */
    const val ROLE_USER_SYSTEM_DISPLAY_NAME = "User"
    const val ROLE_USER = "user"
    const val ROLE_ASSISTANT = "assistant"

    /**
     * Filled once per process by ChatApp; their order values run from 0 to 3.
     */
    val CHARACTERS = mutableListOf<CharacterData>()
}
