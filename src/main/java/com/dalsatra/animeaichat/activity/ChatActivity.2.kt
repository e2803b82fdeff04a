package com.dalsatra.animeaichat.activity

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.dalsatra.animeaichat.utils.getString

/**
 * Runs the action only for the Done key and consumes that event; any other editor action returns
 * false so default handling still applies.
 */
fun EditText.actionDone(action: (text: String) -> Unit) {
    this.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            action.invoke(text.getString())
            true
        } else false
    }

}

/**
 * Hides the soft keyboard for this view's window, then drops focus.
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}
