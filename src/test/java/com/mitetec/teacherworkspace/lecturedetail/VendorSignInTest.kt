/*
 * Robolectric tests that a teacher who picks Zoom or Microsoft Teams signs in through the vendor
 * login screen and that the lecture then kept by the local BackendServer carries a token of that
 * vendor. signInWith drives the screen in a fixed order: open with extras, pick the vendor, fill
 * the form, set today and a 10:00 to 10:40 slot only when the date row is shown, press the
 * vendor's button, check the login intent's webview_url, complete sign-in, then wait for the
 * screen to finish. The Zoom case registers an app for its meeting link so the link can be opened,
 * while the Teams case registers none and expects a toast instead.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import backend.BackendServer
import com.mitetec.livelecture.view.VendorLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VendorSignInTest : ScreenTest() {
    /**
     * The button comes as a lambda so that binding is read only at the click, after open() has
     * built the screen.
     */
    private fun signInWith(vendor: String, button: () -> View, url: String, vararg extras: Pair<String, Any>) {
        open(*extras)
        pick(binding.tvVendor, vendor)
        fill()
        // Date and times are set only when the date row is visible; 10:00 to 10:40 gives a
        // 40-minute slot.
        if (binding.lytDate.visibility == View.VISIBLE) {
            pickToday()
            pickTime(binding.tvStartTime, 10, 0)
            pickTime(binding.tvEndTime, 10, 40)
        }
        click(button())
        val login = nextStarted()
        // This must equal the signInUrl that BackendServer's vendors endpoint builds from the
        // request's Host header and the vendor's signInPath.
        assertEquals(url, login.getStringExtra("webview_url"))
        signIn(login, VendorLoginActivity::class.java)
        waitUntil { activity.isFinishing }
    }

    @Test
    fun zoomAndTeamsSignInStartsTheirLecture() {
        val zoomLink = Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/81001"))
        // Registering an activity for exactly this link lets the package manager resolve it, so
        // the app can open the Zoom meeting; without it the Zoom case would end in the same toast
        // as Teams.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            zoomLink, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "us.zoom"; name = "Meeting" } }
        )
        signInWith("Zoom", { binding.tvSignInWithZoom }, "http://localhost:8765/oauth/zoom/login")
        // BackendServer's vendorLogin builds tokens as the lowercased lectureType, a dash and a
        // UUID, so the prefix shows which vendor signed in.
        assertTrue(backend.lectures.single()["vendorAccessToken"].asString.startsWith("zoom-"))
        assertEquals(zoomLink.data, shadowOf(activity).nextStartedActivity.data)

        // A new server starts with no lectures and no tokens, so single() below sees only the
        // Teams lecture; it reuses port 8765, so the old one is stopped first.
        backend.stop()
        backend = BackendServer().start()
        signInWith("Microsoft Teams", { binding.tvSignInWithMicrosoft }, "http://localhost:8765/oauth/teams/login")
        with(backend.lectures.single()) {
            assertTrue(get("vendorAccessToken").asString.startsWith("ms_teams-"))
            // The trailing 1 is the lecture id put in place of {id} in the vendor's meetingUrl;
            // the new server numbers lectures from 1 again.
            assertEquals("https://teams.microsoft.com/l/meetup-join/tws-1", get("meetingUrl").asString)
        }
        assertEquals("No application available to open the live lecture", toast)
    }

    @Test
    fun zoomSignInSchedulesInScheduleMode() {
        // BackendServer gives the status SCHEDULED only to lectures sent to POST
        // v2/live_session/schedule.
        signInWith("Zoom", { binding.tvSignInWithZoom }, "http://localhost:8765/oauth/zoom/login", "schedule_new_lecture" to true)
        assertEquals("Lecture has been scheduled successfully", toast)
        assertEquals("SCHEDULED", backend.lectures.single()["status"].asString)
    }
}
