/*
 * Writes info or error log lines; a null tag logs under the text "null".
 */
package com.elmemex.base.util

import android.util.Log

fun iLog(message: String, tag: Any? = "elmemex") {
    Log.i(tag.toString(), message)
}

fun eLog(message: String, tag: Any? = "elmemex") {
    Log.e(tag.toString(), message)
}
