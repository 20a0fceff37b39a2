// Stand-in for the TopOn ad SDK: only what this library calls. Ads enter through ATNative.inventory.
package com.anythink.nativead.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.bumptech.glide.Glide

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()
    fun onNativeAdLoadFail(adError: AdError?)
}

interface ATNativeEventListener {
    fun onAdImpressed(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?)
    fun onAdClicked(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?)
    fun onAdVideoStart(atNativeAdView: ATNativeAdView?)
    fun onAdVideoProgress(atNativeAdView: ATNativeAdView?, progress: Int)
    fun onAdVideoEnd(atNativeAdView: ATNativeAdView?)
}

abstract class ATNativeDislikeListener {
    abstract fun onAdCloseButtonClick(nativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?)
}

interface ATNativeAdRenderer<T> {
    fun createView(context: Context, networkType: Int): View
    fun renderAdView(view: View?, ad: T?)
}

class ATNativeAdView(context: Context) : FrameLayout(context)

class ATNativeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    fun setImage(url: String?) {
        Glide.with(context).load(url).into(this)
    }
}

class ATNative(context: Context, private val unitId: String, private val listener: ATNativeNetworkListener) {
    private var localExtra: Map<String, Any> = emptyMap()
    private var loaded: NativeAd? = null

    /** The loaded ad, handed out once. */
    val nativeAd: NativeAd?
        get() = loaded.also { loaded = null }

    fun setLocalExtra(map: Map<String, Any>) {
        localExtra = map
    }

    /**
     * This stub never contacts a network: it takes the next ad queued in inventory for the unit id
     * on the main looper and reports no fill when none is left, while the TopOn SDK loads ads over
     * the network.
     */
    fun makeAdRequest() {
        requests.add(unitId to localExtra)
        Handler(Looper.getMainLooper()).post {
            val ad = inventory[unitId]?.removeFirstOrNull()
            if (ad == null) {
                listener.onNativeAdLoadFail(AdError("4001", "no fill for $unitId"))
            } else {
                loaded = NativeAd(ad)
                listener.onNativeAdLoaded()
            }
        }
    }

    companion object {
        /** Every request made: its unit id and its extras. */
        val requests = ArrayList<Pair<String, Map<String, Any>>>()

        /** The ads the network holds, by unit id. */
        val inventory = HashMap<String, ArrayDeque<CustomNativeAd>>()
    }
}
