package com.elmemex.ad.realize

import com.elmemex.base.util.iLog

/** Tracking events of the ad library, each recorded as one log line under one tag. */
object AFBuryingPoint {
    private fun record(event: String) = iLog(event, "AFBuryingPoint")

    object NativeAd {
        fun adRequest() = record("native_ad_request")
        fun adFailed() = record("native_ad_failed")
        fun adShow() = record("native_ad_show")
    }

    object UnLockScreen {
        fun adShow() = record("unlock_screen_ad_show")
    }

    object LockScreen {
        fun adShow() = record("lock_screen_ad_show")
    }
}
