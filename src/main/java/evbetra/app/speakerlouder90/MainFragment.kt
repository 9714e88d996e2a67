/*
 * Shows cleaning progress in one TextView and drives two helpers from the launching intent. It
 * applies an optional boost level through SystemBoost, then, if a speaker is named, runs
 * SpeakerClean in a first pass whose completion starts a second pass. SystemBoost is created in
 * onViewCreated and stopped in onDestroy.
 */
package evbetra.app.speakerlouder90

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import evbetra.app.speakerlouder90.util.SharedPrefManager
import evbetra.app.speakerlouder90.vol_util.SpeakerClean
import evbetra.app.speakerlouder90.vol_util.SpeakerClean.CleanType
import evbetra.app.speakerlouder90.vol_util.SpeakerClean.SpeakerType
import evbetra.app.speakerlouder90.vol_util.SystemBoost

class MainFragment : Fragment() {
    private lateinit var progressText: TextView
    private lateinit var systemBoost: SystemBoost

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        progressText = TextView(requireContext())
        return progressText
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val intent = requireActivity().intent
        systemBoost = SystemBoost(SharedPrefManager(requireContext()))
        if (intent.hasExtra("boost"))
            // Setting the boost also stores it, as MainActivityTest shows by reading 30 back from
            // a new SystemBoost; with no extra the stored value is kept.
            systemBoost.currentBoost = intent.getIntExtra("boost", 0)
        if (systemBoost.initLoudEnhancer())
            systemBoost.setTarget()
        // The extra must match a SpeakerType constant name exactly, or valueOf throws
        // IllegalArgumentException.
        intent.getStringExtra("speaker")?.let { clean(SpeakerType.valueOf(it), CleanType.FIRST_TIME) }
    }

    private fun clean(speakerType: SpeakerType, cleanType: CleanType) {
        SpeakerClean.getInstance().clean(this, speakerType, cleanType, {
            // Only the first pass chains another, so the sequence ends after SECOND_TIME.
            if (cleanType == CleanType.FIRST_TIME)
                clean(speakerType, CleanType.SECOND_TIME)
        }) { progressText.text = "$it%" }
    }

    override fun onDestroy() {
        systemBoost.stop()
        super.onDestroy()
    }
}
