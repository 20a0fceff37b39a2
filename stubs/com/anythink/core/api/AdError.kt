// Stand-in for the TopOn ad SDK: only what this library calls.
package com.anythink.core.api

/** What the listeners get about the ad. */
class ATAdInfo

class AdError(val code: String, val desc: String) {
    fun printStackTrace() = "code:$code, desc:$desc"
}
