/*
 * Shared logging and analytics helpers: log writes to Logcat under one tag held for the whole
 * process, at error level when a throwable is given and debug level otherwise.
 */
package evbetra.app.speakerlouder90.util

import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

import evbetra.app.speakerlouder90.ApplicationGlobal

object CommonMethods {
    private var className = "CommonMethods"

    /**
     * The tag is global, so the last caller to set it names every later log line.
     */
    fun setClassName(name: String) {
        className = name
    }

    fun log(msg: String, e: Throwable? = null) {
        if (e == null)
            Log.d(className, msg)
        else Log.e(className, msg, e)
    }

    /**
     * Needs ApplicationGlobal.onCreate to have run, or the lateinit instance lookup throws.
     */
    fun firebaseEvent(name: String, bundle: Bundle? = null) {
        FirebaseAnalytics.getInstance(ApplicationGlobal.getInstance()).logEvent(name, bundle)
    }
}
