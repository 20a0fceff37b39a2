/*
 * Robolectric tests of TopOnNative2 against the stubbed TopOn SDK: requested sizes, instances per
 * unit key, showing, waiting for a load, failure, impression tracking, the close button and pause.
 * setUp resets the shared request log; ads reach a unit only through ATNative.inventory and arrive
 * once the main looper idles, because the stub posts every load. Tracking events are read back
 * from ShadowLog under the AFBuryingPoint tag, and every test uses unit keys of its own.
 */
package com.elmemex.ad.realize

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.NativeAd
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.elmemex.ad.R
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.ADConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Each test takes its own unit keys: getInstance keeps its instances for the whole run. */
@RunWith(RobolectricTestRunner::class)
class TopOnNative2Test {

    @Before
    fun setUp() {
        BaseConstant.application = RuntimeEnvironment.getApplication()
        // requests lives in the stub's companion object for the whole run, so it is cleared to
        // make request counts per test; inventory is not cleared, which is why keys differ between
        // tests.
        ATNative.requests.clear()
    }

    /**
     * Advancing the main looper by 100 ms runs the loads the stub has posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun events() = ShadowLog.getLogsForTag("AFBuryingPoint").map { it.msg }

    private fun container(finishing: Boolean = false): FrameLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A finishing activity's container is expected to get no ad.
        if (finishing) activity.finish()
        return FrameLayout(activity).also { activity.setContentView(it) }
    }

    /** Loads an ad for the unit key and shows it in a hidden container. */
    private fun show(unitKey: String): Pair<FrameLayout, NativeAd?> {
        ATNative.inventory[unitKey] = ArrayDeque(listOf(CustomNativeAd(title = "title")))
        val native = TopOnNative2.getInstance(unitKey)
        native.makeAdRequest()
        idle()
        // The container starts hidden; showAdViewRendersTheLoadedAd expects showAdView to make it
        // visible.
        val container = container().apply { visibility = View.GONE }
        return container to native.showAdView(container)
    }

    @Test
    fun getInstanceKeepsOneInstancePerUnitKeyAndPadding() {
        // Instances are kept per unit key and padding together, so a different padding gives a
        // different instance.
        assertSame(TopOnNative2.getInstance("same", 4f), TopOnNative2.getInstance("same", 4f))
        assertNotSame(TopOnNative2.getInstance("same", 4f), TopOnNative2.getInstance("same", 5f))
    }

    @Test
    @Config(qualifiers = "w320dp-hdpi")
    fun makeAdRequestPassesTheAdSize() {
        TopOnNative2.getInstance("size", 10.5f).makeAdRequest()
        TopOnNative2.getInstance(ADConstants.kTopOnSeniorHomePageKey, 10.5f).makeAdRequest()

        // 480 px less twice 10.5 dp at density 1.5 (15 px, truncated); the home page unit is 300 x 230 dp
        assertEquals(listOf("size" to mapOf("key_width" to 450, "key_height" to 0),
            ADConstants.kTopOnSeniorHomePageKey to mapOf("key_width" to 450, "key_height" to 345)),
            ATNative.requests)
        // The looper is not idled here, so only the request events are logged and no load result
        // yet.
        assertEquals(listOf("native_ad_request", "native_ad_request"), events())
    }

    @Test
    fun showAdViewRendersTheLoadedAd() {
        val (container, ad) = show("loaded")
        assertNotNull(ad)
        assertEquals(View.VISIBLE, container.visibility)
        val adView = container.getChildAt(0) as ATNativeAdView
        assertEquals("title", adView.findViewById<TextView>(R.id.native_ad_title)!!.text)
    }

    @Test
    fun showAdViewBeforeLoadWaitsForTheAd() {
        val native = TopOnNative2.getInstance("waiting")
        val older = container()
        val newer = container()
        val finishing = container(finishing = true)
        // Nothing is loaded, so every call returns null, and together they are expected to cause
        // only one request.
        listOf(older, newer, finishing).forEach { assertNull(native.showAdView(it)) }
        idle()
        // That request runs against an empty inventory, so it fails with no fill before the ad is
        // queued.
        assertEquals(1, ATNative.requests.size)

        ATNative.inventory["waiting"] = ArrayDeque(listOf(CustomNativeAd()))
        native.makeAdRequest()
        idle()
        assertTrue(newer.getChildAt(0) is ATNativeAdView)
        // Only the newest waiting container should get the ad: the older one is replaced by it and
        // the finishing one is skipped.
        assertEquals(0, older.childCount + finishing.childCount)
    }

    @Test
    fun failedLoadIsLoggedAndRecorded() {
        TopOnNative2.getInstance("empty").makeAdRequest()
        idle()
        // The failure is logged under a tag made of a fixed prefix and the unit key, besides being
        // tracked.
        assertTrue(ShadowLog.getLogsForTag("原生广告empty").any { it.msg.startsWith("加载失败") })
        assertEquals("native_ad_failed", events().last())
    }

    @Test
    fun impressionRequestsTheNextAdAndRecordsTheShow() {
        show("shown")
        // Two requests: the one that loaded the shown ad and one more after its impression, which
        // preloads the next ad.
        assertEquals(2, ATNative.requests.size)
        assertEquals("native_ad_show", events().last())
        show(ADConstants.kTopOnSeniorUnlockKey)
        // The unlock and lock unit keys record their own show events in place of native_ad_show.
        assertEquals("unlock_screen_ad_show", events().last())
        show(ADConstants.kTopOnSeniorLockKey)
        assertEquals("lock_screen_ad_show", events().last())
    }

    @Test
    fun closeButtonClearsAndRemovesTheAd() {
        val (container, _) = show("closed")
        val adView = container.getChildAt(0) as ATNativeAdView
        val title = adView.findViewById<TextView>(R.id.native_ad_title)!!
        assertTrue(title.hasOnClickListeners())
        // The last child of the ATNativeAdView is the close view that the stub's prepare adds
        // after the template.
        adView.getChildAt(adView.childCount - 1).performClick()
        assertEquals(0, container.childCount)
        // Closing should clear the ad as well as remove it, so the click listeners on its views
        // are gone.
        assertFalse(title.hasOnClickListeners())
    }

    @Test
    fun pauseAndResumeReachTheAd() {
        val ad = show("paused").second!!
        // onPause and onResume take the ad and are expected to pass the call on to it.
        TopOnNative2.getInstance("paused").onPause(ad)
        assertTrue(ad.isPaused)
        TopOnNative2.getInstance("paused").onResume(ad)
        assertFalse(ad.isPaused)
    }
}
