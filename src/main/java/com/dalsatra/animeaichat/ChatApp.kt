/*
 * Sets up process-wide state when the application starts: it publishes itself as a static
 * instance, fills the shared Constants fields with the package name, display app name and
 * character list, and then counts the launch in Prefs. onCreate fixes this order, storing the
 * instance first so that any code reaching ChatApp.instance afterwards finds it set. The character
 * list holds three playable characters, each with a system description, images, an order index and
 * four predefined user/assistant messages, followed by one unavailable card with empty text and
 * zero avatar ids.
 */
package com.dalsatra.animeaichat

import android.app.Application
import com.dalsatra.animeaichat.model.CharacterData
import com.dalsatra.animeaichat.model.ChatMessage
import com.dalsatra.animeaichat.utils.Prefs
import com.dalsatra.animeaichat.utils.str

class ChatApp: Application() {

    /**
     * Starts false on every process launch and is switched to true only by AdsInitializer's
     * completion callback.
     */
    var adsInitialized: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other steps so the companion property is ready for later readers,
        // including AdsInitializer's callback, which writes adsInitialized through it.
        instance = this

        initConstants()
        initPrefs()
    }

    /**
     * Appends to Constants.CHARACTERS rather than replacing it, so it must run once per process; a
     * second call would add all four entries again.
     */
    private fun initConstants() {
        Constants.PACKAGE = packageName
        Constants.DISPLAY_APP_NAME = str(R.string.app_name)
        // Texts are resolved with getString at this moment, so they follow the locale active at
        // startup, and each order value (0 to 3) matches the entry's position in the list.
        Constants.CHARACTERS.addAll(listOf(
            CharacterData(
                id = "CHARACTER_YUMI",
                systemDescription = getString(R.string.yumi_system_description),
                uiName = getString(R.string.yumi_name),
                uiDescription = getString(R.string.yumi_ui_description),
                uiCharImage = R.drawable.full_1,
                uiBgImage = R.drawable.bg_1,
                uiAvatarBig = R.drawable.avatar_large_1,
                uiAvatarSmall = R.drawable.avatar_small_1,
                order = 0,
                predefinedMessages = listOf(
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.yumi_message_1_user), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.yumi_message_1_assistant), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.yumi_message_2_user), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.yumi_message_2_assistant), messageType = ChatMessage.TYPE_PREDEFINED),
                ),
                isAvailable = true
            ),
            CharacterData(
                id = "CHARACTER_PIXIE",
                systemDescription = getString(R.string.pixie_system_description),
                uiName = getString(R.string.pixie_name),
                uiDescription = getString(R.string.pixie_ui_description),
                uiCharImage = R.drawable.full_4,
                uiBgImage = R.drawable.bg_4,
                uiAvatarBig = R.drawable.avatar_large_4,
                uiAvatarSmall = R.drawable.avatar_small_4,
                order = 1,
                predefinedMessages = listOf(
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.pixie_message_1_user), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.pixie_message_1_assistant), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.pixie_message_2_user), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.pixie_message_2_assistant), messageType = ChatMessage.TYPE_PREDEFINED),
                ),
                isAvailable = true
            ),
            CharacterData(
                id = "CHARACTER_TADAO",
                systemDescription = getString(R.string.tadao_system_description),
                uiName = getString(R.string.tadao_name),
                uiDescription = getString(R.string.tadao_ui_description),
                uiCharImage = R.drawable.full_2,
                uiBgImage = R.drawable.bg_2,
                uiAvatarBig = R.drawable.avatar_large_2,
                uiAvatarSmall = R.drawable.avatar_small_2,
                order = 2,
                predefinedMessages = listOf(
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.tadao_message_1_user), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.tadao_message_1_assistant), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.tadao_message_2_user), messageType = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.tadao_message_2_assistant), messageType = ChatMessage.TYPE_PREDEFINED),
                ),
                isAvailable = true
            ),
            // placeholder card for a character that is not available yet
            CharacterData(
                id = "",
                systemDescription = "",
                uiName = getString(R.string.coming_soon),
                uiDescription = "",
                uiCharImage = R.drawable.full_3,
                uiBgImage = R.drawable.bg_3,
                uiAvatarBig = 0,
                uiAvatarSmall = 0,
                order = 3,
                predefinedMessages = emptyList(),
                isAvailable = false
            ),
        ))
    }

    /**
     * Reads the stored counter with 0 as the default and writes it back plus one, so the first
     * launch stores 1 and the fifth stores 5.
     */
    private fun initPrefs() {
        Prefs.putInt(Prefs.APP_LAUNCH_COUNT, Prefs.getInt(Prefs.APP_LAUNCH_COUNT, 0) + 1)
    }

    companion object {
        /**
         * Being lateinit, reading it before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: ChatApp
    }
}
