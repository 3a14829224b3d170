/*
 * Holds the click and change handlers of the lecture detail form, each one holding the fragment
 * and, in most cases, its binding. The date and time pickers turn what the user picks into epoch
 * milliseconds and store them in the view model. A time is added to the chosen day's local
 * midnight. The start, schedule and vendor sign-in buttons check the form first and only then go
 * on. The Zoom and Microsoft buttons open the vendor's sign-in page, and the Google button starts
 * a sign-in that goes on in the fragment's onConnected.
 */
package com.mitetec.teacherworkspace.lecturedetail.view

import android.app.TimePickerDialog
import android.view.View
import android.widget.CompoundButton
import android.widget.TimePicker
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mitetec.teacherworkspace.R
import com.mitetec.teacherworkspace.databinding.FragmentLectureDetailBinding
import com.next.common.utils.DateUtils
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class OpenDatePickerListener(private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.showDatePicker(fragment::updateDate)
}

class ClearDateListener(private val fragment: LectureDetailFragment) : View.OnClickListener {
    /**
     * Zero means no date; pickTime ignores any date that is not positive and uses today instead.
     */
    override fun onClick(view: View) = fragment.updateDate(0)
}

/** The picker selects UTC midnight of the day; the same day is handed on as local midnight. */
class DatePickerPositiveListener(
    private val datePicker: MaterialDatePicker<Long>,
    private val updateDate: (time: Long) -> Unit
) : MaterialPickerOnPositiveButtonClickListener<Long> {
    override fun onPositiveButtonClick(selection: Long) {
        // The day is read as UTC, because the picker's value is UTC midnight. For example, at
        // UTC+5:30 the chosen day's local midnight lies 5.5 hours before that value.
        val picked = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = selection }
        val day = Calendar.getInstance().apply {
            // clear() zeroes every field, including the hours, minutes, seconds and milliseconds,
            // so only the picked year, month and day remain.
            clear()
            set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH))
        }
        updateDate(day.timeInMillis)
        // The dialog is dismissed after the date is handed on; dismissAllowingStateLoss still
        // works after the state is saved.
        datePicker.dismissAllowingStateLoss()
    }
}

class DatePickerNegativeListener(private val datePicker: MaterialDatePicker<Long>) : View.OnClickListener {
    override fun onClick(view: View) = datePicker.dismissAllowingStateLoss()
}

class TimeSetListener(private val updateTime: (time: Long) -> Unit) : TimePickerDialog.OnTimeSetListener {
    /**
     * Gives the time as an offset from midnight. For example, 14:30 is 14×3,600,000 + 30×60,000 =
     * 52,200,000 ms.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) =
        updateTime(TimeUnit.HOURS.toMillis(hourOfDay.toLong()) + TimeUnit.MINUTES.toMillis(minute.toLong()))
}

/** The picked time is taken on the selected date, or today when no date is in play. */
private fun LectureDetailFragment.pickTime(field: TextInputEditText, layout: TextInputLayout, store: (Long) -> Unit) {
    showTimePicker { time ->
        val day = Calendar.getInstance().apply {
            // A null or zero date leaves the calendar on now, so the time lands on today. The
            // lines after it then set the clock back to midnight.
            viewModel.getSelectedDate()?.takeIf { it > 0 }?.let { timeInMillis = it }
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The stored value is the day's local midnight plus the offset, so it is an absolute
        // instant, not just a time of day.
        val instant = day.timeInMillis + time
        store(instant)
        field.setText(DateUtils.getInstance().getDateString(instant, "hh:mm a"))
        // Picking a time clears any error left on the field by an earlier check.
        layout.isErrorEnabled = false
        layout.error = ""
    }
}

class OpenStartTimePickerListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.pickTime(binding.tvStartTime, binding.lytStartTime) { fragment.viewModel.setSelectedStartTime(it) }
}

class OpenEndTimePickerListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.pickTime(binding.tvEndTime, binding.lytEndTime) { fragment.viewModel.setSelectedEndTime(it) }
}

class ClearStartTimeListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Clearing sets the stored time to null, so checkForScheduledSessions falls back to now,
        // or to the start time.
        fragment.viewModel.setSelectedStartTime(null)
        binding.tvStartTime.setText("")
    }
}

class ClearEndTimeListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.viewModel.setSelectedEndTime(null)
        binding.tvEndTime.setText("")
    }
}

class IncludeOtherSectionsListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Checking the box shows the info text and asks the fragment to load the sections.
        // Unchecking it hides both views and deselects every section, so no other section is sent.
        if (isChecked) {
            binding.sectionIncludeInfoText.visibility = View.VISIBLE
            fragment.fetchCoursePlans()
        } else {
            binding.sectionIncludeInfoText.visibility = View.GONE
            binding.sectionListRecyclerView.visibility = View.GONE
            fragment.viewModel.getSectionsSelection().forEach { it.isSelected = false }
        }
    }
}

class StartLectureListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // && stops at the first check that fails, so the later checks do not run.
        if (fragment.validateMandatoryFields() && fragment.validateOtherSectionInclusion())
            fragment.proceedToStartLecture()
    }
}

class ScheduleLectureListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.validateMandatoryFields() && fragment.validateScheduleNewLectureMandatoryFields() && fragment.validateOtherSectionInclusion()) {
            // The spinner is shown before the check starts, because it runs in the background.
            binding.loadingLecture.visibility = View.VISIBLE
            fragment.checkScheduledLectures(true)
        }
    }
}

/** A vendor's sign-in validates the form as the schedule or the start button would. */
private fun LectureDetailFragment.isReadyForVendor() = validateMandatoryFields() &&
    (!scheduleNewLecture || validateScheduleNewLectureMandatoryFields()) && validateOtherSectionInclusion()

/** Signs in with Google for the id token, the server auth code and Calendar access; onConnected goes on. */
class SignInWithGoogleListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isReadyForVendor()) return
        val clientId = fragment.getString(R.string.google_server_client_id)
        // The same client id is asked for both the id token and the server auth code; the view
        // model later trades that code for an access token.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestServerAuthCode(clientId)
            .requestScopes(Scope("https://www.googleapis.com/auth/calendar"))
            .build()
        // The client is kept on the fragment, and the fragment gets the connection callbacks;
        // connect() returns at once, and the sign-in goes on from onConnected.
        fragment.googleApiClient = GoogleApiClient.Builder(fragment.requireContext())
            .addConnectionCallbacks(fragment)
            .addApi(Auth.GOOGLE_SIGN_IN_API, options)
            .build()
            .also { it.connect() }
    }
}

class SignInWithZoomListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // If no vendor is named "Zoom", orEmpty hands openVendorLogin an empty string.
        if (fragment.isReadyForVendor()) fragment.openVendorLogin(fragment.viewModel.getVendorSignInUrl("Zoom").orEmpty())
    }
}

class SignInWithMicrosoftListener(private val binding: FragmentLectureDetailBinding, private val fragment: LectureDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.isReadyForVendor()) fragment.openVendorLogin(fragment.viewModel.getVendorSignInUrl("Microsoft Teams").orEmpty())
    }
}
