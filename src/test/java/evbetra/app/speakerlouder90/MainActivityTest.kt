/*
 * Runs MainActivity under Robolectric with a controlled media clock to check the whole start path:
 * the boost from the intent reaches the enhancer, cleaning plays two sounds on the stream for the
 * chosen speaker, progress reaches 100%, and no second pass or live player follows destroy or a
 * repeated clean. Each created player is recorded in order, so players[0] is the first pass and
 * players[1] the second.
 */
package evbetra.app.speakerlouder90

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

import evbetra.app.speakerlouder90.util.SharedPrefManager
import evbetra.app.speakerlouder90.vol_util.SpeakerClean
import evbetra.app.speakerlouder90.vol_util.SystemBoost
import evbetra.app.speakerlouder90.vol_util.SystemBoostTest

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun givePlayersADuration() {
        // Turns each file descriptor into its offset, so two DataSources for the same raw resource
        // compare equal.
        DataSource.setFileDescriptorTransform { _, offset -> "$offset" }
        // Every player reports a 1000 ms duration and no preparation delay, so one pass finishes
        // after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
    }

    private fun launch(speaker: String) = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("boost", 30).putExtra("speaker", speaker)).setup()

    private fun sound(raw: Int) = app.resources.openRawResourceFd(raw).use {
        DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length)
    }

    /**
     * Advances the main looper clock, running any delayed progress or completion callbacks due in
     * that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun startBoostsAndCleansTheEarSpeakerInTwoPasses() {
        val activity = launch("EAR_SPEAKER").get()
        assertEquals(30, SystemBoost(SharedPrefManager(activity)).currentBoost)
        // Boost 30 becomes a 3000 gain, 100 times the boost.
        assertEquals(3000f, SystemBoostTest.enhancer().targetGain, 0f)
        assertEquals(sound(R.raw.clean_mode_1), players.single().dataSource)
        assertEquals(AudioManager.STREAM_VOICE_CALL, players[0].audioAttributes.volumeControlStream)

        val progress = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        // Twenty steps of 100 ms cover 2000 ms, the two 1000 ms passes.
        val shown = (1..20).map { idle(100); progress.text }
        println("progress shown: $shown")
        assertEquals(sound(R.raw.clean_mode_2), players[1].dataSource)
        assertEquals("100%", shown.last())
    }

    @Test
    fun noSecondPassOnceTheFragmentIsGone() {
        val controller = launch("SPEAKER")
        assertEquals(AudioManager.STREAM_MUSIC, players.single().audioAttributes.volumeControlStream)
        // Destroying before the first pass ends means its completion must not create a player for
        // clean_mode_2.
        controller.pause().stop().destroy()
        idle(2000)
        assertEquals(1, players.size)
    }

    @Test
    fun cleaningAgainReleasesThePlayerStillPlaying() {
        val fragment = launch("SPEAKER").get().supportFragmentManager.fragments.single()
        // A second clean while the first player is still playing must release it, leaving it in
        // END.
        SpeakerClean.getInstance().clean(fragment, SpeakerClean.SpeakerType.SPEAKER,
            SpeakerClean.CleanType.FIRST_TIME, {}) {}
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
    }
}
