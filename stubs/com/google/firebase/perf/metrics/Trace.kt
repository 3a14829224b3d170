// Stand-in for Firebase Performance Monitoring's trace (com.google.firebase.perf.metrics), which is not served.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    val attributes = mutableMapOf<String, String>()
    var isRunning = false
        private set

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun getAttribute(attribute: String) = attributes[attribute]

    fun start() {
        isRunning = true
    }

    fun stop() {
        isRunning = false
    }
}
