// Stand-in for the TopOn ad SDK: only what this library calls.
package com.anythink.nativead.api

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.unitgroup.api.CustomNativeAd

class NativeAd(private val ad: CustomNativeAd) {
    private val info = ATAdInfo()
    private var eventListener: ATNativeEventListener? = null
    private var dislikeListener: ATNativeDislikeListener? = null
    private var clickable: List<View> = emptyList()
    var isPaused = false
        private set

    fun setNativeEventListener(listener: ATNativeEventListener) {
        eventListener = listener
    }

    fun setDislikeCallbackListener(listener: ATNativeDislikeListener) {
        dislikeListener = listener
    }

    fun renderAdView(view: ATNativeAdView, renderer: ATNativeAdRenderer<CustomNativeAd>) {
        val content = renderer.createView(view.context, 0)
        view.addView(content)
        renderer.renderAdView(content, ad)
    }

    fun prepare(view: ATNativeAdView, clickViews: List<View>, layoutParams: FrameLayout.LayoutParams?) {
        val close = TextView(view.context).apply { text = "×" }
        view.addView(close, layoutParams ?: FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END))
        close.setOnClickListener { dislikeListener?.onAdCloseButtonClick(view, info) }
        clickable = clickViews.toList()
        clickable.forEach { it.setOnClickListener { eventListener?.onAdClicked(view, info) } }
        clickable += close
        // This stub reports the impression when the ad view is first attached to a window, even
        // inside a hidden container, unlike the TopOn SDK, which counts an impression only once
        // the ad is shown on screen.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                view.removeOnAttachStateChangeListener(this)
                eventListener?.onAdImpressed(view, info)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun clear(view: ATNativeAdView?) {
        clickable.forEach { it.setOnClickListener(null) }
        clickable = emptyList()
    }

    fun onResume() {
        isPaused = false
    }

    fun onPause() {
        isPaused = true
    }
}
