/*
 * Checks SystemBoost settings and its enhancer under Robolectric. Setters refuse out-of-range
 * values, a zero boost sets mute, lowering maxBoost caps the current boost, and a fresh instance
 * reads every value back from shared preferences. The enhancer test checks that the boost becomes
 * a gain in millibels and that stop releases the effect.
 */
package evbetra.app.speakerlouder90.vol_util

import android.media.audiofx.LoudnessEnhancer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import evbetra.app.speakerlouder90.util.SharedPrefManager

@RunWith(RobolectricTestRunner::class)
class SystemBoostTest {
    /**
     * Each instance wraps the same preferences file, so a second one sees what the first stored.
     */
    private fun newSystemBoost() = SystemBoost(SharedPrefManager(RuntimeEnvironment.getApplication()))

    @Test
    fun settingsKeepTheirRulesAndSurviveANewInstance() {
        val systemBoost = newSystemBoost()
        systemBoost.currentBoost = 40
        // 101 is refused and the previous 40 stays.
        systemBoost.currentBoost = 101
        assertEquals(40, systemBoost.currentBoost)
        systemBoost.currentBoost = 0
        assertEquals(true to 0, systemBoost.mute to systemBoost.currentBoost)
        systemBoost.currentBoost = 70
        assertEquals(false to 70, systemBoost.mute to systemBoost.currentBoost)
        // Lowering the maximum to 60 pulls the boost of 70 down to 60, and 101 leaves bass and
        // virtualizer at 50.
        systemBoost.maxBoost = 60
        systemBoost.currentBass = 101
        systemBoost.currentVitrualizer = 101
        assertEquals(listOf(60, 50, 50), listOf(systemBoost.currentBoost, systemBoost.currentBass, systemBoost.currentVitrualizer))

        systemBoost.currentBass = 80
        systemBoost.currentVitrualizer = 30
        val again = newSystemBoost()
        assertEquals(listOf(60, 60, 80, 30), listOf(again.currentBoost, again.maxBoost, again.currentBass, again.currentVitrualizer))
    }

    @Test
    fun enhancerOnTheGlobalMixTakesTheBoostInMillibelsUntilStopped() {
        val systemBoost = newSystemBoost()
        systemBoost.currentBoost = 50
        assertTrue(systemBoost.initLoudEnhancer())
        val enhancer = enhancer()
        assertTrue(enhancer.enabled)
        assertTrue(systemBoost.setTarget())
        // Boost 50 gives 5000 millibels, 100 per step.
        assertEquals(5000f, enhancer.targetGain, 0f)
        systemBoost.stop()
        // After stop the effect is released, so further calls on it throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { enhancer.setTargetGain(100) }
    }

    /**
     * Reads the private static loudnessEnhancer field by reflection, so renaming that field breaks
     * this helper and MainActivityTest.
     */
    companion object {
        /** The enhancer that SystemBoost keeps on the global mix. */
        fun enhancer() = SystemBoost::class.java.getDeclaredField("loudnessEnhancer")
            .apply { isAccessible = true }.get(null) as LoudnessEnhancer
    }
}
