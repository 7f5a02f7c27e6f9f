/*
 * Stores preferences in a Preferences DataStore file in the app's files directory, and keeps every
 * value as a string. Typed saves write the value's string form. Typed reads fetch that string and
 * parse it. init must run before any other call, because dataStore is lateinit and reading it
 * unset throws UninitializedPropertyAccessException.
 */
package plugin.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.Preferences.Key
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import java.io.File

// Keeps values as text; a read gives null if the key is absent or its text is of another type.
object PreferenceRepository {
    private lateinit var dataStore: DataStore<Preferences>

    fun init(context: Context) {
        dataStore = PreferenceDataStoreFactory.create { File(context.filesDir, "plugin.preferences_pb") }
    }

    suspend fun clearPreferences() = dataStore.edit { it.clear() }
    suspend fun removePreference(key: Key<String>) = dataStore.edit { it.remove(key) }

    /**
     * toBooleanStrictOrNull accepts only exactly "true" or "false", so stored text such as "TRUE"
     * or "1" reads as null.
     */
    suspend fun readBoolean(key: Key<String>) = readString(key)?.toBooleanStrictOrNull()
    suspend fun readDouble(key: Key<String>) = readString(key)?.toDoubleOrNull()
    suspend fun readInt(key: Key<String>) = readString(key)?.toIntOrNull()
    /**
     * first() takes a single snapshot of the stored data, and indexing it with a missing key gives
     * null.
     */
    suspend fun readString(key: Key<String>) = dataStore.data.first()[key]

    suspend fun saveBoolean(key: Key<String>, value: Boolean) = saveString(key, "$value")
    /**
     * The Double 1.5 is stored as "1.5" and parses back the same way; an Int saved as "7" would
     * also read as 7.0 here.
     */
    suspend fun saveDouble(key: Key<String>, value: Double) = saveString(key, "$value")
    suspend fun saveInt(key: Key<String>, value: Int) = saveString(key, "$value")
    /**
     * edit suspends until the change has been written to the file.
     */
    suspend fun saveString(key: Key<String>, value: String) = dataStore.edit { it[key] = value }
}
