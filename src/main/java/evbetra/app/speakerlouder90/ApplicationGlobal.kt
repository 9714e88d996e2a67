/*
 * Keeps the running Application in a static slot set in onCreate, so getInstance works only after
 * that call.
 */
package evbetra.app.speakerlouder90

import android.app.Application

class ApplicationGlobal : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: ApplicationGlobal
        fun getInstance(): ApplicationGlobal = instance
    }
}
