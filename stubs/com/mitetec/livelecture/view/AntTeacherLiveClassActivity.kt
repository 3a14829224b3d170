// Stand-in for the live lecture module's live classroom (com.mitetec.livelecture), which cannot be had: it
// shows what it was opened with, and ending the class returns the attendance taken, as the real one does.
package com.mitetec.livelecture.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.mitetec.livelecture.model.AttendanceInfo

class AntTeacherLiveClassActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionId = intent.getLongExtra("rtcSessionId", 0)
        showStandIn(
            "Live class $sessionId: ${intent.getStringExtra("sectionAndCourseName")}, " +
                "${intent.getStringExtra("chapterAndSessionNo")} (${intent.getStringExtra("lectureResolution")})",
            "End lecture"
        ) {
            setResult(RESULT_OK, Intent().putExtra("studentAttendanceData", AttendanceInfo(sessionId))
                .putExtra("sessionDetails", Bundle().apply { putLong("sessionId", sessionId) }))
            finish()
        }
    }
}
