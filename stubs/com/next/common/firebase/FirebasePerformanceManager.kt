// Stand-in for the maker's common module (com.next.common): the holder of its Firebase performance traces.
package com.next.common.firebase

import android.os.Build
import com.google.firebase.perf.metrics.Trace

object FirebasePerformanceManager {
    var lectureLaunchTrace: Trace? = null

    fun putCommonAttributes(trace: Trace?) {
        trace?.putAttribute("device", Build.MODEL)
        trace?.putAttribute("os_version", Build.VERSION.RELEASE)
    }

    fun stopTrace(trace: Trace?, reason: String) {
        trace?.putAttribute("stop_reason", reason)
        trace?.stop()
    }
}
