package com.mitetec.teacherworkspace.lecturedetail

import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.mitetec.teacherworkspace.databinding.FragmentLectureDetailBinding
import com.mitetec.teacherworkspace.lecturedetail.view.LectureDetailActivity
import com.mitetec.teacherworkspace.lecturedetail.view.LectureDetailFragment
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the backend replacement for each test and opens the screen from its host activity. */
abstract class ScreenTest {
    lateinit var backend: BackendServer
    lateinit var controller: ActivityController<LectureDetailActivity>
    val activity get() = controller.get()
    val fragment get() = activity.supportFragmentManager.fragments.filterIsInstance<LectureDetailFragment>().single()
    val binding: FragmentLectureDetailBinding get() = fragment.fragmentLectureDetailBinding

    @Before
    fun startBackend() {
        backend = BackendServer().start()
    }

    @After
    fun stopBackend() = backend.stop()

    fun open(vararg extras: Pair<String, Any>): LectureDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity::class.java)
        extras.forEach { (key, value) ->
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        controller = Robolectric.buildActivity(LectureDetailActivity::class.java, intent).setup()
        waitUntil { binding.loadingLecture.visibility == View.GONE }
        return activity
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(10)
        }
    }
}
