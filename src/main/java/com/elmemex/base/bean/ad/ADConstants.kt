/*
 * Unit keys that TopOnNative2 treats specially for ad size or tracked events.
 */
package com.elmemex.base.bean.ad

object ADConstants {
    const val kTopOnSeniorHomePageKey = "senior_home_page"
    const val kTopOnSeniorUnlockKey = "senior_unlock"
    const val kTopOnSeniorLockKey = "senior_lock"
}
