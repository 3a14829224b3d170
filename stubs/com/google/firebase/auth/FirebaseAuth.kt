// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served and whose server
// cannot be had: signed out until a sign-in with a custom token succeeds.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Any non-blank token signs in; Firebase verifies it.
     */
    fun signInWithCustomToken(token: String): Task<FirebaseUser> {
        if (token.isBlank()) return Task(null, IllegalArgumentException("The custom token is empty"))
        return Task(FirebaseUser(token).also { currentUser = it }, null)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()
        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String)
