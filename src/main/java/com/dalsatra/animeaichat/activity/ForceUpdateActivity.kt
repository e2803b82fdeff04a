/*
 * Shows a screen that only offers a button opening the app's Play Store page, and swallows Back so
 * the user cannot navigate away from it.
 */
package com.dalsatra.animeaichat.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsatra.animeaichat.R
import com.dalsatra.animeaichat.utils.SystemUtils
import com.dalsatra.animeaichat.utils.safeClickListener

class ForceUpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.force_update_activity)
        findViewById<View>(R.id.btnGP).safeClickListener {
            SystemUtils.launchPlayStoreAppPage(this)
        }
    }

    override fun onBackPressed() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming KEYCODE_BACK here, as well as leaving onBackPressed empty, stops the Back key
        // from closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
