/*
 * Manages native ads for each ad unit: it requests them, stores containers that asked for an ad
 * before one was ready, and renders the ad into a container. getInstance keeps one object for each
 * unit key and padding pair. When showAdView finds no loaded ad, it saves the container and
 * schedules a single request. When the load succeeds, the ad goes into the most recently saved
 * container whose Activity is still running. Each impression starts the request for the next ad,
 * so one is usually ready ahead of time.
 */
package com.elmemex.ad.realize

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.ADConstants
import com.elmemex.base.util.eLog
import com.elmemex.base.util.iLog
import java.lang.ref.SoftReference
import java.util.Stack

class TopOnNative2 private constructor(private val unitKey: String) {


    private val context = BaseConstant.application
    /**
     * getInstance always goes through the padding constructor, which replaces this value with the
     * converted padding, so a padding of 0f gives 0 px.
     */
    private var padding = 50
    private var adViewWidth = 0
    private var adViewHeight = 0
    /**
     * Containers that are waiting for an ad, newest on top. Soft references let a container be
     * collected while its request is still pending.
     */
    private val adContainerView = Stack<SoftReference<ViewGroup>>()
    private val tag = "原生广告$unitKey"
    private val atNative = ATNative(context, unitKey, object : ATNativeNetworkListener {
        override fun onNativeAdLoaded() {
            iLog("加载成功", tag)
            // Saved containers are popped until one has a live, non-finishing Activity. Collected
            // or finished ones are dropped, and older containers below the chosen one stay on the
            // stack.
            var viewGroup: ViewGroup? = null
            // skip saved containers whose activity is gone or finishing
            while (adContainerView.isNotEmpty()) {
                val group = adContainerView.pop()?.get()
                val activity = group?.context as? Activity
                if (activity != null && !activity.isFinishing) {
                    viewGroup = group
                    break
                }
            }
            viewGroup?.apply {
                iLog("将广告加入保存的容器中", tag)
                showAdView(this)
            }
        }

        // A failed load only logs and reports the failure. Saved containers stay where they are
        // until a later load succeeds.
        override fun onNativeAdLoadFail(adError: AdError?) {
            iLog("加载失败,${adError?.printStackTrace()}", tag)
            AFBuryingPoint.NativeAd.adFailed()
        }

    })
    /**
     * Becomes true on the first makeAdRequest and is never reset.
     */
    var isFirstMakeAd = false
        private set

    /**
     * Holds at most one queued request. While it is non-empty, further showAdView calls only save
     * their containers and do not schedule another request.
     */
    private val pendingRequest = Stack<() -> Unit>()

    /**
     * Converts the dp padding to pixels, for example 16f at density 3.0 becomes 48 px.
     */
    private constructor(unitKey: String, padding: Float) : this(unitKey) {
        this.padding = dip2px(padding)
    }

    val nativeAd: NativeAd?
        get() = atNative.nativeAd

    fun makeAdRequest() {
        if (!isFirstMakeAd) {
            isFirstMakeAd = true
        }
        // Padding is subtracted on both sides. For example, 1080 px minus 2 × 48 gives 984, and a
        // height of 0 is passed along. The home page unit instead uses a fixed 300 × 230 dp size.
        adViewWidth = BaseConstant.displayMetrics.widthPixels - padding * 2
        adViewHeight = 0
        if (unitKey == ADConstants.kTopOnSeniorHomePageKey) {
            adViewWidth = dip2px(300f)
            adViewHeight = dip2px(230f)
        }


        // The size just computed is attached to the request as local extras under the width and
        // height keys.
        val localExtra = HashMap<String, Any>()
        localExtra["key_width"] = adViewWidth
        localExtra["key_height"] = adViewHeight
        atNative.setLocalExtra(localExtra)

        AFBuryingPoint.NativeAd.adRequest()
        atNative.makeAdRequest()
    }

    /**
     * 渲染广告
     */
    fun showAdView(viewGroup: ViewGroup, render: NativeDemoRender = NativeDemoRender()): NativeAd? {
        // The return value tells the caller whether an ad was rendered right away (non-null) or
        // the container was queued for later (null).
        val nativeAd = this.nativeAd
        if (nativeAd != null) {
            if (viewGroup.visibility != View.VISIBLE) {
                viewGroup.visibility = View.VISIBLE
            }

            renderAdView(nativeAd, viewGroup, render, unitKey)
        } else {
            eLog("原生广告未加载好", tag)
            adContainerView.add(SoftReference(viewGroup))
            // A burst of calls within 100 ms saves every container but still triggers only one
            // makeAdRequest.
            if (pendingRequest.isEmpty()) {
                pendingRequest.add {
                    makeAdRequest()
                }
                BaseConstant.mainHandler.postDelayed({
                    if (!pendingRequest.isEmpty()) pendingRequest.pop()()
                }, 100)
            }

        }
        return nativeAd
    }

    private fun renderAdView(nativeAd: NativeAd, viewGroup: ViewGroup, render: NativeDemoRender,adUnitKey:String? = null) {
        // The impression listener requests the next ad immediately. It then reports the show event
        // for the lock-screen, unlock-screen or default native category, depending on the unit
        // key.
        nativeAd.setNativeEventListener(object : ATNativeEventListener {
            override fun onAdImpressed(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
                makeAdRequest()
                iLog("广告展示，开始加载下一个广告", tag)
                when (adUnitKey) {
                    ADConstants.kTopOnSeniorUnlockKey -> AFBuryingPoint.UnLockScreen.adShow()
                    ADConstants.kTopOnSeniorLockKey -> AFBuryingPoint.LockScreen.adShow()
                    else -> AFBuryingPoint.NativeAd.adShow()
                }
            }

            override fun onAdClicked(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {}
            // =============================原生视频监听=============================
            // native video callback
            override fun onAdVideoStart(atNativeAdView: ATNativeAdView?) {}
            override fun onAdVideoProgress(atNativeAdView: ATNativeAdView?, progress: Int) {}
            override fun onAdVideoEnd(atNativeAdView: ATNativeAdView?) {}
        })
        // Closing the ad clears it from its view and detaches that view from its parent.
        nativeAd.setDislikeCallbackListener(object : ATNativeDislikeListener() {
            override fun onAdCloseButtonClick(nativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {

                nativeAd.clear(nativeAdView)
                if (nativeAdView?.parent != null) {
                    (nativeAdView.parent as? ViewGroup)?.removeView(nativeAdView)
                }
            }
        })
        val nativeAdView = ATNativeAdView(context)
        // Rendering must come before prepare, because the renderer fills mClickView during
        // renderAdView and prepare receives that list.
        nativeAd.renderAdView(nativeAdView, render)
        nativeAd.prepare(nativeAdView, render.mClickView, null)
        viewGroup.addView(nativeAdView)
    }

    fun onResume(nativeAd: NativeAd) {
        nativeAd.onResume()
    }

    fun onPause(nativeAd: NativeAd) {
        nativeAd.onPause()
    }

    /**
     * The result is truncated rather than rounded, for example 300f at density 2.75 gives 825 px.
     */
    private fun dip2px(dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale).toInt()
    }

    companion object {
        fun getInstance(unitKey: String, padding: Float = 0f): TopOnNative2 {
            // The float's text form becomes part of the key, so unit "X" with padding 12f gives
            // "X12.0". Different padding values therefore get separate instances.
            val key = unitKey + padding
            instances[key]?.apply {
                return this
            }
            val topOnNative2 = TopOnNative2(unitKey, padding)
            instances[key] = topOnNative2
            return topOnNative2
        }

        private val instances = HashMap<String, TopOnNative2>()
    }
}
