// Stand-in for Play services' Task, which is not here.
package com.google.android.gms.tasks

/**
 * Success is fixed at construction, unlike the real abstract Task.
 */
class Task<T>(val isSuccessful: Boolean)
