/*
 * Wraps one private preferences file with typed int and boolean get and put calls; every instance
 * reads the same file, so values outlive the object that wrote them.
 */
package evbetra.app.speakerlouder90.util

import android.content.Context

class SharedPrefManager(context: Context) {
    private val sharedPreferences = context.getSharedPreferences("speaker_louder_prefs", Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background, but the in-memory value is visible to reads at once.
     */
    fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    fun getInt(key: String, defaultValue: Int) = sharedPreferences.getInt(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean) = sharedPreferences.getBoolean(key, defaultValue)
}
