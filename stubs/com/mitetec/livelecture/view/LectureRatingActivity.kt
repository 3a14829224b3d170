// Stand-in for the live lecture module's rating screen (com.mitetec.livelecture), which cannot be had.
package com.mitetec.livelecture.view

import android.app.Activity
import android.os.Bundle

class LectureRatingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showStandIn("Rate lecture ${intent.getStringExtra("sessionId")}", "Submit") { finish() }
    }
}
