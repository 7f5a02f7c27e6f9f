/*
 * Runs each PluginMethod call once on a Robolectric host activity and prints the results instead
 * of asserting them. The order matters: values are saved before they are removed or cleared.
 * started() consumes the next started intent, so each printout reflects the call just before it.
 */
package plugin.prefs

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Plays the host app, printing what each call gives back.
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    @Test
    fun run() = runBlocking {
        val activity = hostActivity()
        println("saved, read: " + saveAndReadEachType())
        PluginMethod.removePreference("s")
        println("s removed: " + PluginMethod.readPreferenceStringData("s"))
        PluginMethod.clearPreferences()
        println("i cleared: " + PluginMethod.readPreferenceIntData("i"))
        PluginMethod.dial("555", activity)
        println("dial: " + activity.started())
        PluginMethod.keepScreenOn(activity)
        println("screen on: " + activity.screenKeptOn())
        PluginMethod.openAppSettings(activity, activity)
        println("settings: " + activity.started())
        // This always prints true, because the stubbed Task is built as successful.
        println("SMS Retriever: " + PluginMethod.startSmsRetriever(activity).isSuccessful)
    }
}
