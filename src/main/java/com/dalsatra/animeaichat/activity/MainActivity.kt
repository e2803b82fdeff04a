/*
 * Runs the app's main screen, which shows a swipeable carousel of characters from
 * Constants.CHARACTERS, an info panel with terms, privacy and rating links, and a button that
 * opens a chat with the selected character. Page scrolling drives the character name, description,
 * chat button and a cross-faded background image. The infoOpen flag ties the info panel animations
 * to back-button handling. A Play in-app review request and a server force-update check both start
 * in onCreate and finish asynchronously; the review result later decides whether the rate button
 * is shown.
 */
package com.dalsatra.animeaichat.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.animation.doOnEnd
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.viewpager.widget.ViewPager
import com.dalsatra.animeaichat.Constants
import com.dalsatra.animeaichat.R
import com.dalsatra.animeaichat.adapter.ImagePagerAdapter
import com.dalsatra.animeaichat.network.ApiClient
import com.dalsatra.animeaichat.utils.CrashlyticsUtils
import com.dalsatra.animeaichat.utils.Prefs
import com.dalsatra.animeaichat.utils.SystemUtils
import com.dalsatra.animeaichat.utils.gone
import com.dalsatra.animeaichat.utils.safeClickListener
import com.dalsatra.animeaichat.utils.str
import com.dalsatra.animeaichat.utils.visible
import com.squareup.picasso.Picasso
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class MainActivity : AppCompatActivity() {
    /**
     * Filled asynchronously by initRateManager; reviewInfo stays null until a review request
     * succeeds, and both must be non-null for the in-app review path.
     */
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null
    private lateinit var backgroundImage: ImageView
    private lateinit var btnRate: TextView
    private lateinit var chatButton: TextView
    private lateinit var chatButtonImage: ImageView
    private lateinit var viewPager: ViewPager
    private lateinit var tvName: TextView
    private lateinit var tvDescription: TextView
    private lateinit var termsButton: TextView
    private lateinit var privacyButton: TextView
    private lateinit var infoButton: TextView
    private lateinit var containerInfo: ViewGroup
    private lateinit var containerCharDescription: ViewGroup
    /**
     * True while the info panel is shown, so onBackPressed closes the panel instead of leaving the
     * activity.
     */
    private var infoOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is used only when an intent exists and the relaunch extra is absent or
        // false; a relaunch or a null intent sets the app theme directly instead.
        val hasSplashDelay = intent != null && !intent.getBooleanExtra(
            Constants.IntentExtras.EXTRA_MAIN_RELAUNCH, false
        )
        if (!hasSplashDelay) {
            setTheme(R.style.Theme_AnimeAICHat)
        } else {
            // Both branches run before super.onCreate, as AndroidX requires installSplashScreen to
            // be called before it; the exit listener fades the splash view to transparent and
            // removes it once the fade ends.
            installSplashScreen().setOnExitAnimationListener { splashScreenView ->
                //Create your custom animation.
                val fadeOut = ObjectAnimator.ofFloat(
                    splashScreenView.view,
                    View.ALPHA,
                    1f,
                    0f
                ).apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = Constants.SPLASH_FINISH_ANIMATION_DURATION
                }

                // Call SplashScreenView.remove at the end of your custom animation.
                fadeOut.doOnEnd { splashScreenView.remove() }

                // Run your animation
                fadeOut.start()
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        backgroundImage = findViewById(R.id.background_image)
        btnRate = findViewById(R.id.btnRate)
        termsButton = findViewById(R.id.btnTerms)
        privacyButton = findViewById(R.id.btnPrivacy)
        chatButton = findViewById(R.id.btnChat)
        chatButtonImage = findViewById(R.id.ivBtnChat)
        infoButton = findViewById(R.id.btnInfo)
        tvName = findViewById(R.id.tvName)
        containerInfo = findViewById(R.id.containerInfo)
        containerCharDescription = findViewById(R.id.containerCharDescription)
        viewPager = findViewById(R.id.viewPager)
        tvDescription = findViewById(R.id.tvDescription)
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        // The version text is a resource format string with a fixed version name as its argument.
        tvVersion.text = str(R.string.version_display_name, "2.1.0")
        infoButton.setOnClickListener {
            onInfoOpen()
        }
        containerInfo.setOnClickListener {
            closeInfo()
        }
        termsButton.setOnClickListener {
            SystemUtils.openPage(this, Constants.TERMS)
        }
        privacyButton.setOnClickListener {
            SystemUtils.openPage(this, Constants.PRIVACY)
        }
        // Requesting review info this early gives it time to arrive before the user opens the info
        // panel, where it decides whether the rate button appears.
        initRateManager()
        checkForForceUpdate()

        // With review info ready, the in-app review flow runs; otherwise the Play Store page
        // opens. Either way APP_RATED is set, which keeps onInfoOpen from showing this button
        // again.
        btnRate.safeClickListener {
            if (reviewInfo != null && reviewManager != null) {
                val flow = reviewManager?.launchReviewFlow(this, reviewInfo!!)
                flow?.addOnCompleteListener { _ ->
                    // The flow has finished; mark the app as rated regardless of the outcome.
                    Prefs.putBoolean(Prefs.APP_RATED, true)
                }
            } else {
                SystemUtils.launchPlayStoreAppPage(this)
                Prefs.putBoolean(Prefs.APP_RATED, true)
            }
        }
        // Images are sorted by order so that page index matches a character's order; the chat
        // button and the scroll listener look characters up by order equal to the page index.
        val images = Constants.CHARACTERS
            .sortedBy { it.order }
            .map { it.uiCharImage }
        // The adapter's callback moves the pager by the given offset from the current page, with
        // animation.
        val adapter = ImagePagerAdapter(this, images) { direction ->
            viewPager.setCurrentItem(viewPager.currentItem + direction, true)
        }
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Starts at -1 so the first scroll callback always loads a background image.
            private var currentSelected = -1
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (positionOffset < 0) return

                // The nearer page wins. For example, position 2 with offset 0.3 selects 2, and
                // offset 0.7 selects 3; from the last position the modulo wraps the selection to
                // 0.
                val selection = if (positionOffset <= 0.5) {
                    position
                } else {
                    (position + 1) % Constants.CHARACTERS.size
                }
                Log.d("logff", "$position $positionOffset ${selection}")
                // A selection with no matching order falls back to the first list entry.
                val char = Constants.CHARACTERS.firstOrNull { it.order == selection }
                    ?: Constants.CHARACTERS.first()
                tvName.text = char.uiName
                tvDescription.text = char.uiDescription
                // Unavailable characters get an empty chat label and show chatButtonImage in its
                // place.
                chatButton.text = if (char.isAvailable) getString(R.string.btn_chat) else ""
                chatButtonImage.visibility = if (char.isAvailable) View.GONE else View.VISIBLE
                // The background fades out as the swipe nears its midpoint and back in afterwards:
                // offset 0.3 gives alpha 0.4, 0.5 gives 0, and 0.7 gives 0.4. The image therefore
                // changes while it is least visible.
                backgroundImage.alpha = if (positionOffset <= 0.5) {
                    1 - abs(positionOffset * 2)
                } else {
                    positionOffset * 2 - 1
                }
                // Loading only when the selection changes avoids a new Picasso request on every
                // scroll frame.
                if (currentSelected != selection) {
                    //update image
                    Picasso.get()
                        .load(char.uiBgImage)
                        .fit()
                        .centerCrop()
                        .into(backgroundImage)
                }
                currentSelected = selection
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The current page index is used as the character's order and passed to ChatActivity under
        // the "order" extra; tapping an unavailable character does nothing.
        chatButton.setOnClickListener {
            val char = Constants.CHARACTERS.firstOrNull { it.order == viewPager.currentItem }
                ?: Constants.CHARACTERS.first()
            if (char.isAvailable) {
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("order", char.order)
                startActivity(intent)
            }
        }
        // Sets the labels from the first list entry before any scroll callback has fired.
        Constants.CHARACTERS.first().let { char ->
            tvName.text = char.uiName
            tvDescription.text = char.uiDescription
        }
    }

    private fun checkForForceUpdate() {
        // Runs in GlobalScope, so the check is not tied to this activity's lifecycle. Only a
        // successful result whose body has forceUpdate equal to true opens the update screen; a
        // failed result, a null body or false does nothing.
        GlobalScope.launch {
            try {
                val result = ApiClient.checkForceUpdate()
                if (result.isSuccess) {
                    if (result.getOrNull()?.body()?.forceUpdate == true) {
                        launchForceUpdate()
                    }
                }
            } catch (e: Exception) {
                // The update check is best effort; failures are ignored.
            }
        }
    }

    private fun launchForceUpdate() {
        val intent = Intent(this, ForceUpdateActivity::class.java)
        // Clearing the task removes this activity, so the user cannot go back past the update
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * requestReviewFlow completes asynchronously; reviewInfo is set only on success, and every
     * error is logged to Crashlytics and printed instead of being thrown.
     */
    private fun initRateManager() {
        reviewManager = ReviewManagerFactory.create(this)
        try {
            val reviewFlow = reviewManager?.requestReviewFlow()
            reviewFlow?.addOnCompleteListener { request: Task<ReviewInfo> ->
                try {
                    if (request.isSuccessful) {
                        this.reviewInfo = request.result
                    }
                } catch (th: Throwable) {
                    CrashlyticsUtils.log(th)
                    th.printStackTrace()
                }
            }
        } catch (e: ReviewException) {
            CrashlyticsUtils.log(e)
            e.printStackTrace()
        } catch (th: Throwable) {
            CrashlyticsUtils.log(th)
            th.printStackTrace()
        }
    }

    /**
     * Fades out the description, pager and info button over 300 ms and sets each to GONE when its
     * fade ends, then fades the info panel in.
     */
    private fun onInfoOpen() {
        infoOpen = true
        containerCharDescription.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                containerCharDescription.visibility = View.GONE
            }
            .start()
        viewPager.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                viewPager.visibility = View.GONE
            }
            .start()
        infoButton.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                infoButton.visibility = View.GONE
            }
            .start()
        // The panel is made visible before its alpha animation starts so that the fade-in can be
        // seen.
        containerInfo.visibility = View.VISIBLE
        containerInfo.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
        // The rate button is offered only if the app has not been marked rated and review info has
        // already arrived.
        if (!Prefs.getBoolean(Prefs.APP_RATED, false) && reviewInfo != null) {
            btnRate.visible()
        } else {
            btnRate.gone()
        }
    }

    /**
     * Reverses onInfoOpen. Each hidden view is made visible first and then faded back to full
     * alpha, while the info panel fades out and becomes GONE when its animation ends.
     */
    private fun closeInfo() {
        infoOpen = false
        containerInfo.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                containerInfo.visibility = View.GONE
            }
            .start()
        containerCharDescription.visibility = View.VISIBLE
        containerCharDescription.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
        viewPager.visibility = View.VISIBLE
        viewPager.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
        infoButton.visibility = View.VISIBLE
        infoButton.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    /**
     * While the info panel is open, back closes the panel instead of finishing the activity.
     */
    override fun onBackPressed() {
        if (infoOpen) {
            closeInfo()
        } else {
            super.onBackPressed()
        }
    }
}
