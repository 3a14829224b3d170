// Stand-in for the live lecture module's attendance screen (com.mitetec.livelecture), which cannot be had.
package com.mitetec.livelecture.lectureattendance.view

import android.app.Activity
import android.os.Bundle
import com.mitetec.livelecture.view.showStandIn

class LectureAttendenceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showStandIn("Attendance of ${intent.getStringExtra("className")} ${intent.getStringExtra("sectionName")}", "Submit attendance") {
            setResult(RESULT_OK)
            finish()
        }
    }
}
