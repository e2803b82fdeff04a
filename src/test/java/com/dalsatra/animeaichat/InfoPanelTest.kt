/*
 * Tests the main screen's info panel and its links. The panel swaps places with the pager and
 * closes on a tap or on the first back press. Terms and privacy open in a Custom Tab when Chrome
 * is installed, in a plain browser when one resolves the address, or show a toast otherwise. Rate
 * opens a store page. `handle` registers a browser activity for VIEW intents of one address so the
 * package manager can resolve them.
 */
package com.dalsatra.animeaichat

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.dalsatra.animeaichat.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class InfoPanelTest : AppTest() {

    /**
     * Registers a resolver entry for a VIEW intent carrying exactly this address.
     */
    private fun handle(pageAddress: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(pageAddress)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "a.browser"; name = "Browser" } }
    )

    @Test
    fun infoPanelOpensAndClosesByTapAndBack() {
        val main = Host.launch().get()
        val panel = main.findViewById<View>(R.id.containerInfo)
        main.findViewById<View>(R.id.btnInfo).performClick()
        Host.idle()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.viewPager).visibility)
        // Play gives no review info here, so there is nothing to rate with
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnRate).visibility)

        // Tapping the panel itself hides it and brings the pager back.
        panel.performClick()
        Host.idle()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewPager).visibility)

        main.findViewById<View>(R.id.btnInfo).performClick()
        Host.idle()
        // The first back press only closes the panel; the second finishes the screen.
        main.onBackPressed()
        Host.idle()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun termsAndPrivacyOpenInCustomTabBrowserOrToast() {
        val main = Host.launch().get()
        main.findViewById<View>(R.id.btnTerms).performClick()
        // No browser is registered yet, so a toast appears and no activity starts.
        assertEquals(main.getString(R.string.have_no_browser_text), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        handle(Constants.PRIVACY)
        main.findViewById<View>(R.id.btnPrivacy).performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Constants.PRIVACY, browser.dataString)
        // Without Chrome the intent has no Custom Tabs session extra, so it is a plain VIEW.
        assertFalse(browser.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // Once a package named Constants.PACKAGE_CHROME is installed, the same tap opens a Custom
        // Tab.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply {
            packageName = Constants.PACKAGE_CHROME
            versionName = "120.0.6099.43"
        })
        main.findViewById<View>(R.id.btnPrivacy).performClick()
        val tab = shadowOf(main).nextStartedActivity
        assertEquals(Constants.PRIVACY, tab.dataString)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun rateWithoutReviewInfoOpensTheStorePage() {
        val main = Host.launch().get()
        main.findViewById<View>(R.id.btnRate).performClick()
        // With no review info, rate falls back to the web store page and still marks the app as
        // rated.
        assertEquals("https://play.google.com/store/apps/details?id=com.dalsatra.animeaichat", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(Prefs.getBoolean("APP_RATED", false))

        // Once something handles the market scheme, the market address is used instead of the web
        // one.
        handle("market://")
        main.findViewById<View>(R.id.btnRate).performClick()
        assertEquals("market://details?id=com.dalsatra.animeaichat", shadowOf(main).nextStartedActivity.dataString)
    }
}
