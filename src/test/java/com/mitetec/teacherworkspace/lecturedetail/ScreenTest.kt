/*
 * Gives each lecture detail test a new backend and a reset login state, then opens the screen from
 * LectureDetailActivity with typed intent extras. Helpers drive the screen through clicks, option
 * sheets, the date and time pickers, dialog answers and activity results. Each step idles the main
 * looper, and waitUntil keeps doing so while backend answers arrive on other threads, so a step
 * returns only once the screen has settled or ten seconds have passed. fragment, binding, toast
 * and dialog are read afresh on each access, so they follow the latest opened activity.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import backend.BackendServer
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.firebase.auth.FirebaseAuth
import com.mitetec.teacherworkspace.databinding.FragmentLectureDetailBinding
import com.mitetec.teacherworkspace.lecturedetail.view.LectureDetailActivity
import com.mitetec.teacherworkspace.lecturedetail.view.LectureDetailFragment
import com.mitetec.teacherworkspace.lecturedetail.view.LectureDetailOptionsBottomSheet
import com.next.globalutils.ApplicationCommon
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Starts the backend replacement for each test and opens the screen from its host activity. */
abstract class ScreenTest {
    lateinit var backend: BackendServer
    lateinit var activity: LectureDetailActivity
    /**
     * The activity must hold exactly one LectureDetailFragment, or single throws.
     */
    val fragment get() = activity.supportFragmentManager.fragments.filterIsInstance<LectureDetailFragment>().single()
    val binding: FragmentLectureDetailBinding get() = fragment.fragmentLectureDetailBinding
    val toast: String? get() = ShadowToast.getTextOfLatestToast()
    val dialog: AlertDialog get() = ShadowAlertDialog.getLatestAlertDialog()

    @Before
    fun startBackend() {
        backend = BackendServer().start()
        // Reset so that permissions or flags added by one test don't carry into the next; Firebase
        // is signed out for the same reason.
        ApplicationCommon.getInstance().b2BLoginResult = ApplicationCommon.B2BLoginResult()
        FirebaseAuth.getInstance().signOut()
    }

    @After
    fun stopBackend() = backend.stop()

    fun open(vararg extras: Pair<String, Any>): LectureDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity::class.java)
        // Only Boolean and Long keep their type, and anything else becomes its toString, so an Int
        // 102 would arrive as the string "102"; that is why tests pass 102L.
        extras.forEach { (key, value) ->
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        // setup drives the activity through create, start and resume, and then the screen's first
        // load is awaited.
        activity = Robolectric.buildActivity(LectureDetailActivity::class.java, intent).setup().get()
        waitUntil { binding.loadingLecture.visibility == View.GONE }
        return activity
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        // Ten seconds at most; each pass idles the looper, checks the condition, then sleeps 10 ms
        // so backend threads can post their answers.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** Waits until the loader is gone, a dialog asks the teacher or the screen closes. */
    fun waitForLoader() = waitUntil {
        // Any of the three counts as settled: a finishing activity, a hidden loader or a dialog on
        // screen.
        activity.isFinishing || binding.loadingLecture.visibility == View.GONE || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
    }

    fun answer(button: Int) {
        dialog.getButton(button).performClick()
        waitForLoader()
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens a field's options sheet and taps the option with that text. */
    fun pick(field: View, option: String) {
        click(field)
        // first throws if no row's text matches the option exactly.
        click(sheetOptions().first { (it as TextView).text == option })
        waitForLoader()
    }

    /** The rows of the open options sheet, its header left out. */
    fun sheetOptions() = fragment.childFragmentManager.fragments.filterIsInstance<LectureDetailOptionsBottomSheet>()
        .last { it.isAdded }.let { ((it.view as ViewGroup).getChildAt(0) as ViewGroup).children().drop(1) }

    /**
     * Lists a ViewGroup's direct children in index order, for sheetOptions and signIn.
     */
    fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    fun fill(course: String = "Class 8 A - Mathematics", chapter: String = "Linear Equations", session: String = "Session 1 - One variable") {
        pick(binding.tvCourse, course)
        pick(binding.tvChapter, chapter)
        pick(binding.tvSession, session)
    }

    /** Confirms today in the date picker. */
    fun pickToday() {
        click(binding.tvDate)
        // Exactly one date picker must be showing.
        val picker = fragment.childFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().single()
        click(picker.requireView().findViewById(com.google.android.material.R.id.confirm_button))
    }

    fun pickTime(field: View, hour: Int, minute: Int) {
        click(field)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            // The time is set on the latest dialog, then confirmed with its positive button.
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Robolectric removes the intent from its queue when it is read, so each launch can be read
     * only once.
     */
    fun nextStarted(): Intent = shadowOf(activity).nextStartedActivityForResult.intent

    /** Hands a started activity's result back to the screen. */
    fun returnResult(started: Intent, resultCode: Int, data: Intent? = null) {
        shadowOf(activity).receiveResult(started, resultCode, data)
        waitForLoader()
    }

    /** Runs a stand-in sign-in screen, taps its first button and hands its result back. */
    fun signIn(started: Intent, type: Class<out Activity>) {
        val screen = Robolectric.buildActivity(type, started).setup().get()
        click((screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).children().first { it is Button })
        waitUntil { screen.isFinishing }
        // The sign-in screen's own result code and data are passed back unchanged.
        returnResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }
}
