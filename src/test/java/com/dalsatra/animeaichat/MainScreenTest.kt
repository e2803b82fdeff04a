/*
 * Tests browsing characters in the main pager with arrows and drags, and that the chat button
 * opens only a real character. Native graphics mode lets the background bitmap's pixels be read.
 * No frames run on their own, so `settle` steps the pager's scroller along with the looper clock.
 * `arrows` reports a page's left and right arrow visibility, which the tests use to pick pages
 * without relying on child order.
 */
package com.dalsatra.animeaichat

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalsatra.animeaichat.activity.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest : AppTest() {

    /**
     * Returns the pages the pager currently holds as children, which is not necessarily adapter
     * order.
     */
    private fun ViewGroup.pages() = (0 until childCount).map { getChildAt(it) }

    /** The host draws no frames, so the pager's smooth scroll is stepped here as drawing would. */
    private fun ViewPager.settle() = repeat(60) {
        // Sixty 16 ms steps cover about one second of scrolling.
        computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /**
     * Reads the top-left pixel, or gives null while the image holds no bitmap drawable.
     */
    private fun backgroundColor(main: Activity) =
        (main.findViewById<ImageView>(R.id.background_image).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)

    /**
     * Gives a pair of left-visible and right-visible flags.
     */
    private fun View.arrows() = listOf(R.id.arrowLeft, R.id.arrowRight).map { findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun arrowsAndDragsBrowseTheCharacters() {
        val main = Host.launch().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val name = main.findViewById<TextView>(R.id.tvName)
        // Images appear asynchronously, so the test waits until every attached page shows its
        // image.
        Host.waitFor { pager.childCount > 0 && pager.pages().all { it.findViewById<View>(R.id.image).visibility == View.VISIBLE } }
        assertEquals(4, pager.adapter!!.count)
        assertTrue(pager.pages().all { it.findViewById<View>(R.id.image).visibility == View.VISIBLE })

        // Only the first page has a right arrow and no left one, which identifies it whatever its
        // child position.
        val first = pager.pages().single { it.arrows() == listOf(false, true) }
        first.findViewById<View>(R.id.arrowRight).performClick()
        pager.settle()
        assertEquals(1, pager.currentItem)
        assertEquals("Pixie", name.text.toString())
        pager.pages().first { it.arrows()[0] }.findViewById<View>(R.id.arrowLeft).performClick()
        pager.settle()
        assertEquals(0, pager.currentItem)
        assertEquals("Yumi", name.text.toString())

        // the labels switch once a drag passes half a page
        pager.beginFakeDrag()
        // A drag of −0.4 of the width is short of half a page, so the labels stay put; the further
        // −0.2 makes −0.6 and switches them to Pixie.
        pager.fakeDragBy(-0.4f * pager.width)
        assertEquals("Yumi", name.text.toString())
        pager.fakeDragBy(-0.2f * pager.width)
        assertEquals("Pixie", name.text.toString())
        assertEquals(main.getString(R.string.pixie_ui_description), main.findViewById<TextView>(R.id.tvDescription).text.toString())
        pager.endFakeDrag()
        pager.settle()
        val pixieBackground = Color.rgb(67 / 3, 160 / 3, 71 / 3) // bg_4, drawn in native graphics
        Host.waitFor { backgroundColor(main) == pixieBackground }
        assertEquals(pixieBackground, backgroundColor(main))

        // Page 3 is the last one: it shows only a left arrow, the coming-soon label, and an icon
        // instead of chat text.
        pager.currentItem = 3
        pager.settle()
        assertTrue(pager.pages().any { it.arrows() == listOf(true, false) })
        assertEquals(main.getString(R.string.coming_soon), name.text.toString())
        assertEquals("", main.findViewById<TextView>(R.id.btnChat).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<ImageView>(R.id.ivBtnChat).visibility)
    }

    @Test
    fun chatButtonOpensTheCurrentCharacterOnly() {
        val main = Host.launch().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 2
        Host.idle()
        main.findViewById<View>(R.id.btnChat).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        // The order extra carries the pager position.
        assertEquals(2, intent.getIntExtra("order", -1))

        pager.currentItem = 3
        Host.idle()
        main.findViewById<View>(R.id.btnChat).performClick()
        // On that page the tap starts nothing.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
