package com.elmemex.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics

object BaseConstant {
    /** Handed in once by the app that uses this library, before the first ad is asked for. */
    lateinit var application: Application

    val displayMetrics: DisplayMetrics
        get() = application.resources.displayMetrics

    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
}
