// Stand-in for Google Play services' tasks (com.google.android.gms.tasks), which are not served: a task of
// the Firebase stand-ins, complete when it is made.
package com.google.android.gms.tasks

class Task<T>(val result: T?, val exception: Exception?) {
    val isSuccessful get() = exception == null

    /**
     * Calls back at once; Play services posts to the main thread.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>) = apply { listener.onComplete(this) }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
