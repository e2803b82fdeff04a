/*
 * Pages through a list of drawable resource ids in a ViewPager, one inflated page per image.
 * instantiateItem builds each page, wires left and right arrows that pass a step of -1 or +1 to
 * pageListener, loads the image with Picasso and starts an endless pulse on the arrows.
 * destroyItem removes the page and cancels those pulses. The page view itself serves as the key
 * object, and isViewFromObject checks it by identity.
 */
package com.dalsatra.animeaichat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.dalsatra.animeaichat.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ImagePagerAdapter(
    private val context: Context,
    private val images: List<Int>,
    private val pageListener: (Int) -> Unit
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutView = LayoutInflater.from(container.context)
            .inflate(R.layout.character_image, container, false)

        val imageView = layoutView.findViewById<ImageView>(R.id.image)
        val arrowLeft = layoutView.findViewById<ImageView>(R.id.arrowLeft)
        // The first page gets no left arrow and the last page no right one; for example, with 3
        // images, page 2 shows only the left arrow. An arrow that is not made visible here also
        // gets no click listener.
        if (position != 0) {
            arrowLeft.setOnClickListener {
                pageListener.invoke(-1)
            }
            arrowLeft.visibility = View.VISIBLE
        }
        val arrowRight = layoutView.findViewById<ImageView>(R.id.arrowRight)
        if (position != images.size-1) {
            arrowRight.setOnClickListener {
                pageListener.invoke(1)
            }
            arrowRight.visibility = View.VISIBLE
        }

        // The image is made visible only after a successful load, fading in over 200 ms. On error
        // it stays as the layout inflated it.
        Picasso.get().load(images[position]).into(imageView, object : Callback {
            override fun onSuccess() {
                // Apply fade-in animation
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.duration = 200
                imageView.startAnimation(anim)
                imageView.visibility = View.VISIBLE
            }

            override fun onError(e: Exception?) {
            }
        })

        if (layoutView.parent != null) {
            (layoutView.parent as ViewGroup).removeView(layoutView)
        }

        container.addView(layoutView)

        animateScaleUpDown(arrowLeft)
        animateScaleUpDown(arrowRight)

        return layoutView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // The arrows' looping animations end with their page.
        obj.findViewById<View>(R.id.arrowLeft).animate().cancel()
        obj.findViewById<View>(R.id.arrowRight).animate().cancel()
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
    /**
     * Shrinks the view to 95% over 800 ms, grows it back over 800 ms, then calls itself, giving a
     * 1.6 s cycle. End actions run only when an animation finishes normally, so cancelling in
     * destroyItem ends the loop.
     */
    private fun animateScaleUpDown(view: View?) {
        if(view == null) return
        view.clearAnimation()
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(800)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(800)
                    .withEndAction {
                        animateScaleUpDown(view)
                    }
            }
    }
}
