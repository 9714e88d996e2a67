package evbetra.app.speakerlouder90.vol_util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.util.Log

import androidx.fragment.app.Fragment

import evbetra.app.speakerlouder90.ApplicationGlobal
import evbetra.app.speakerlouder90.R

class SpeakerClean private constructor() {
    enum class SpeakerType {
        SPEAKER, EAR_SPEAKER
    }

    enum class CleanType {
        FIRST_TIME, SECOND_TIME
    }

    private val TAG = "AudioFocus"
    private val mOnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->
                Log.i(TAG, "AUDIOFOCUS_GAIN")

            AudioManager.AUDIOFOCUS_LOSS ->
                Log.e(TAG, "AUDIOFOCUS_LOSS")

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT")

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
        }
    }
    fun clean(
        fragment: Fragment,
        speakerType: SpeakerType,
        cleanType: CleanType,
        callback:()->Unit,
        progressCallback:(value: Int)->Unit,
        )
    {
        // A player still playing from an earlier call is released before it is replaced.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()

        val audioManager =
            ApplicationGlobal.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager?.requestAudioFocus(
            mOnAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // EAR_SPEAKER plays through the voice call stream, and SPEAKER through the music stream.
        // The choice is applied through setLegacyStreamType below.
        val audioType = when (speakerType) {
            SpeakerType.EAR_SPEAKER -> AudioManager.STREAM_VOICE_CALL
            SpeakerType.SPEAKER -> AudioManager.STREAM_MUSIC
        }
        val resource = if (cleanType == CleanType.FIRST_TIME)
            R.raw.clean_mode_1
        else R.raw.clean_mode_2


        val afd: AssetFileDescriptor = fragment.resources.openRawResourceFd(resource)
        mediaPlayer?.run {
            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            isLooping = false
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setLegacyStreamType(audioType)
                    .build()
            )
            // prepare() is synchronous, so the duration read below is already known when the timer
            // is built.
            prepare()
            start()
        }
        // The player is always stopped, but progress and the callback go only to a fragment that is
        // still added. 100 is reported here, since stop() cancels the timer before its onFinish
        // when the sound ends first.
        mediaPlayer?.setOnCompletionListener {
            stop()
            if (fragment.isAdded) {
                progressCallback.invoke(100)
                callback.invoke()
            }
        }
        // Cancels any earlier timer so only one progress stream reports at a time.
        timer?.cancel()
        // 2000 ms is used only when there is no player. Ticks come every 100 ms.
        val duration = mediaPlayer?.duration ?: 2000
        // Reports playback progress in percent while the cleaning sound plays
        timer = object : CountDownTimer(duration.toLong(), 100L) {
            override fun onTick(millisUntilFinished: Long) {
                // Elapsed time as a percent, in Long math. Example: duration 4000, 3000 ms left,
                // gives 1000 * 100 / 4000 = 25.
                progressCallback.invoke(((duration - millisUntilFinished) * 100 / duration).toInt())
            }

            override fun onFinish() {
                progressCallback.invoke(100)
            }
        }.start()
    }

    private var timer: CountDownTimer? = null

    /**
     * Stops and releases the player, gives up audio focus, then stops progress reports. onFinish
     * does not run after cancel, so 100 is not reported.
     */
    fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        (ApplicationGlobal.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager?)
            ?.abandonAudioFocus(mOnAudioFocusChangeListener)
        timer?.cancel()
    }

    private var mediaPlayer: MediaPlayer? = null

    companion object {
        private var instance: SpeakerClean? = null
        fun getInstance(): SpeakerClean {
            if (instance == null) {
                instance = SpeakerClean()
            }
            return instance ?: SpeakerClean()
        }
    }
}
