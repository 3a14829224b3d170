package com.mitetec.teacherworkspace.lecturedetail.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.mitetec.teacherworkspace.lecturedetail.viewmodel.LectureDetailViewModel

/**
 * Holds LectureDetailFragment, which reads this activity's intent (schedule_new_lecture,
 * isScheduledLecture, vendorType, coursePlanId). Returns RESULT_OK once a lecture was held, so the
 * caller refreshes.
 */
class LectureDetailActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(LectureDetailViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment, and adding it again would
        // stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(android.R.id.content, LectureDetailFragment()).commit()
    }

    /** The screen closes through back, from its buttons and from the end of the live class. */
    override fun onBackPressed() {
        // Set before super, which finishes the activity.
        if (viewModel.isRefreshSFTOnFinish()) setResult(RESULT_OK)
        super.onBackPressed()
    }
}
