/*
 * Robolectric tests of what NativeDemoRender puts into its template for self-rendered,
 * network-view and express ads. Each test queues one CustomNativeAd in the stubbed ATNative
 * inventory under a unit key of its own, loads it through TopOnNative2, idles the main looper so
 * the posted load finishes, then shows it in a fresh container with the test's render and inspects
 * the template inside the ATNativeAdView. Image checks poll until Glide has decoded a small PNG
 * the test writes to a temporary file. JUnit builds a new test instance per test, so render, and
 * with it mClickView, starts fresh in each one.
 */
package com.elmemex.ad.realize

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.elmemex.ad.R
import com.elmemex.base.BaseConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeDemoRenderTest {
    private lateinit var activity: Activity
    private val render = NativeDemoRender()

    @Before
    fun setUp() {
        // BaseConstant.application is lateinit, so any read of it before this assignment throws
        // UninitializedPropertyAccessException.
        BaseConstant.application = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Shows the ad through TopOnNative2 and gives the rendered template. */
    private fun show(ad: CustomNativeAd): View {
        // Keying by the ad's hash gives each ad its own unit key, because getInstance keeps its
        // instances for the whole run and a reused key would reuse an earlier instance.
        val unitKey = "render" + ad.hashCode()
        ATNative.inventory[unitKey] = ArrayDeque(listOf(ad))
        TopOnNative2.getInstance(unitKey).makeAdRequest()
        // The stub posts each load to the main looper, so the ad is only loaded once the looper
        // has run.
        shadowOf(Looper.getMainLooper()).idle()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        TopOnNative2.getInstance(unitKey).showAdView(container, render)
        // Child 0 of the container is the ATNativeAdView, and its child 0 is the template from
        // createView; the stub adds the close view after it.
        return (container.getChildAt(0) as ATNativeAdView).getChildAt(0)
    }

    /** Waits for Glide, which loads on its own threads and sets the image on the main looper. */
    private fun loaded(view: ImageView) = repeat(200) {
        if (view.drawable != null) return
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /**
     * The !! turns a missing id into an immediate NullPointerException instead of a later null
     * check.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!
    private fun View.area(id: Int) = findViewById<FrameLayout>(id)!!

    @Test
    fun selfRenderedAdFillsTheTemplate() {
        val file = File.createTempFile("image", ".png")
        // One 8 x 8 PNG serves as the icon, main image and ad choice URL, so all three image views
        // should load from the same file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val view = show(CustomNativeAd("Title", "Desc", "Install", "Net", file.path, file.path, file.path))

        assertEquals(listOf("Title", "Desc", "Install", "Net"), listOf(R.id.native_ad_title, R.id.native_ad_desc,
            R.id.native_ad_install_btn, R.id.native_ad_from).map { view.text(it).text.toString() })
        assertEquals(View.VISIBLE, view.text(R.id.native_ad_from).visibility)
        val icon = view.area(R.id.native_ad_image).getChildAt(0) as ATNativeImageView
        val main = view.area(R.id.native_ad_content_image_area).getChildAt(0) as ATNativeImageView
        val logo = view.findViewById<ATNativeImageView>(R.id.native_ad_logo)!!
        listOf(icon, main, logo).forEach { loaded(it); assertNotNull(it.drawable) }
        // The order matters: icon, main image, title, description and button are expected as click
        // views, while the source and the logo are not.
        assertEquals(listOf(icon, main, view.text(R.id.native_ad_title), view.text(R.id.native_ad_desc),
            view.text(R.id.native_ad_install_btn)), render.mClickView)
    }

    @Test
    fun networkViewsAreUsedAndAnEmptySourceIsHidden() {
        val iconView = View(activity)
        val mediaView = View(activity)
        // An empty source should hide its view, and the icon and media come as ready views instead
        // of URLs.
        val view = show(CustomNativeAd("Title", adFrom = "", adIconView = iconView, mediaView = mediaView))

        assertEquals(View.GONE, view.text(R.id.native_ad_from).visibility)
        assertEquals(iconView, view.area(R.id.native_ad_image).getChildAt(0))
        assertEquals(mediaView, view.area(R.id.native_ad_content_image_area).getChildAt(0))
        // Only the number of click views is checked for an ad that gives views instead of image
        // URLs.
        assertEquals(3, render.mClickView.size)
    }

    @Test
    fun expressAdShowsOnlyItsMediaViewUntilASelfRenderedAd() {
        val mediaView = View(activity)
        // An express ad should put only its media view into the content area and hide the title
        // and the icon area.
        val view = show(CustomNativeAd("Title", isNativeExpress = true, mediaView = mediaView))
        assertEquals(mediaView, view.area(R.id.native_ad_content_image_area).getChildAt(0))
        assertEquals(listOf(View.GONE, View.GONE), listOf(view.text(R.id.native_ad_title).visibility,
            view.area(R.id.native_ad_image).visibility))
        // The express render should leave the title text empty as well as hidden.
        assertEquals("", view.text(R.id.native_ad_title).text.toString())

        // Rendering into the same template again checks that a self-rendered ad restores the views
        // an express ad hid.
        render.renderAdView(view, CustomNativeAd("Title", adIconView = View(activity)))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(view.text(R.id.native_ad_title).visibility,
            view.area(R.id.native_ad_image).visibility))
        assertEquals("Title", view.text(R.id.native_ad_title).text.toString())
    }
}
