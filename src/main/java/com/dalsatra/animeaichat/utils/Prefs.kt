/*
 * Holds app-wide key-value settings in one private SharedPreferences file, opened from the
 * application instance the first time Prefs is touched. Reads go straight to SharedPreferences.
 * Every write builds an Editor, runs the given changes on it and calls apply(), so the change is
 * written asynchronously. Doubles are stored as their 64-bit long bit pattern, so putDouble and
 * getDouble must be used as a pair on the same key.
 */
package com.dalsatra.animeaichat.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.dalsatra.animeaichat.ChatApp
import com.dalsatra.animeaichat.Constants

object Prefs {
    private const val PREFS_NAME_POSTFIX = "_preferences"

    /**
     * The file name is the package constant followed by "_preferences_140". Renaming it would
     * leave values saved under the old name unread.
     */
    private val prefs: SharedPreferences = ChatApp.instance.getSharedPreferences(
        "${Constants.PACKAGE}${PREFS_NAME_POSTFIX}_140",
        Context.MODE_PRIVATE
    )

    const val TOTAL_PROMPT_COUNT = "TOTAL_PROMPT_COUNT"
    const val TOTAL_COMPLETION_COUNT = "TOTAL_COMPLETION_COUNT"
    const val COINS_COUNT = "COINS_COUNT"
    const val SUCCESS_RESPONSES_COUNT = "SUCCESS_RESPONSES_COUNT"
    const val APP_RATED = "APP_RATED"
    const val APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT"


    fun contains(key: String): Boolean = prefs.contains(key)

    fun getAll(): Map<String, *> = prefs.all

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    /**
     * The default is encoded to bits first, so a missing key decodes back to exactly defValue.
     */
    fun getDouble(key: String, defValue: Double): Double = java.lang.Double.longBitsToDouble(
        prefs.getLong(key, java.lang.Double.doubleToLongBits(defValue))
    )

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: ""

    fun putBoolean(key: String, value: Boolean) = edit { it.putBoolean(key, value) }

    fun putDouble(key: String, value: Double) = edit { it.putDouble(key, value) }

    fun putInt(key: String, value: Int) = edit { it.putInt(key, value) }

    fun putLong(key: String, value: Long) = edit { it.putLong(key, value) }

    fun putString(key: String, value: String) = edit { it.putString(key, value) }

    fun remove(key: String) = edit { it.remove(key) }

    fun clear() = edit { it.clear() }

    private fun edit(operation: (Editor) -> Unit) {
        val editor = Editor(prefs)
        operation(editor)
        editor.apply()
    }

    /**
     * Works like edit, but the block runs with the Editor as its receiver. This lets callers batch
     * several puts into a single apply().
     */
    fun applyEdit(operation: Editor.() -> Unit) {
        val editor = Editor(prefs)
        operation(editor)
        editor.apply()
    }

    @SuppressLint("CommitPrefEdits")
    class Editor(prefs: SharedPreferences) {

        /**
         * Each Editor owns one SharedPreferences.Editor; nothing is saved until apply() is called
         * on it.
         */
        private val editor: SharedPreferences.Editor = prefs.edit()

        fun apply() = editor.apply()
        /**
         * Inside Editor, apply with a block is Kotlin's scope function, which returns this Editor
         * rather than calling the member apply(). That is what lets the calls chain.
         */
        fun clear() = apply { editor.clear() }
        fun remove(key: String) = apply { editor.remove(key) }

        fun putBoolean(key: String, value: Boolean) = apply { editor.putBoolean(key, value) }
        fun putDouble(key: String, value: Double) =
            apply { editor.putLong(key, java.lang.Double.doubleToRawLongBits(value)) }

        fun putInt(key: String, value: Int) = apply { editor.putInt(key, value) }
        fun putLong(key: String, value: Long) = apply { editor.putLong(key, value) }
        fun putString(key: String, value: String) = apply { editor.putString(key, value) }
    }

}
