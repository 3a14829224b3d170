// Stand-in for Google Play services' client API (com.google.android.gms.common.api), which is not served:
// Google sign-in is not rebuilt. A client connects at once on the main thread and calls its callbacks back.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class GoogleApiClient private constructor(
    val context: Context,
    private val callbacks: List<ConnectionCallbacks>,
    val signInOptions: GoogleSignInOptions?
) {
    var isConnected = false
        private set

    /**
     * Here connecting always succeeds on the main looper and never reports a failure or
     * suspension, unlike Play services, where a failed connection goes to
     * OnConnectionFailedListener.
     */
    fun connect() {
        Handler(Looper.getMainLooper()).post {
            isConnected = true
            callbacks.forEach { it.onConnected(null) }
        }
    }

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    class Builder(private val context: Context) {
        private val callbacks = mutableListOf<ConnectionCallbacks>()
        private var signInOptions: GoogleSignInOptions? = null

        fun addConnectionCallbacks(callback: ConnectionCallbacks) = apply { callbacks.add(callback) }
        fun addApi(api: Api<GoogleSignInOptions>, options: GoogleSignInOptions) = apply { signInOptions = options }
        fun build() = GoogleApiClient(context, callbacks, signInOptions)
    }
}

class Api<O>(val name: String)

class Scope(val scopeUri: String)

object CommonStatusCodes {
    const val SUCCESS = 0
}

class Status(val statusCode: Int)

fun interface ResultCallback<R> {
    fun onResult(result: R)
}

class PendingResult<R>(private val result: R) {
    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(result) }
    }
}
