/*
 * Checks how the choices on the lecture detail screen drive one another. The lecture type sets the
 * sign-in button and the default end time. Course, chapter and session load one after another, and
 * each pick clears the later ones. A course without a plan gets one only when the live lecture
 * permission is held, and intent extras preselect and lock the vendor and course.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.view.View
import com.next.common.utils.DateUtils
import com.next.globalutils.ApplicationCommon
import com.next.nlp.login.util.ModulePermissionConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChoicesTest : ScreenTest() {
    @Test
    fun eachLectureTypeGivesItsButtonsAndTimes() {
        open()
        // Each triple holds a vendor label, its sign-in button and its default length in minutes;
        // for a start at 10:00, the 40-minute entry expects an end of 10:40, shown as "10:40 AM".
        for ((type, button, minutes) in listOf(
            Triple("Google Meet", binding.tvSignInWithGoogle, 45L),
            Triple("Zoom", binding.tvSignInWithZoom, 40L),
            Triple("Microsoft Teams", binding.tvSignInWithMicrosoft, 45L)
        )) {
            pick(binding.tvVendor, type)
            assertEquals(View.VISIBLE, button.visibility)
            // Start stays hidden while the picked vendor still needs a sign-in.
            assertEquals(View.GONE, binding.tvStart.visibility)
            val start = fragment.viewModel.getSelectedStartTime()!!
            assertEquals(start + TimeUnit.MINUTES.toMillis(minutes), fragment.viewModel.getSelectedEndTime())
            assertEquals(DateUtils.getInstance().getDateString(start + TimeUnit.MINUTES.toMillis(minutes), "hh:mm a"), binding.tvEndTime.text.toString())
        }
        // The in-app type needs no sign-in, so Start appears, and in start mode the time fields
        // stay hidden.
        pick(binding.tvVendor, "Next Live Lecture")
        assertEquals(View.VISIBLE, binding.tvStart.visibility)
        assertEquals(View.GONE, binding.lytLectureTime.visibility)
        // The flag changes after the screen has opened, so the screen must read it at pick time;
        // with isGSuiteUser set, the Google type no longer needs its sign-in button.
        ApplicationCommon.getInstance().b2BLoginResult.isGSuiteUser = true
        pick(binding.tvVendor, "Google Meet")
        assertEquals(View.VISIBLE, binding.tvStart.visibility)
        assertEquals(View.GONE, binding.tvSignInWithGoogle.visibility)
    }

    @Test
    fun courseChapterAndSessionLoadInTurnAndEachChoiceClearsTheNext() {
        open()
        fill()
        assertEquals(View.VISIBLE, binding.lytCbIncludeOtherSections.visibility)
        // fill picked a session, which showed the other-sections box; choosing a new chapter
        // clears the session and hides the box again.
        pick(binding.tvChapter, "Quadrilaterals")
        assertEquals("", binding.tvSession.text.toString())
        assertNull(fragment.viewModel.getSelectedSession())
        assertEquals(View.GONE, binding.lytCbIncludeOtherSections.visibility)
        click(binding.tvSession)
        // When the chapter has no sessions, tapping the field toasts instead of opening a sheet.
        assertEquals("No sessions available for this chapter", toast)
        pick(binding.tvCourse, "Class 8 A - Science")
        assertEquals("", binding.tvChapter.text.toString())
        assertNull(fragment.viewModel.getSelectedChapter())
        pick(binding.tvChapter, "Force and Pressure")
        pick(binding.tvSession, "Session 1 - Push and pull")
        // 5011 is the id the backend gives this session.
        assertEquals(5011L, fragment.viewModel.getSelectedSession()!!.id)
    }

    @Test
    fun courseWithoutPlanCreatesItsChapterSetOnlyWithThePermission() {
        open()
        pick(binding.tvCourse, "Class 8 A - English")
        // Without the permission, the plan-less course keeps id 0 and its chapter sheet stays
        // empty.
        assertEquals(0L, fragment.viewModel.getSelectedCourse()!!.id)
        click(binding.tvChapter)
        assertEquals(0, sheetOptions().size)
        ApplicationCommon.getInstance().b2BLoginResult.permissions.add(
            ModulePermissionConstants.ModuleEnum.M_LL.id to ModulePermissionConstants.PermissionEnum.LIVE_LECTURE.id
        )
        // After the permission is granted and the screen reopened, the course carries id 204, and
        // its chapters and sessions can then be picked.
        open()
        pick(binding.tvCourse, "Class 8 A - English")
        assertEquals(204L, fragment.viewModel.getSelectedCourse()!!.id)
        pick(binding.tvChapter, "The Best Christmas Present")
        pick(binding.tvSession, "Session 1 - Reading")
    }

    @Test
    fun intentPreselectsAndLocksVendorAndCourse() {
        // The Long 102 stays a long extra through open; plan 102 is the course the field then
        // shows.
        open("vendorType" to "ZOOM", "isScheduledLecture" to true, "coursePlanId" to 102L)
        with(binding) {
            assertEquals("Zoom", tvVendor.text.toString())
            assertEquals("Class 8 A - Science", tvCourse.text.toString())
            assertFalse(lytVendor.isEnabled)
            assertFalse(lytCourse.isEnabled)
            assertEquals(View.VISIBLE, tvStart.visibility)
            assertEquals(View.GONE, tvSignInWithZoom.visibility)
        }
    }
}
