// Stand-in for Play services' SMS Retriever, which needs a phone: listening always starts.
package com.google.android.gms.auth.api.phone

import android.app.Activity
import com.google.android.gms.tasks.Task

object SmsRetriever {
    fun getClient(activity: Activity) = this

    /**
     * Always successful here; the real call gives a Task that completes later.
     */
    fun startSmsRetriever() = Task<Void>(true)
}
