/*
 * Stores and reads typed preference values through PreferenceRepository and wraps a few
 * Activity-level platform actions, all as static companion functions. Every preference call turns
 * the caller's String into a key with stringPreferencesKey, whatever the value type. Reads suspend
 * until the repository answers on the IO dispatcher. Saves return at once after launching a
 * coroutine, so the write finishes later. The Activity helpers each act on the passed Activity and
 * keep no state.
 */
package plugin.prefs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PluginMethod {
    companion object {
        suspend fun clearPreferences() {
            PreferenceRepository.clearPreferences()
        }

        suspend fun removePreference(key: String) {
            val generatedKey = stringPreferencesKey(key)
            PreferenceRepository.removePreference(generatedKey)
        }

        /**
         * Runs the read in a fresh IO scope and awaits it, so the caller suspends until the value
         * arrives; the Double, Int and String readers below follow the same pattern.
         */
        suspend fun readPreferenceBooleanData(key: String) = CoroutineScope(Dispatchers.IO).async {
            val generatedKey = stringPreferencesKey(key)

            return@async PreferenceRepository.readBoolean(generatedKey)
        }.await()


        suspend fun readPreferenceDoubleData(key: String) = CoroutineScope(Dispatchers.IO).async {
            val generatedKey = stringPreferencesKey(key)

            return@async PreferenceRepository.readDouble(generatedKey)
        }.await()


        suspend fun readPreferenceIntData(key: String) = CoroutineScope(Dispatchers.IO).async {
            val generatedKey = stringPreferencesKey(key)

            return@async PreferenceRepository.readInt(generatedKey)
        }.await()


        suspend fun readPreferenceStringData(key: String) = CoroutineScope(Dispatchers.IO).async {
            val generatedKey = stringPreferencesKey(key)

            return@async PreferenceRepository.readString(generatedKey)
        }.await()


        fun savePreferenceBooleanData(key: String, value: Boolean) {
            // The function returns before this coroutine runs, and each save gets its own scope,
            // so a read issued right after may not yet see the value; the other three savers work
            // the same way.
            CoroutineScope(Dispatchers.IO).launch {
                val generatedKey = stringPreferencesKey(key)

                PreferenceRepository.saveBoolean(generatedKey, value)
            }
        }

        fun savePreferenceDoubleData(key: String, value: Double) {
            CoroutineScope(Dispatchers.IO).launch {
                val generatedKey = stringPreferencesKey(key)

                PreferenceRepository.saveDouble(generatedKey, value)
            }
        }

        fun savePreferenceIntData(key: String, value: Int) {
            CoroutineScope(Dispatchers.IO).launch {
                val generatedKey = stringPreferencesKey(key)

                PreferenceRepository.saveInt(generatedKey, value)
            }
        }

        fun savePreferenceStringData(key: String, data: String) {
            CoroutineScope(Dispatchers.IO).launch {
                val generatedKey = stringPreferencesKey(key)

                PreferenceRepository.saveString(generatedKey, data)
            }
        }

        // Places the call directly (requires the CALL_PHONE permission)
        fun dial(number: String?, activity: Activity) {
            // A null number is interpolated as the text "null", giving "tel:null".
            val phoneUri = Uri.parse("tel:$number")
            val intent = Intent(Intent.ACTION_CALL, phoneUri)

            activity.startActivity(intent)
        }

        fun keepScreenOn(activity: Activity) {
            // The flag stays on this Activity's window until it is cleared, and it only applies
            // while that window is visible.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        fun openAppSettings(activity: Activity, context: Context) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a "package:" URI with this app's package name, so the settings screen shows
            // this app's details.
            val uri = Uri.fromParts("package", context.packageName, null)

            intent.data = uri

            activity.startActivity(intent)
        }

        fun startSmsRetriever(activity: Activity): Task<Void> {
            val client = SmsRetriever.getClient(activity)
            // The caller attaches listeners to the returned Task to learn whether listening for a
            // matching SMS started.
            return client.startSmsRetriever()
        }
    }
}
