// Stand-in for the TopOn ad SDK: only what this library calls.
package com.anythink.nativead.unitgroup.api

import android.view.View
import android.view.ViewGroup

/** An ad as the network serves it; mediaView is what getAdMediaView gives. */
class CustomNativeAd(
    val title: String? = null,
    val descriptionText: String? = null,
    val callToActionText: String? = null,
    val adFrom: String? = null,
    val iconImageUrl: String? = null,
    val mainImageUrl: String? = null,
    val adChoiceIconUrl: String? = null,
    val adIconView: View? = null,
    val isNativeExpress: Boolean = false,
    private val mediaView: View? = null,
) {
    fun getAdMediaView(parent: ViewGroup, width: Int): View? = mediaView
}
