/*
 * Checks how the lecture detail screen opens. Start mode loads the lecture types and courses and
 * keeps the date and times hidden. The schedule extra switches the title, the button and the
 * fields. A failed load shows a retry layout, and Cancel or the toolbar back button finishes the
 * activity.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.view.View
import android.widget.ImageButton
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenScreenTest : ScreenTest() {
    @Test
    fun startModeLoadsLectureTypesAndCourses() {
        open()
        with(binding) {
            assertEquals("Start Lecture", toolbar.title)
            assertEquals("Start live lecture with", tvLectureType.text.toString())
            assertEquals(View.VISIBLE, tvStart.visibility)
            assertEquals(View.GONE, lytDate.visibility)
            assertEquals(View.GONE, lytLectureTime.visibility)
            assertEquals(View.VISIBLE, lytData.visibility)
        }
        // The types come in this fixed order; getCourse finds a course by its id.
        assertEquals(listOf("Next Live Lecture", "Google Meet", "Zoom", "Microsoft Teams"), fragment.viewModel.getLectureTypeOptions())
        assertEquals("Mathematics", fragment.viewModel.getCourse(101)!!.name)
    }

    @Test
    fun scheduleModeShowsDateAndTimes() {
        open("schedule_new_lecture" to true)
        with(binding) {
            assertEquals("Schedule Lecture", toolbar.title)
            assertEquals(View.VISIBLE, tvSchedule.visibility)
            assertEquals(View.GONE, tvStart.visibility)
            assertEquals(View.VISIBLE, lytDate.visibility)
            assertEquals(View.VISIBLE, lytLectureTime.visibility)
        }
    }

    @Test
    fun failedLoadShowsErrorAndRetryLoadsEachTypeOnce() {
        // The backend stops before the screen opens, so the first load fails; a retry while it is
        // still down keeps the error shown.
        backend.stop()
        open()
        assertEquals(View.VISIBLE, binding.lytErrorLecture.visibility)
        click(binding.lytErrorLecture)
        waitForLoader()
        assertEquals(View.VISIBLE, binding.lytErrorLecture.visibility)
        // The new server is kept in backend so that the @After step stops it; the later list check
        // shows that retries add each type only once.
        backend = BackendServer().start()
        click(binding.lytErrorLecture)
        waitForLoader()
        assertEquals(View.GONE, binding.lytErrorLecture.visibility)
        assertEquals(listOf("Next Live Lecture", "Google Meet", "Zoom", "Microsoft Teams"), fragment.viewModel.getLectureTypeOptions())
    }

    @Test
    fun cancelAndToolbarBackCloseTheScreen() {
        open()
        click(binding.tvCancel)
        assertTrue(activity.isFinishing)
        open()
        // The navigation button is found as the first ImageButton among the toolbar's children.
        click((0 until binding.toolbar.childCount).map { binding.toolbar.getChildAt(it) }.first { it is ImageButton })
        assertTrue(activity.isFinishing)
    }
}
