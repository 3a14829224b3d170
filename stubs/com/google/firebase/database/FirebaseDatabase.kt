// Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served and whose
// server cannot be had: values kept in memory by database URL and path, written only when signed in.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import java.util.Collections

class FirebaseDatabase private constructor() {
    val values: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())

    fun getReference(path: String) = DatabaseReference(this, path.trim('/'))

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()
        @Synchronized
        fun getInstance(url: String) = instances.getOrPut(url) { FirebaseDatabase() }
    }
}

class DatabaseReference(private val database: FirebaseDatabase, val path: String) {
    fun child(name: String) = DatabaseReference(database, "$path/$name")

    fun setValue(value: Any?): Task<Void> {
        // Denies writes only when signed out; Firebase applies security rules.
        if (FirebaseAuth.getInstance().currentUser == null) return Task(null, SecurityException("Permission denied"))
        database.values[path] = value
        return Task(null, null)
    }
}
