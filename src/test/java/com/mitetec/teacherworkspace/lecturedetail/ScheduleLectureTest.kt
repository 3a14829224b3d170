/*
 * Checks scheduling from the lecture detail screen. A full form sends a SCHEDULED lecture and
 * closes the screen. An overlapping time asks first. A missing date, start time or end time stops
 * with a field error.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.content.DialogInterface
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleLectureTest : ScreenTest() {
    /**
     * Opens in schedule mode, fills the default course, chapter and session, and schedules today
     * on whole hours.
     */
    private fun scheduleAt(startHour: Int, endHour: Int) {
        open("schedule_new_lecture" to true)
        fill()
        pickToday()
        pickTime(binding.tvStartTime, startHour, 0)
        pickTime(binding.tvEndTime, endHour, 0)
        click(binding.tvSchedule)
        waitForLoader()
    }

    @Test
    fun fullFormSchedulesTheLecture() {
        scheduleAt(10, 11)
        assertEquals("Lecture has been scheduled successfully", toast)
        assertTrue(activity.isFinishing)
        with(backend.lectures.single()) {
            assertEquals("SCHEDULED", get("status").asString)
            // 5001 is the session id of fill's default session.
            assertEquals(5001L, get("sessionId").asLong)
            assertEquals(fragment.viewModel.getSelectedEndTime(), get("endTime").asLong)
        }
    }

    @Test
    fun overlappingLectureAsksFirstAndOnlyProceedSchedulesIt() {
        scheduleAt(10, 11)
        // 9:00 to 11:00 overlaps the 10:00 lecture, so a dialog asks before scheduling.
        scheduleAt(9, 11)
        assertEquals(
            "There is already a live lecture scheduled for the class Class 8 A for Mathematics by Anita Rao at 10:00 AM. Do you still want to proceed?",
            shadowOf(dialog).message
        )
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        assertEquals(1, backend.lectures.size)
        // 11:00 to 12:00 only touches the lecture that ends at 11:00, so it is scheduled without
        // asking and the count becomes 2.
        scheduleAt(11, 12)
        assertEquals(2, backend.lectures.size)
        // 10:00 to 11:00 overlaps again, and proceeding schedules it anyway.
        scheduleAt(10, 11)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(3, backend.lectures.size)
    }

    @Test
    fun missingDateOrTimeStopsScheduling() {
        open("schedule_new_lecture" to true)
        fill()
        click(binding.tvSchedule)
        // The checks run date, then start, then end, and each stops before the loader shows or
        // anything is sent.
        assertEquals("Please choose the date", binding.lytDate.error)
        pickToday()
        click(binding.tvSchedule)
        assertEquals("Please choose the start time", binding.lytStartTime.error)
        pickTime(binding.tvStartTime, 10, 0)
        click(binding.tvSchedule)
        assertEquals("Please choose the end time", binding.lytEndTime.error)
        assertEquals(View.GONE, binding.loadingLecture.visibility)
        assertTrue(backend.lectures.isEmpty())
    }

    /**
     * Typed for AlertDialog so that shadowOf returns the shadow exposing the dialog's message.
     */
    private fun shadowOf(dialog: android.app.AlertDialog) = org.robolectric.Shadows.shadowOf(dialog)
}
