/*
 * Tests PluginMethod against a Robolectric activity. The helpers build the host, read back started
 * intents and window flags, and poll until saved values become readable. hostActivity also
 * initializes PreferenceRepository, so it must run before any preference call. The preference
 * tests save all four types first, so their reads and removals have data.
 */
package plugin.prefs

import android.app.Activity
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

fun hostActivity() = Robolectric.buildActivity(Activity::class.java).setup().get()
    .also { PreferenceRepository.init(it) }

/**
 * Gives "action data", for example "android.intent.action.CALL tel:555", and each call takes the
 * next queued intent off Robolectric's list.
 */
fun Activity.started() = shadowOf(this).nextStartedActivity.run { "$action $data" }

/**
 * An infix and binds tighter than !=, so the flags are masked first and the result is then
 * compared with zero.
 */
fun Activity.screenKeptOn() = window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

// Saves return before the write lands.
fun <T> readWhenSaved(expected: T, read: suspend () -> T) = runBlocking {
    // Polls every 10 ms for up to 5 s; on timeout withTimeoutOrNull gives null and the code goes
    // on, so the final read returns whatever is stored and a failing assertion shows the actual
    // value.
    withTimeoutOrNull(5000) { while (read() != expected) delay(10) }
    read()
}

fun saveAndReadEachType(): List<Any?> {
    PluginMethod.savePreferenceBooleanData("b", true)
    PluginMethod.savePreferenceDoubleData("d", 1.5)
    PluginMethod.savePreferenceIntData("i", 7)
    PluginMethod.savePreferenceStringData("s", "x")
    return listOf(
        readWhenSaved(true) { PluginMethod.readPreferenceBooleanData("b") },
        readWhenSaved(1.5) { PluginMethod.readPreferenceDoubleData("d") },
        readWhenSaved(7) { PluginMethod.readPreferenceIntData("i") },
        readWhenSaved("x") { PluginMethod.readPreferenceStringData("s") },
    )
}

@RunWith(RobolectricTestRunner::class)
class PluginMethodTest {
    private val activity = hostActivity()

    @Test
    fun savesAndReadsEachType() {
        assertEquals(listOf(true, 1.5, 7, "x"), saveAndReadEachType())
    }

    @Test
    fun removesOneOrAll() = runBlocking {
        saveAndReadEachType()
        PluginMethod.removePreference("s")
        assertNull(PluginMethod.readPreferenceStringData("s"))
        // Removing "s" leaves the other keys, so "i" still reads 7 until the clear below.
        assertEquals(7, PluginMethod.readPreferenceIntData("i"))
        PluginMethod.clearPreferences()
        assertNull(PluginMethod.readPreferenceIntData("i"))
    }

    @Test
    fun mistypedReadsGiveNull() = runBlocking {
        saveAndReadEachType()
        // "x" parses as neither Int nor Double, so both reads give null and the elvis yields null
        // only when both do.
        assertNull(PluginMethod.readPreferenceIntData("s") ?: PluginMethod.readPreferenceDoubleData("s"))
    }

    @Test
    fun dialCallsTheNumber() {
        PluginMethod.dial("555", activity)
        assertEquals("android.intent.action.CALL tel:555", activity.started())
    }

    @Test
    fun keepScreenOnSetsTheFlag() {
        PluginMethod.keepScreenOn(activity)
        assertEquals(true, activity.screenKeptOn())
    }

    @Test
    fun openAppSettingsShowsThisApp() {
        PluginMethod.openAppSettings(activity, activity)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:${activity.packageName}", activity.started())
    }

    @Test
    fun startSmsRetrieverSucceeds() {
        assertEquals(true, PluginMethod.startSmsRetriever(activity).isSuccessful)
    }
}
