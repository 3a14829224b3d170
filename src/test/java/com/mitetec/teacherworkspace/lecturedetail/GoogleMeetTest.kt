/*
 * Checks starting and scheduling a Google Meet lecture through Google sign-in. The account picker
 * runs, its result returns to the screen, and the backend records one lecture with its meeting
 * link and a vendor token. A refused account or a cancelled picker starts nothing, and a toast
 * says why.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.view.View
import com.google.android.gms.auth.api.signin.AccountPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleMeetTest : ScreenTest() {
    /**
     * Adds the account to the shadow AccountManager before opening, so the picker can offer it; in
     * schedule mode, known by a visible date field, it also picks today from 10:00 to 10:45.
     */
    private fun signInWithGoogle(account: String, vararg extras: Pair<String, Any>) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(Account(account, "com.google"))
        open(*extras)
        pick(binding.tvVendor, "Google Meet")
        fill()
        if (binding.lytDate.visibility == View.VISIBLE) {
            pickToday()
            pickTime(binding.tvStartTime, 10, 0)
            pickTime(binding.tvEndTime, 10, 45)
        }
        click(binding.tvSignInWithGoogle)
    }

    @Test
    fun googleAccountStartsTheMeetLecture() {
        signInWithGoogle("anita.rao@school.example")
        // The sign-in intent is the next started activity; signIn runs it and hands its result
        // back to the screen.
        signIn(nextStarted(), AccountPickerActivity::class.java)
        waitUntil { activity.isFinishing }
        with(backend.lectures.single()) {
            assertEquals("RUNNING", get("status").asString)
            assertEquals("https://meet.google.com/tws-1", get("meetingUrl").asString)
            assertTrue(get("vendorAccessToken").asString.startsWith("ya29."))
        }
        // After the start, the screen tries to open the meeting link, and with no app to take it,
        // it toasts.
        assertEquals("No application available to open the live lecture", toast)
    }

    @Test
    fun googleAccountSchedulesTheMeetLecture() {
        signInWithGoogle("anita.rao@school.example", "schedule_new_lecture" to true)
        signIn(nextStarted(), AccountPickerActivity::class.java)
        waitUntil { activity.isFinishing }
        assertEquals("Lecture has been scheduled successfully", toast)
        assertEquals("SCHEDULED", backend.lectures.single()["status"].asString)
    }

    @Test
    fun noAccountOrARefusedCodeStartsNothing() {
        signInWithGoogle("someone@elsewhere.example")
        signIn(nextStarted(), AccountPickerActivity::class.java)
        assertEquals("Authentication failed", toast)
        signInWithGoogle("anita.rao@school.example")
        // A cancelled picker returns RESULT_CANCELED with no data.
        returnResult(nextStarted(), Activity.RESULT_CANCELED)
        assertEquals("No google account selected", toast)
        assertTrue(backend.lectures.isEmpty())
    }
}
