/*
 * Keeps boost, bass, virtualizer, max-boost and mute settings in SharedPrefManager and drives one
 * LoudnessEnhancer on audio session 0. initLoudEnhancer must run before setTarget, since setTarget
 * does nothing while the enhancer is null, and stop disables and releases it. Failures are logged
 * and sent as events instead of being thrown.
 */
package evbetra.app.speakerlouder90.vol_util

import android.media.audiofx.LoudnessEnhancer
import android.os.Bundle

import evbetra.app.speakerlouder90.util.CommonMethods
import evbetra.app.speakerlouder90.util.SharedPrefManager

class SystemBoost(private val sharedPrefManager: SharedPrefManager) {

    var currentBoost: Int
        set(boostPercentage) {
            // A value above maxBoost is not stored, but mute is still updated, so zero or less
            // mutes while the last stored boost is kept.
            if (boostPercentage <= maxBoost)
                sharedPrefManager.putInt(BOOST_STORE, boostPercentage)
            mute = boostPercentage <= 0
        }
        get() =
            if (!mute)
                /**
                 * While muted the stored value is hidden, not erased, so unmuting brings it back.
                 */
                sharedPrefManager.getInt(BOOST_STORE, 0)
            else 0


    var currentBass: Int
        set(bassPercentage) {
            if (bassPercentage <= 100) {
                sharedPrefManager.putInt(BASS_STORE, bassPercentage)
            }
        }
        get() =
            sharedPrefManager.getInt(BASS_STORE, 50)

    var maxBoost: Int
        set(boostPercentage) {
            sharedPrefManager.putInt(MAX_BOOST_STORE, boostPercentage)
            // Lowering the limit clamps the stored boost: stored 80 with a new limit of 50 becomes
            // 50. While muted the getter returns 0, so nothing is clamped.
            if (currentBoost > boostPercentage)
                currentBoost = boostPercentage
        }
        get() =
            sharedPrefManager.getInt(MAX_BOOST_STORE, 100)

    var currentVitrualizer: Int
        set(virtualPercentage) {
            if (virtualPercentage <= 100) {
                sharedPrefManager.putInt(VIRTUALIZER_STORE, virtualPercentage)
            }
        }
        get() =
            sharedPrefManager.getInt(VIRTUALIZER_STORE, 50)

    var mute: Boolean
        set(value) = sharedPrefManager.putBoolean(BOOST_MUTE_STORE, value)
        get() =
            sharedPrefManager.getBoolean(BOOST_MUTE_STORE, false)

    fun initLoudEnhancer(): Boolean {
        log("initLoudEnhancer")
        var res = false
        try {
            // Session 0 attaches the effect to the global output mix rather than to one player.
            loudnessEnhancer = LoudnessEnhancer(0)
            if (loudnessEnhancer?.enabled == false)
                loudnessEnhancer?.setEnabled(true)
            res = true
        } catch (e: Exception) {
            log("initLoudEnhancer : ${e.message}", e)
            CommonMethods.firebaseEvent("boost_error_init", Bundle().apply { putString("message", e.message) })
        }
        return res
    }

    fun setTarget(): Boolean {
        log("setTarget")
        var res = false
        try {
            // The gain is in millibels, so a boost of 30 becomes 3000 mB, which is 30 dB.
            loudnessEnhancer?.setTargetGain(currentBoost * 100)
            CommonMethods.firebaseEvent("boost_success")
            res = true
        } catch (e: Exception) {
            log("setTarget : ${e.message}", e)
            CommonMethods.firebaseEvent("boost_error_target", Bundle().apply { putString("message", e.message) })
        }
        return res
    }

    fun stop() {
        log("stop")
        try {
            loudnessEnhancer?.setEnabled(false)
            loudnessEnhancer?.release()
            loudnessEnhancer = null
        } catch (e: Exception) {
            log("stop : ${e.message}", e)
            CommonMethods.firebaseEvent("boost_error_stop", Bundle().apply { putString("message", e.message) })
        }
    }

    private fun log(msg: String, e: Throwable? = null) {
        CommonMethods.setClassName("SystemBoost")
        CommonMethods.log(msg, e)
    }

    companion object {
        /**
         * Held in the companion, so every SystemBoost instance shares one enhancer.
         */
        private var loudnessEnhancer: LoudnessEnhancer? = null
        private const val BOOST_STORE = "boost_value"
        private const val BASS_STORE = "bass_value"
        private const val VIRTUALIZER_STORE = "virtualizer_value"
        private const val BOOST_MUTE_STORE = "boost_mute"
        private const val MAX_BOOST_STORE = "boost_limit_per"
    }
}
