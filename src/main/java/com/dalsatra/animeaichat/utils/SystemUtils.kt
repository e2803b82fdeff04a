/*
 * Opens outside screens from any Context: web pages, the store listing of a package, and this
 * app's system settings page; it also reports whether system animations are on. openPage fixes up
 * the URL first. It then checks that some activity can handle the URL, and uses a styled Custom
 * Tab only when hasValidChromeVersion passes. Each launch adds FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when an activity is started from a non-Activity context.
 */
package com.dalsatra.animeaichat.utils

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.provider.Settings
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.dalsatra.animeaichat.Constants
import com.dalsatra.animeaichat.R

object SystemUtils {

    fun openPage(context: Context, url: String) {
        // The regex matches either scheme anywhere in the string, not only at the start. A URL
        // with neither gets HTTP_SCHEME prepended.
        val uri = if (url.contains(Regex("${Constants.HTTP_SCHEME}|${Constants.HTTPS_SCHEME}"))) {
            url
        } else {
            "${Constants.HTTP_SCHEME}$url"
        }.toUri
        val customTabsIntent = Intent(Intent.ACTION_VIEW, uri)

        // The plain view intent serves as a probe: if nothing can handle it, no launch is tried
        // and a toast is shown instead.
        if (context.canPerformIntent(customTabsIntent)) {
            if (hasValidChromeVersion(context)) {
                CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(context.color(R.color.purple))
                            .setSecondaryToolbarColor(context.color(R.color.purple))
                            .setNavigationBarColor(context.color(R.color.purple))
                            .setNavigationBarDividerColor(context.color(R.color.purple)).build()
                    ).setShowTitle(true).build().apply {
                        // The Custom Tab's own intent needs the new-task flag too, because
                        // launchUrl starts it with this same context.
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                        launchUrl(context, uri)
                    }

            } else {
                context.startActivity(customTabsIntent.addFlags(FLAG_ACTIVITY_NEW_TASK))
            }
        } else {
            context.showToast(R.string.have_no_browser_text)
        }
    }

    // Checks that the installed Chrome has a major version of at least 45.
    private fun hasValidChromeVersion(app: Context): Boolean {
        try {
            val versionName = app.packageManager
                .getPackageInfo(Constants.PACKAGE_CHROME, 0)?.versionName
                ?: return false
            // Only the text before the first dot is parsed, so "120.0.6099.43" gives 120; a name
            // without a dot is parsed whole.
            val majorVersion = if (versionName.contains(".")) {
                versionName.substring(0, versionName.indexOf('.'))
            } else {
                versionName
            }
            // A missing package (NameNotFoundException) or a non-numeric major part
            // (NumberFormatException) ends in the catch, and the method returns false.
            return majorVersion.toInt() >= Constants.CHROME_MIN_VERSION
        } catch (e: Exception) {

        }
        return false
    }

    fun launchPlayStoreAppPage(app: Context, appPackageName: String = Constants.PACKAGE) {
        try {
            val marketIntent = Intent(
                Intent.ACTION_VIEW, Constants.PLAY_MARKET_PREFIX.toUri
            )
            // If some app can open the market prefix, the store's own details URI is used;
            // otherwise the web details path is used, so a browser can show the listing.
            val storeUri =
                if (app.canPerformIntent(marketIntent)) "${Constants.PLAY_MARKET_APP_DETAILS_PATH}$appPackageName".toUri
                else "${Constants.PLAY_MARKET_APP_DETAILS_WEB_PATH}$appPackageName".toUri
            app.startActivity(
                Intent(
                    Intent.ACTION_VIEW, storeUri
                ).addFlags(FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Throwable) {
            // Any Throwable is logged and printed here, not rethrown.
            CrashlyticsUtils.log(e)
            e.printStackTrace()
        }
    }

    fun launchAppSettings(app: Context) {
        val intent = Intent()
        with(intent) {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            addCategory(Intent.CATEGORY_DEFAULT)
            data = Uri.parse("package:" + app.packageName)
            addFlags(FLAG_ACTIVITY_NEW_TASK)
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recents list once the user leaves it.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        app.startActivity(intent)
    }


    fun isSystemAnimationEnabled(context: Context): Boolean {
        // Both scales default to 1f when unset. The method returns false if either one is 0.
        val animationScale: Float = Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 1f
        )
        val transitionScale: Float = Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.TRANSITION_ANIMATION_SCALE, 1f
        )

        return !(animationScale == 0F || transitionScale == 0F)
    }

}
