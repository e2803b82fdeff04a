package com.dalsatra.animeaichat

import android.app.Application
import com.dalsatra.animeaichat.model.CharacterData
import com.dalsatra.animeaichat.model.ChatMessage
import com.dalsatra.animeaichat.utils.Prefs
import com.dalsatra.animeaichat.utils.str

/**
 * Application subclass that fills the shared character list and counts launches before any
 * activity starts.
 */
class ChatApp: Application() {

    var adsInitialized: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // Set before the init steps, since the ads callback and other code reach the app through
        // instance.
        instance = this

        // Runs on every process start, so CHARACTERS gets appended each time onCreate runs; it
        // starts empty only because Constants is a fresh object per process.
        initConstants()
        initPrefs()
    }

    private fun initConstants() {
        Constants.PACKAGE = packageName
        Constants.DISPLAY_APP_NAME = str(R.string.app_name)
        // Each real character seeds four predefined messages alternating user and assistant, which
        // PromptGenerator prepends to short histories.
        Constants.CHARACTERS.addAll(listOf(
            CharacterData(
                role = "CHARACTER_YUMI",
                systemDescription = getString(R.string.yumi_system_description),
                uiName = getString(R.string.yumi_name),
                uiDescription = getString(R.string.yumi_ui_description),
                fullBodyDrawableResId = R.drawable.full_1,
                bgDrawableResId = R.drawable.bg_1,
                avatarLargeDrawableResId = R.drawable.avatar_large_1,
                avatarSmallDrawableResId = R.drawable.avatar_small_1,
                priority = 0,
                predefinedMessages = listOf(
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.yumi_message_1_user), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.yumi_message_1_assistant), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.yumi_message_2_user), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.yumi_message_2_assistant), type = ChatMessage.TYPE_PREDEFINED),
                ),
                available = true
            ),
            CharacterData(
                role = "CHARACTER_PIXIE",
                systemDescription = getString(R.string.pixie_system_description),
                uiName = getString(R.string.pixie_name),
                uiDescription = getString(R.string.pixie_ui_description),
                fullBodyDrawableResId = R.drawable.full_4,
                bgDrawableResId = R.drawable.bg_4,
                avatarLargeDrawableResId = R.drawable.avatar_large_4,
                avatarSmallDrawableResId = R.drawable.avatar_small_4,
                priority = 1,
                predefinedMessages = listOf(
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.pixie_message_1_user), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.pixie_message_1_assistant), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.pixie_message_2_user), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.pixie_message_2_assistant), type = ChatMessage.TYPE_PREDEFINED),
                ),
                available = true
            ),
            CharacterData(
                role = "CHARACTER_TADAO",
                systemDescription = getString(R.string.tadao_system_description),
                uiName = getString(R.string.tadao_name),
                uiDescription = getString(R.string.tadao_ui_description),
                fullBodyDrawableResId = R.drawable.full_2,
                bgDrawableResId = R.drawable.bg_2,
                avatarLargeDrawableResId = R.drawable.avatar_large_2,
                avatarSmallDrawableResId = R.drawable.avatar_small_2,
                priority = 2,
                predefinedMessages = listOf(
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.tadao_message_1_user), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.tadao_message_1_assistant), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_USER, message = getString(R.string.tadao_message_2_user), type = ChatMessage.TYPE_PREDEFINED),
                    ChatMessage(role = Constants.ROLE_ASSISTANT, message = getString(R.string.tadao_message_2_assistant), type = ChatMessage.TYPE_PREDEFINED),
                ),
                available = true
            ),
            // placeholder card for a character that is not available yet
            CharacterData(
                role = "",
                systemDescription = "",
                uiName = getString(R.string.coming_soon),
                uiDescription = "",
                fullBodyDrawableResId = R.drawable.full_3,
                bgDrawableResId = R.drawable.bg_3,
                avatarLargeDrawableResId = 0,
                avatarSmallDrawableResId = 0,
                priority = 3,
                predefinedMessages = emptyList(),
                available = false
            ),
        ))
    }

    /**
     * Reads then writes the counter, so a fresh install stores 1 on its first launch and 2 on the
     * next.
     */
    private fun initPrefs() {
        Prefs.putInt("APP_LAUNCH_COUNT", Prefs.getInt("APP_LAUNCH_COUNT", 0) + 1)
    }

    companion object {
        /**
         * Only valid after onCreate has run; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: ChatApp
    }
}
