/*
 * Implements the renderer that fills the inflated native ad layout with one ad's content and
 * records which child views should react to clicks. createView inflates the layout once, and
 * renderAdView runs for each ad. renderAdView first clears all text and child content, then
 * chooses one of two paths. An express ad only shows the network's media view. A self-rendered ad
 * fills the icon, the AdChoices logo, the main media or image, the texts and the source label.
 * mClickView is rebuilt on every render, and the caller reads it after rendering.
 */
package com.elmemex.ad.realize

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.nativead.api.ATNativeAdRenderer
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.bumptech.glide.Glide
import com.elmemex.ad.R
import com.elmemex.base.util.iLog

class NativeDemoRender : ATNativeAdRenderer<CustomNativeAd> {

    private var mNetworkType = 0
    /**
     * Views the caller registers as clickable for the ad. The list is cleared at the start of each
     * renderAdView, so it only ever holds views from the most recent render.
     */
    var mClickView: ArrayList<View> = ArrayList()

    override fun createView(context: Context, networkType: Int): View {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with a null root, so it is not attached to any parent and keeps
        // no parent layout params.
        val adView = inflater.inflate(R.layout.native_ad_item, null)
        mNetworkType = networkType

        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }
        return adView
    }

    override fun renderAdView(view: View?, ad: CustomNativeAd?) {
        iLog("原生渲染")
        // Nothing is changed when either argument is missing, so mClickView keeps the list from
        // the previous render.
        if(view ==null || ad== null) return


        mClickView.clear()

        val titleTextView = view.findViewById<TextView>(R.id.native_ad_title)
        val textTextView =view.findViewById<TextView>(R.id.native_ad_desc)
        val ctaTextView = view.findViewById<TextView>(R.id.native_ad_install_btn)
        val adSourceTextView =view.findViewById<TextView>(R.id.native_ad_from)


        val mainImageView = view.findViewById<FrameLayout>(R.id.native_ad_content_image_area)
        val iconImageView = view.findViewById<FrameLayout>(R.id.native_ad_image)

        val logoImageView = view.findViewById<ATNativeImageView>(R.id.native_ad_logo)


        // Clears every slot first, so a reused view never shows text, images or the logo left over
        // from an earlier ad.
        textTextView?.text = ""
        ctaTextView?.text = ""
        adSourceTextView?.text = ""
        titleTextView?.text = ""

        mainImageView?.removeAllViews()
        iconImageView?.removeAllViews()
        logoImageView?.setImageDrawable(null)

        // Without the main area, neither render path can place content, so the view stays in its
        // cleared state.
        if (mainImageView == null) return

        // The area's current width is passed along with it, so if layout has not happened yet the
        // network receives 0.
        val mediaView = ad.getAdMediaView(mainImageView, mainImageView.width)
        // An express ad draws itself inside the media view, so all the separate fields are hidden.
        // If the network returns no media view, the area simply stays empty.
        if (ad.isNativeExpress) {
            if (mediaView != null) {
                titleTextView?.visibility = View.GONE
                textTextView?.visibility = View.GONE
                ctaTextView?.visibility = View.GONE
                logoImageView?.visibility = View.GONE
                iconImageView?.visibility = View.GONE

                // Android's addView throws if the child already has a parent, so the media view is
                // detached from any earlier container first.
                if (mediaView.parent != null) {
                    (mediaView.parent as ViewGroup).removeView(mediaView)
                }

                mainImageView.addView(mediaView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                // The size is only known after layout, so it is logged from a posted runnable.
                mediaView.post {
                    iLog("宽：${mediaView.width},高：${mediaView.height}","个性化渲染广告")
                }
            }
            return
        }

        // A previous express render may have hidden these views, so they are made visible again
        // before this self-rendered layout is filled.
        titleTextView?.visibility = View.VISIBLE
        textTextView?.visibility = View.VISIBLE
        ctaTextView?.visibility = View.VISIBLE
        logoImageView?.visibility = View.VISIBLE
        iconImageView?.visibility = View.VISIBLE

        val nativeAdIconView = ad.adIconView
        val adImageView = ATNativeImageView(view.context)
        // A ready-made icon view from the network is used as it is. Otherwise the icon URL is
        // loaded with Glide into a new image view, and only that fallback view is made clickable.
        if (nativeAdIconView == null) {
            Glide.with(view.context).load(ad.iconImageUrl).into(adImageView)
            mClickView.add(adImageView)
            iconImageView?.addView(adImageView)
        } else {
            iconImageView?.addView(nativeAdIconView)
        }

        // The AdChoices logo is only set when a URL exists, so otherwise it keeps the null
        // drawable set during the reset.
        if (!TextUtils.isEmpty(ad.adChoiceIconUrl)) {
            logoImageView?.setImage(ad.adChoiceIconUrl)
        }

        if (mediaView != null) {

            if (mediaView.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }

            mainImageView.addView(mediaView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            mediaView.post {
                iLog("宽：${mediaView.width},高:${mediaView.height}","原生自渲染")
            }
        } else {
            // With no media view, the main image URL is shown in a full-size image view, which
            // also becomes clickable.
            val bigView = ATNativeImageView(view.context)
            bigView.setImage(ad.mainImageUrl)
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            bigView.layoutParams = lp
            mainImageView.addView(bigView, lp)
            mClickView.add(bigView)
        }
        // title
        titleTextView?.text = ad.title
        // body
        textTextView?.text = ad.descriptionText
        // cta
        ctaTextView?.text =ad.callToActionText
        // The source label is hidden whenever the ad has no source text, so no empty line is
        // shown.
        if (!TextUtils.isEmpty(ad.adFrom)) {
            adSourceTextView?.text = ad.adFrom ?: ""
            adSourceTextView?.visibility = View.VISIBLE
        } else {
            adSourceTextView?.visibility = View.GONE
        }


        // The checks are nested, so the description is only clickable when the title exists, and
        // the call-to-action only when both of them exist.
        if (titleTextView != null) {
            mClickView.add(titleTextView)

            if (textTextView != null) {
                mClickView.add(textTextView)

                if (ctaTextView != null) {
                    mClickView.add(ctaTextView)
                }
            }
        }
    }
}
