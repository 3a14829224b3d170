// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), which is not served: traces kept
// in memory, with their attributes and whether they run.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(name: String) = Trace(name)

    companion object {
        private val instance = FirebasePerformance()
        fun getInstance() = instance
    }
}
