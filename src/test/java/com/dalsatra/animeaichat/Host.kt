package com.dalsatra.animeaichat

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.viewpager.widget.ViewPager
import com.dalsatra.animeaichat.activity.ChatActivity
import com.dalsatra.animeaichat.backend.Backend
import com.dalsatra.animeaichat.utils.Prefs
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.net.URI
import java.time.Duration

/**
 * Does the host's part of a launch: Robolectric has made the manifest's application; this creates
 * the manifest's providers, then starts the activity of the launcher intent. Frames run only as
 * the clock moves (the pager's arrows pulse without end), so [idle] lets a second pass, frame by
 * frame.
 */
object Host {

    fun launch(): ActivityController<out Activity> {
        // Left running, the endlessly pulsing arrows would keep idle from ever settling.
        ShadowChoreographer.setPaused(true)
        // one process a launch: androidx.startup forgets what an earlier test's launch initialized
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        // PackageInfo.providers is null when the manifest declares none.
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
        // Lets initializers that post to the main thread finish before the activity starts.
        idle()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup().also { idle() }
    }

    /** Launches the app, turns the pager to [page] and taps the chat button. */
    fun openChat(page: Int): ActivityController<ChatActivity> {
        val main = launch().get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = page
        idle()
        main.findViewById<TextView>(R.id.btnChat).performClick()
        // Taking the intent removes it, so a later check sees only newer starts.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * 60 steps of 16 ms move the clock about a second, one frame at a time.
     */
    fun idle() = repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    /** Lets the main thread run until [done] holds, for work that comes back from other threads. */
    fun waitFor(done: () -> Boolean) {
        // After 10 seconds this returns without failing, and the caller's assertion reports the
        // problem.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping lets other threads deliver their results to the main looper.
            Thread.sleep(20)
        }
        idle()
    }

    /** Types [text] into the chat, taps send and waits for the answer to replace the typing row. */
    fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.userMessageEditText).setText(text)
        chat.findViewById<TextView>(R.id.sendButton).performClick()
        waitFor { rows(chat).last() != chat.getString(R.string.typing) }
    }

    /** The text of each chat row, as the screen's own adapter shows it. */
    fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.chatRecyclerView)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            (holder.itemView.findViewById<TextView>(R.id.messageTextView)
                ?: holder.itemView.findViewById(R.id.tvCharacterName)).text.toString()
        }
    }
}

/** A test of the app in its host: each starts with fresh settings and its own backend. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    var backend: Backend? = null

    fun startBackend(minVersion: Int = 0, flaggedWords: List<String> = emptyList()) =
        Backend(URI(System.getProperty("animeaichat.baseUrl")).port, minVersion, flaggedWords).also { backend = it }

    @Before
    fun resetSettings() = Prefs.clear()

    @After
    fun tearDown() {
        backend?.stop()
        // The character list is shared and filled at launch; without clearing it, the next launch
        // would add to it again.
        Constants.CHARACTERS.clear()
    }
}
