/*
 * Checks starting a live lecture. A valid form starts it and opens the live class with the session
 * ids, the names and the chosen resolution. A running or scheduled lecture in the section makes
 * the screen ask first, and only proceeding goes on. A backend error is toasted and stops the
 * launch trace. The live class result leads through attendance and rating before closing, and a
 * missing course, chapter or session stops Start with a field error.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import backend.BackendServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonParser
import com.mitetec.livelecture.lectureattendance.view.LectureAttendenceActivity
import com.mitetec.livelecture.model.AttendanceInfo
import com.mitetec.livelecture.view.AntTeacherLiveClassActivity
import com.mitetec.livelecture.view.LectureRatingActivity
import com.mitetec.teacherworkspace.R
import com.next.common.firebase.FirebasePerformanceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartLectureTest : ScreenTest() {
    /**
     * Opens with the given extras, fills the defaults, taps Start and waits for the loader to go,
     * a dialog to show or the screen to close.
     */
    private fun start(vararg extras: Pair<String, Any>) {
        open(*extras)
        fill()
        click(binding.tvStart)
        waitForLoader()
    }

    /** A colleague's lecture in the same section, scheduled from a minute ago for an hour. */
    private fun scheduleLectureNow() {
        // The lecture runs from now - 60,000 ms (a minute ago) to now + 3,600,000 ms (an hour
        // ahead), so it covers the moment Start is tapped; plan 102 is the course the dialog then
        // names.
        val now = System.currentTimeMillis()
        backend.lectures.add(JsonParser.parseString(
            """{"id":50,"status":"SCHEDULED","coursePlanId":102,"sectionId":11,"otherSections":[],"startTime":${now - 60000},"endTime":${now + 3600000}}"""
        ).asJsonObject)
    }

    /**
     * Reads and removes the next started intent, asserting that it opens the live class.
     */
    private fun liveClass() = nextStarted().also { assertEquals(AntTeacherLiveClassActivity::class.java.name, it.component!!.className) }

    @Test
    fun startOpensTheLiveClassOfTheStartedLecture() {
        open()
        fill()
        // The 480 option sets the lectureResolution extra to "480p".
        click(activity.findViewById(R.id.resolution480))
        click(binding.tvStart)
        waitForLoader()
        val live = liveClass()
        // 1 and 9001 are the sessionId and wowzaSessionId that the backend answers for this
        // lecture.
        assertEquals(1L, live.getLongExtra("rtcSessionId", 0))
        assertEquals(9001L, live.getLongExtra("wowzaSessionId", 0))
        assertEquals("Class 8 A, Mathematics", live.getStringExtra("sectionAndCourseName"))
        // Chapter and session are joined with " , ", and the section and course with ", ".
        assertEquals("Linear Equations , Session 1 - One variable", live.getStringExtra("chapterAndSessionNo"))
        assertEquals("480p", live.getStringExtra("lectureResolution"))
        assertEquals("RUNNING", backend.lectures.single()["status"].asString)
    }

    @Test
    fun runningLectureInTheSectionIsEndedOnlyOnProceed() {
        start()
        start()
        assertEquals(
            "Anita Rao is having a live session in Class 8 A Mathematics in Linear Equations Session 1 - One variable. Would you like to start a live session?",
            shadowOf(dialog).message
        )
        // Cancelling leaves the running lecture alone and sends nothing.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, backend.lectures.size)
        click(binding.tvStart)
        waitForLoader()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { backend.lectures.size == 2 }
        liveClass()
        // Proceeding ended the first lecture, signed in to Firebase and set the database entry
        // live_sessions/1/camera to false for session 1.
        assertEquals("ENDED", backend.lectures[0]["status"].asString)
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(false, FirebaseDatabase.getInstance("https://teacher-workspace-live.firebaseio.com/").values["live_sessions/1/camera"])
    }

    @Test
    fun endingSessionsAgainWithoutFirebaseUserStartsOneLecture() {
        start()
        open()
        fill()
        // The running lecture from the first start and the scheduled one now both apply, so two
        // dialogs come: proceed on the first, cancel on the second.
        scheduleLectureNow()
        click(binding.tvStart)
        waitForLoader()
        answer(DialogInterface.BUTTON_POSITIVE)
        answer(DialogInterface.BUTTON_NEGATIVE)
        // The scheduled lecture is dropped and the first is marked RUNNING again; signing out
        // means the next proceed must sign in to Firebase again.
        backend.lectures.removeAt(1)
        backend.lectures[0].addProperty("status", "RUNNING")
        FirebaseAuth.getInstance().signOut()
        click(binding.tvStart)
        waitForLoader()
        answer(DialogInterface.BUTTON_POSITIVE)
        // A fixed one-second wait, since the check is that no extra lecture arrives; the list ends
        // with the old lecture ended and one new one running.
        val settled = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > settled }
        assertEquals(listOf("ENDED", "RUNNING"), backend.lectures.map { it["status"].asString })
    }

    @Test
    fun scheduledLectureNowAsksBeforeStarting() {
        scheduleLectureNow()
        start()
        // Plan 102 is Science, so the dialog for the scheduled lecture names it.
        assertTrue(shadowOf(dialog).message.startsWith("There is already a live lecture scheduled for the class Class 8 A for Science by Anita Rao"))
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, backend.lectures.size)
        click(binding.tvStart)
        waitForLoader()
        answer(DialogInterface.BUTTON_POSITIVE)
        liveClass()
    }

    @Test
    fun backendErrorIsToastedAndStopsTheTrace() {
        // The backend refuses this start with a message; the trace attribute joins "Failed - ",
        // the method and path, " - " and that message.
        start("vendorType" to "ZOOM")
        assertEquals("Sign in with Zoom first", toast)
        assertEquals("Failed - [POST]v2/live_session - Sign in with Zoom first", FirebasePerformanceManager.lectureLaunchTrace!!.getAttribute("stop_reason"))
        assertFalse(FirebasePerformanceManager.lectureLaunchTrace!!.isRunning)
    }

    @Test
    fun liveClassReturnLeadsToAttendanceThenRatingThenClose() {
        start()
        // Returning OK with attendance data leads to the attendance screen, then the rating
        // screen, then a finish with RESULT_OK.
        val attendance = Intent().putExtra("studentAttendanceData", AttendanceInfo(1))
        returnResult(liveClass(), Activity.RESULT_OK, attendance)
        returnResult(nextStarted().also { assertEquals(LectureAttendenceActivity::class.java.name, it.component!!.className) }, Activity.RESULT_OK)
        returnResult(nextStarted().also { assertEquals(LectureRatingActivity::class.java.name, it.component!!.className) }, Activity.RESULT_OK)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        backend.stop()
        // Each round starts against a new server.
        backend = BackendServer().start()
        start()
        // With the trial box ticked, the attendance step is skipped and rating follows the live
        // class.
        click(binding.cbConductTrialLecture)
        returnResult(liveClass(), Activity.RESULT_OK, attendance)
        assertEquals(LectureRatingActivity::class.java.name, nextStarted().component!!.className)

        backend.stop()
        backend = BackendServer().start()
        start()
        // A cancelled live class closes the screen directly.
        returnResult(liveClass(), Activity.RESULT_CANCELED)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingCourseChapterOrSessionStopsStart() {
        open()
        click(binding.tvStart)
        // The checks run course, then chapter, then session, and none of them sends a lecture.
        assertEquals("Please select the course", binding.lytCourse.error)
        pick(binding.tvCourse, "Class 8 A - Mathematics")
        click(binding.tvStart)
        assertEquals("Please select the chapter", binding.lytChapter.error)
        pick(binding.tvChapter, "Linear Equations")
        click(binding.tvStart)
        assertEquals("Please select the session", binding.lytSession.error)
        assertTrue(backend.lectures.isEmpty())
    }
}
