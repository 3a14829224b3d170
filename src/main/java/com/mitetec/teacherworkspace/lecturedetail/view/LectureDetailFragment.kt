/*
 * Runs a screen where a teacher picks a lecture type, course, chapter and session, and then either
 * starts a live lecture at once or schedules one for a chosen date and time. Picks from pickers
 * and bottom sheets go through setSelectedOption, which stores them in the activity-scoped view
 * model and reshapes the form for the chosen lecture type and mode. Starting a lecture works as a
 * chain of observed view-model calls: check running sessions, optionally end them, check scheduled
 * lectures, then start and open either a meeting link or the in-app live class. Screens launched
 * for a result report back through onActivityResult, which routes them by request code to
 * attendance, rating, vendor sign-in or leaving the screen.
 */
package com.mitetec.teacherworkspace.lecturedetail.view

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.perf.FirebasePerformance
import com.next.common.FirebaseObjectDataProcessor
import com.next.common.base.BaseFragment
import com.next.common.firebase.FirebasePerformanceManager
import com.next.common.model.Chapter
import com.next.common.model.Course
import com.next.common.model.SessionDTO
import com.next.common.utils.DateUtils
import com.next.common.utils.ToastUtils
import com.next.globalutils.ApplicationCommon
import com.next.nlp.login.util.ModulePermissionConstants
import com.mitetec.livelecture.lectureattendance.view.LectureAttendenceActivity
import com.mitetec.livelecture.model.AttendanceInfo
import com.mitetec.livelecture.view.AntTeacherLiveClassActivity
import com.mitetec.livelecture.view.LectureRatingActivity
import com.mitetec.livelecture.view.VendorLoginActivity
import com.mitetec.swsutils.interfaces.ResponseListener
import com.mitetec.teacherworkspace.R
import com.mitetec.teacherworkspace.databinding.FragmentLectureDetailBinding
import com.mitetec.teacherworkspace.lecturedetail.adapter.SectionListAdapter
import com.mitetec.teacherworkspace.lecturedetail.model.GoogleSignInAccessTokenDataClass
import com.mitetec.teacherworkspace.lecturedetail.model.SectionSelection
import com.mitetec.teacherworkspace.lecturedetail.viewmodel.LectureDetailViewModel
import com.mitetec.teacherworkspace.twshome.APIService.TWSAPIService
import com.mitetec.teacherworkspace.twshome.model.CourseSummary
import com.mitetec.teacherworkspace.twshome.model.ScheduledSessions
import com.mitetec.teacherworkspace.twshome.model.SectionLectureDetails
import com.mitetec.teacherworkspace.twshome.model.SessionResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import mitetec.networklibrary.interfaces.WebServiceResponseListener

/**
 * Also acts as the GoogleApiClient connection callback, so that once a client connects it signs
 * the Google account out and relaunches sign-in.
 */
class LectureDetailFragment : BaseFragment(), GoogleApiClient.ConnectionCallbacks {
    /**
     * Scoped to the host activity, so selections survive this fragment's view being recreated, and
     * any fragment of the same activity that asks for this view model type gets the same instance.
     */
    internal val viewModel: LectureDetailViewModel by activityViewModels()
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because the backing field is null then.
     */
    internal val fragmentLectureDetailBinding get() = _fragmentLectureDetailBinding!!
    /**
     * Set in onCreateView and cleared in onDestroyView, so it does not hold views after they are
     * gone.
     */
    private var _fragmentLectureDetailBinding: FragmentLectureDetailBinding? = null
    /**
     * Internal, so code in the same module can assign it; onConnected and launchGoogleSignIn use
     * it to sign out and to build the sign-in intent.
     */
    internal var googleApiClient: GoogleApiClient? = null

    /**
     * Holds the options sheet that is showing now; before a new sheet is shown or an option is
     * applied, a sheet that is still added is dismissed first.
     */
    private var optionsBottomSheet: BottomSheetDialogFragment? = null
    /**
     * Built in fetchCoursePlans over the view model's section selections, and redrawn whenever
     * another section's chapter or session changes.
     */
    private var adapter: SectionListAdapter? = null
    /**
     * True when the launching intent asks to schedule rather than start; it decides the layout in
     * setUpUI, the per-vendor form in setSelectedOption, the sheet header, and which path follows
     * a vendor token.
     */
    internal var scheduleNewLecture = false
    /**
     * Set only by preSelectCourse when the intent names a vendor that is in the options list; for
     * Google Meet, Zoom and Microsoft Teams it then shows Start instead of the sign-in button.
     */
    private var isPreSelectedVendorType = false
    /**
     * Read from the intent; when it is true and a positive coursePlanId is passed, preSelectCourse
     * selects that course and locks the course field.
     */
    private var isScheduledLecture = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _fragmentLectureDetailBinding = FragmentLectureDetailBinding.inflate(inflater, container, false)
        // Binding the layout to the view lifecycle stops bound LiveData from updating views after
        // onDestroyView.
        fragmentLectureDetailBinding.lifecycleOwner = viewLifecycleOwner
        return fragmentLectureDetailBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both flags must be read before setUpUI, which picks the start or schedule layout from
        // scheduleNewLecture; with no activity attached both stay false and the start layout is
        // used.
        activity?.let {
            isScheduledLecture = it.intent.getBooleanExtra("isScheduledLecture", false)
            scheduleNewLecture = it.intent.getBooleanExtra("schedule_new_lecture", false)
        }

        setUpUI()
        // Runs after setUpUI so the loader and the vendor field are already set up when loading
        // begins.
        fetchVendors()
    }

    /**
     * Puts the screen into its loading state and resets the lecture type options, then hands the
     * vendor result to FetchVendorsObserver.
     */
    internal fun fetchVendors() {
        with(fragmentLectureDetailBinding) {
            // Content and error panes are hidden so that only the loader shows until the observer
            // reacts.
            lytData.visibility = View.GONE
            lytErrorLecture.visibility = View.GONE
            loadingLecture.visibility = View.VISIBLE

            // Clearing first means a repeated call does not add the default option twice; after
            // this the list holds exactly that one option, at index 0, and the vendor field shows
            // it.
            viewModel.getLectureTypeOptions().clear()
            viewModel.getLectureTypeOptions().add("Next Live Lecture")
            tvVendor.setText("Next Live Lecture")

            // The observer is tied to viewLifecycleOwner, so a result that arrives after the view
            // is destroyed is not delivered.
            viewModel.fetchVendors()
                .observe(viewLifecycleOwner, FetchVendorsObserver(this@LectureDetailFragment))
        }
    }

    /**
     * Reached only after the scheduled-lecture check: directly from checkScheduledLectures when
     * none exist, or from the Proceed button of handleScheduledLectures.
     */
    private fun scheduleLecture() {
        viewModel.scheduleLecture().observe(viewLifecycleOwner, object : Observer<Result<TWSAPIService.LectureInfo?>> {
            override fun onChanged(response: Result<TWSAPIService.LectureInfo?>) {
                // getOrNull is null both on failure and on a success that carries no body, so
                // isSuccess is checked separately to tell the two apart.
                val lectureInfo = response.getOrNull()
                if (response.isSuccess) {
                    if (lectureInfo != null) {
                        fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                        Toast.makeText(context, "Lecture has been scheduled successfully", Toast.LENGTH_SHORT).show()
                        // On success the screen is left; the toast is shown first so it stays
                        // visible after the fragment goes away.
                        activity?.onBackPressed()
                    } else {
                        fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                        Toast.makeText(context, "Failed to schedule the lecture", Toast.LENGTH_SHORT).show()
                    }
                }

                // A Result holds either a value or an exception, so for each emission only this
                // block or the isSuccess block runs.
                response.exceptionOrNull()?.let {
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                    Toast.makeText(context, extractErrorMessage(it as Exception), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Opens the time dialog at the current hour and minute; the picked time reaches updateTime
     * through TimeSetListener.
     */
    internal fun showTimePicker(updateTime: (time: Long) -> Unit) {
        val currentTime = Calendar.getInstance()
        val hour = currentTime.get(Calendar.HOUR_OF_DAY)
        val minute = currentTime.get(Calendar.MINUTE)

        // The last argument false asks for the 12-hour AM/PM dial, which matches the "hh:mm a"
        // text used for times on this screen.
        val timePickerDialog = TimePickerDialog(activity, R.style.ThemeOverlay_AppCompat_Dialog, TimeSetListener(updateTime), hour, minute, false)
        timePickerDialog.show()
    }

    /**
     * Opens a Material date picker with today as the initial selection and the range limited by
     * getCalendarConstraint; the chosen date reaches updateDate through
     * DatePickerPositiveListener.
     */
    internal fun showDatePicker(updateDate: (time: Long) -> Unit) {
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setCalendarConstraints(getCalendarConstraint())
            .setTheme(R.style.MaterialCalendarTheme)
            .setSelection(System.currentTimeMillis())
            .build()
        datePicker.showsDialog = true
        datePicker.addOnNegativeButtonClickListener(DatePickerNegativeListener(datePicker))
        datePicker.addOnPositiveButtonClickListener(DatePickerPositiveListener(datePicker, updateDate))
        // It is shown on the child fragment manager, so the picker is tied to this fragment; the
        // tag is the builder class's simple name.
        datePicker.show(childFragmentManager, MaterialDatePicker.Builder::class.java.simpleName)
    }

    private fun getCalendarConstraint(): CalendarConstraints {
        // The picker passes each day as its UTC midnight, and a point-forward validator accepts a
        // day whose value is at or after the point. With the point set 24 hours before now,
        // today's midnight passes and yesterday's does not. Example: at 14:00 UTC on day D the
        // point is 14:00 on D-1, so midnight of D-1 fails and midnight of D passes.
        val constraintBuilder = CalendarConstraints.Builder()
        // Allows dates from one day before now onwards
        val finalValidators = CompositeDateValidator.allOf(listOf(DateValidatorPointForward.from(System.currentTimeMillis().minus(TimeUnit.DAYS.toMillis(1)))))
        constraintBuilder.setValidator(finalValidators)

        return constraintBuilder.build()
    }

    internal fun updateDate(date: Long) {
        // A value of zero or less leaves the field blank, but it is still stored in the view model
        // as it is. Example: 0 gives an empty field and a stored date of 0.
        val strDate = if (date > 0) {
            DateUtils.getInstance().getDateString(date, "MMM dd, yyyy")
        } else
            ""
        viewModel.setSelectedDate(date)
        with(fragmentLectureDetailBinding) {
            tvDate.setText(strDate)
            // Moves the cursor to the end of the new text.
            tvDate.setSelection(tvDate.text.length)
            with(lytDate) {
                isErrorEnabled = false
                error = ""
            }

            // The start and end times are cleared whenever the date changes, so times picked for
            // an earlier date do not carry over to the new one.
            viewModel.setSelectedStartTime(null)
            tvStartTime.setText("")
            with(lytStartTime) {
                isErrorEnabled = false
                error = ""
            }

            viewModel.setSelectedEndTime(null)
            tvEndTime.setText("")
            with(lytEndTime) {
                isErrorEnabled = false
                error = ""
            }
        }
    }

    private fun setUpUI() {
        // The whole setup runs only while a context is attached; without one no listeners are set.
        context?.let {
            with(fragmentLectureDetailBinding) {
                createLoader(loadingLecture)
                // The label of the checked radio button is stored as the resolution;
                // startAntTeacherLiveClassActivity later passes it on as lectureResolution.
                lytResolutions.setOnCheckedChangeListener { group, checkedId ->
                    viewModel.setSelectedResolution(group.findViewById<RadioButton>(checkedId).text.toString())
                }

                toolbar.setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
                // Schedule mode shows date, time and the Schedule button and hides resolution and
                // trial options; start mode does the reverse. Both modes hide the three sign-in
                // buttons until a vendor is chosen, and both clear any start and end time.
                if (scheduleNewLecture) {
                    toolbar.title = "Schedule Lecture"
                    tvLectureType.text = getString(R.string.schedule_live_lecture_with)
                    lytResolutions.visibility = View.GONE
                    conductTrailLectureLayout.visibility = View.GONE
                    lytDate.visibility = View.VISIBLE
                    tvStart.visibility = View.GONE
                    tvSchedule.visibility = View.VISIBLE
                    tvSignInWithGoogle.visibility = View.GONE
                    tvSignInWithZoom.visibility = View.GONE
                    tvSignInWithMicrosoft.visibility = View.GONE
                    lytLectureTime.visibility = View.VISIBLE
                    viewModel.setSelectedStartTime(null)
                    tvStartTime.setText("")
                    with(lytStartTime) {
                        isErrorEnabled = false
                        error = ""
                    }
                    viewModel.setSelectedEndTime(null)
                    tvEndTime.setText("")
                    with(lytEndTime) {
                        isErrorEnabled = false
                        error = ""
                    }
                } else {
                    toolbar.title = "Start Lecture"
                    tvLectureType.text = getString(R.string.start_live_lecture_with)
                    lytResolutions.visibility = View.VISIBLE
                    conductTrailLectureLayout.visibility = View.VISIBLE
                    lytDate.visibility = View.GONE
                    tvStart.visibility = View.VISIBLE
                    tvSchedule.visibility = View.GONE
                    tvSignInWithGoogle.visibility = View.GONE
                    tvSignInWithZoom.visibility = View.GONE
                    tvSignInWithMicrosoft.visibility = View.GONE
                    lytLectureTime.visibility = View.GONE
                    viewModel.setSelectedStartTime(null)
                    tvStartTime.setText("")
                    with(lytStartTime) {
                        isErrorEnabled = false
                        error = ""
                    }
                    viewModel.setSelectedEndTime(null)
                    tvEndTime.setText("")
                    with(lytEndTime) {
                        isErrorEnabled = false
                        error = ""
                    }
                }

                // this@with is the binding from the enclosing with block, so each listener below
                // gets both the views and this fragment.
                tvDate.setOnClickListener(OpenDatePickerListener(this@LectureDetailFragment))
                lytDate.setEndIconOnClickListener(ClearDateListener(this@LectureDetailFragment))

                tvStartTime.setOnClickListener(
                    OpenStartTimePickerListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                lytStartTime.setEndIconOnClickListener(
                    ClearStartTimeListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )

                tvEndTime.setOnClickListener(
                    OpenEndTimePickerListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                lytEndTime.setEndIconOnClickListener(
                    ClearEndTimeListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )

                cbIncludeOtherSections.setOnCheckedChangeListener(
                    IncludeOtherSectionsListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )

                tvStart.setOnClickListener(
                    StartLectureListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                tvSchedule.setOnClickListener(
                    ScheduleLectureListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                tvSignInWithGoogle.setOnClickListener(
                    SignInWithGoogleListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                tvSignInWithZoom.setOnClickListener(
                    SignInWithZoomListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                tvSignInWithMicrosoft.setOnClickListener(
                    SignInWithMicrosoftListener(
                        this@with,
                        this@LectureDetailFragment
                    )
                )
                // Cancel leaves the screen the same way the toolbar back arrow does.
                tvCancel.setOnClickListener {
                    activity?.onBackPressed()
                }
            }
        }
    }

    /**
     * Passes when the include-other-sections box is unchecked. Otherwise it walks the sections in
     * order and skips unselected ones; the first selected section with no chapter, or with a
     * chapter but no session, gets a toast naming it and the check fails. Example: section A
     * picked with a chapter but no session gives A's session toast and false.
     */
    internal fun validateOtherSectionInclusion(): Boolean {
        if (!fragmentLectureDetailBinding.cbIncludeOtherSections.isChecked) return true
        val sections = viewModel.getSectionsSelection()
        for (sectionSelection in sections) {
            if (sectionSelection.isSelected) {
                if (sectionSelection.getSelectedChapter() == null) {
                    Toast.makeText(
                        context,
                        "Selected chapter and session for section ${sectionSelection.getCourseSummary().getSectionName()}",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
                if (sectionSelection.getSelectedSession() == null) {
                    Toast.makeText(
                        context,
                        "Selected session for section ${sectionSelection.getCourseSummary().getSectionName()}",
                        Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Loads course plans for all sections and, on success, shows the other-sections list; a null
     * body or a failure turns the include box back off.
     */
    internal fun fetchCoursePlans() {
        fragmentLectureDetailBinding.loadingLecture.visibility = View.VISIBLE
        viewModel.getCoursePlanOfAllSections().observe(viewLifecycleOwner, object : Observer<Result<List<CourseSummary>?>> {
            override fun onChanged(response: Result<List<CourseSummary>?>) {
                val courseSummaryList = response.getOrNull()
                if (response.isSuccess) {
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                    if (courseSummaryList != null) {
                        fragmentLectureDetailBinding.sectionListRecyclerView.visibility = View.VISIBLE
                        // The adapter is built over the view model's section selection list, not
                        // over courseSummaryList, which is only checked for null here; edits made
                        // in the list land in the view model.
                        adapter = SectionListAdapter(
                            viewModel.getSectionsSelection(), childFragmentManager
                        )
                        fragmentLectureDetailBinding.sectionListRecyclerView.adapter = adapter
                    } else {
                        // Setting isChecked to false fires the change listener attached in
                        // setUpUI, just as a user tap on the box would.
                        fragmentLectureDetailBinding.cbIncludeOtherSections.isChecked = false
                        Toast.makeText(
                            context,
                            "unable to fetch other section details",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                response.exceptionOrNull()?.let {
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                    fragmentLectureDetailBinding.cbIncludeOtherSections.isChecked = false
                    Toast.makeText(
                        context,
                        "unable to fetch other section details",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Hands the course list result to FetchCoursesObserver, tied to the view lifecycle.
     */
    internal fun fetchCourses() {
        viewModel.getCourses()
            .observe(viewLifecycleOwner, FetchCoursesObserver(this))
    }

    /**
     * Applies the choices passed in the intent and locks those fields. It reads the lecture type
     * options and courses from the view model, so it only has an effect once they have been
     * loaded.
     */
    internal fun preSelectCourse() {
        activity?.let {
            val vendorType = it.intent.getStringExtra("vendorType")
            vendorType?.let {
                // A vendor type counts only when it is non-empty and its mapped name is one of the
                // loaded options; otherwise the vendor stays editable and nothing is selected.
                if (vendorType.isEmpty().not()) {
                    val vendorName = viewModel.getVendorNameFromLectureType(vendorType)
                    if (viewModel.getLectureTypeOptions().contains(vendorName)) {
                        isPreSelectedVendorType = true
                        // Going through setSelectedOption sets up the vendor's form, and because
                        // isPreSelectedVendorType is already true, Start is shown in place of the
                        // sign-in button.
                        setSelectedOption(vendorName)
                        with(fragmentLectureDetailBinding) {
                            lytVendor.isEnabled = false
                            tvVendor.isEnabled = false
                        }
                    }
                }
            }

            // A missing extra reads as 0 and fails the > 0 check. When getCourse returns null, no
            // course is selected, but the course field is still disabled.
            val coursePlanId = it.intent.getLongExtra("coursePlanId", 0)
            if (isScheduledLecture && coursePlanId > 0) {
                viewModel.getCourse(coursePlanId)?.let { course ->
                    setSelectedOption(course)
                }
                with(fragmentLectureDetailBinding) {
                    lytCourse.isEnabled = false
                    tvCourse.isEnabled = false
                }
            }
        }
    }

    /**
     * Asks the view model to create a placeholder chapter for a course with id 0, then loads
     * chapters. If a course comes back, its id replaces the selected course's id; a null body or a
     * failure falls back to the id that was passed in.
     */
    private fun createDummyChapter(coursePlanId: Long) {
        fragmentLectureDetailBinding.loadingLecture.visibility = View.VISIBLE
        viewModel.createDummyChapter()
            .observe(viewLifecycleOwner, object : Observer<Result<Course?>> {
                override fun onChanged(response: Result<Course?>) {
                    val course = response.getOrNull()
                    if (response.isSuccess) {
                        if (course != null) {
                            // The selected course is changed in place, so later reads of the
                            // selected course see the server id. Example: selected id 0 and a
                            // returned id of 512 make the selected course 512, and chapters load
                            // for 512.
                            viewModel.getSelectedCourse()?.id = course.id
                            fetchChapters(course.id)
                        } else
                            fetchChapters(coursePlanId)
                    }
                    response.exceptionOrNull()?.let {
                        fetchChapters(coursePlanId)
                    }
                }
            })
    }

    /**
     * Shows the loader and hands the chapter result, with the course plan id, to
     * FetchChaptersObserver.
     */
    private fun fetchChapters(coursePlanId: Long) {
        fragmentLectureDetailBinding.loadingLecture.visibility = View.VISIBLE
        viewModel.getChapters(coursePlanId)
            .observe(
                viewLifecycleOwner,
                FetchChaptersObserver(this, coursePlanId)
            )
    }

    /**
     * Fetches nothing; it wires the session field and its end icon to this chapter's session list.
     * Each call replaces the earlier listeners, so the sheet lists the sessions of the most
     * recently chosen chapter; a null or empty list gives a toast instead.
     */
    private fun fetchSessions(selectedChapter: Chapter) {
        with(fragmentLectureDetailBinding) {
            tvSession.setOnClickListener {
                if (selectedChapter.getLectureSessionList().isNullOrEmpty().not()) {
                    showBottomSheetWithOptions(
                        viewModel.getSelectedSession(),
                        selectedChapter.getLectureSessionList()
                    )
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.no_sessions_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            lytSession.setEndIconOnClickListener {
                if (selectedChapter.getLectureSessionList().isNullOrEmpty().not()) {
                    showBottomSheetWithOptions(
                        viewModel.getSelectedSession(),
                        selectedChapter.getLectureSessionList()
                    )
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.no_sessions_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Shows any list of options with the current item marked; the pick comes back to
     * setSelectedOption, which decides what it was by its type. The header text follows the mode.
     */
    internal fun showBottomSheetWithOptions(
        selectedItem: Any?,
        list: List<Any?>
    ) {
        // A sheet that is still added is closed before it is replaced; when there is none, the
        // safe call does nothing.
        if (optionsBottomSheet == null || (optionsBottomSheet?.isAdded!!))
            optionsBottomSheet?.dismissAllowingStateLoss()
        optionsBottomSheet = LectureDetailOptionsBottomSheet(
            list,
            selectedItem,
            { updatedItem, _ ->
                setSelectedOption(updatedItem)
            },
            {},
            header = if (scheduleNewLecture) getString(R.string.schedule_live_lecture_with) else getString(
                R.string.start_live_lecture_with
            )
        )

        optionsBottomSheet?.show(
            childFragmentManager,
            "options list bottomSheet"
        )
    }

    /**
     * Applies a chapter or session pick to one other section's selection and redraws the whole
     * list; items of any other type are ignored apart from dismissing the sheet.
     */
    private fun setSelectedOptionForOtherSections(
        sectionSelection: SectionSelection,
        item: Any?
    ) {
        if (optionsBottomSheet == null || (optionsBottomSheet?.isAdded!!))
            optionsBottomSheet?.dismissAllowingStateLoss()

        when (item) {
            is Chapter -> {
                sectionSelection.setSelectedChapter(item)
                adapter?.notifyDataSetChanged()
            }

            is SessionDTO -> {
                sectionSelection.setSelectedSession(item)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Central handler for every option pick, dispatched by runtime type. Each level resets
     * everything below it: a course clears chapter and session, and a chapter clears the session.
     * A String is treated as the lecture type and rebuilds the buttons, notes and time fields for
     * that vendor and mode.
     */
    private fun setSelectedOption(item: Any?) {
        if (optionsBottomSheet == null || (optionsBottomSheet?.isAdded!!))
            optionsBottomSheet?.dismissAllowingStateLoss()

        when (item) {
            is Course -> {
                // A new course makes the old chapter and session invalid, so both are cleared in
                // the view model and in the fields, and the other-sections controls are hidden and
                // unchecked.
                viewModel.setSelectedCourse(item)
                viewModel.setSelectedChapter(null)
                viewModel.setSelectedSession(null)
                with(fragmentLectureDetailBinding) {
                    tvCourse.setText("${item.classDisplayName} - ${item.name}")
                    with(lytCourse) {
                        isErrorEnabled = false
                        error = ""
                    }
                    tvChapter.setText("")
                    tvSession.setText("")
                    lytCbIncludeOtherSections.visibility = View.GONE
                    cbIncludeOtherSections.isChecked = false
                    sectionIncludeInfoText.visibility = View.GONE
                    sectionListRecyclerView.visibility = View.GONE
                    // A placeholder chapter is created only for course id 0 when the login holds
                    // the live lecture permission of that module. Every other case, including id 0
                    // without the permission, loads chapters for item.id directly.
                    if (item.id == 0L && ApplicationCommon.getInstance().b2BLoginResult.isPermissionPresent(
                            ModulePermissionConstants.ModuleEnum.M_LL.id,
                            ModulePermissionConstants.PermissionEnum.LIVE_LECTURE.id
                        )
                    )
                        createDummyChapter(item.id)
                    else
                        fetchChapters(item.id)
                }
            }

            is Chapter -> {
                // Picking a chapter clears the session and re-wires the session picker to this
                // chapter's sessions through fetchSessions.
                viewModel.setSelectedChapter(item)
                viewModel.setSelectedSession(null)
                with(fragmentLectureDetailBinding) {
                    tvChapter.setText(item.name)
                    with(lytChapter) {
                        isErrorEnabled = false
                        error = ""
                    }
                    tvSession.setText("")
                    lytCbIncludeOtherSections.visibility = View.GONE
                    cbIncludeOtherSections.isChecked = false
                    sectionIncludeInfoText.visibility = View.GONE
                    sectionListRecyclerView.visibility = View.GONE
                    fetchSessions(item)
                }
            }

            is SessionDTO -> {
                // Once a session is chosen, the include-other-sections box appears, always
                // unchecked, so other sections are opted into afresh for each session.
                viewModel.setSelectedSession(item)
                with(fragmentLectureDetailBinding) {
                    tvSession.setText(item.dropDownDisplayName)
                    with(lytSession) {
                        isErrorEnabled = false
                        error = ""
                    }
                    lytCbIncludeOtherSections.visibility = View.VISIBLE
                    cbIncludeOtherSections.isChecked = false
                }
            }

            is String -> {
                // The stored lecture type is the display string itself, matched below
                // case-insensitively against three vendor names; any other string takes the
                // default branch.
                viewModel.setLectureType(item)
                with(fragmentLectureDetailBinding) {
                    tvVendor.setText(item)
                    if (item.equals(
                            "Google Meet",
                            true
                        )
                    ) {
                        // Start is shown directly when the vendor came from the intent or the user
                        // counts as a GSuite user; otherwise the Google sign-in button is shown in
                        // its place.
                        if (isPreSelectedVendorType) {
                            tvStart.visibility = View.VISIBLE
                            tvSignInWithGoogle.visibility = View.GONE
                        } else if (viewModel.isGSuiteUser()) {
                            tvStart.visibility = View.VISIBLE
                            tvSignInWithGoogle.visibility = View.GONE
                        } else {
                            tvStart.visibility = View.GONE
                            tvSignInWithGoogle.visibility = View.VISIBLE
                        }
                        tvSchedule.visibility = View.GONE
                        tvSignInWithZoom.visibility = View.GONE
                        tvSignInWithMicrosoft.visibility = View.GONE
                        lytResolutions.visibility = View.GONE
                        conductTrailLectureLayout.visibility = View.GONE
                        lytLectureTime.visibility = View.VISIBLE
                        // Schedule mode leaves both times empty for the user to pick; start mode
                        // fills them from the current time below.
                        if (scheduleNewLecture) {
                            tvLectureNote.text =
                                "1. Click on “Sign in with Google“ button and select google account to schedule the lecture(for first-time allow access to Calendar).\n2. Make sure to click the “End“ button in the lecture card after completing the lecture to capture the end time and to edit/review attendance status of the Lecture."
                            tvLectureNote.visibility = View.VISIBLE
                            viewModel.setSelectedStartTime(null)
                            tvStartTime.setText("")
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                            viewModel.setSelectedEndTime(null)
                            tvEndTime.setText("")
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                        } else {
                            tvLectureNote.text =
                                "1. Click on “Sign in with Google“ button and select google account to start the lecture(for first-time allow access to Calendar)\n2. Make sure to click the “End“ button in the lecture card after completing the lecture to capture the end time and to edit/review attendance status of the Lecture."
                            tvLectureNote.visibility = View.VISIBLE
                            // Start mode takes the start time as now and sets the end to 45
                            // minutes later. Example: 10:05 AM gives a start of "10:05 AM" and an
                            // end of "10:50 AM".
                            val calendar = Calendar.getInstance()
                            viewModel.setSelectedStartTime(calendar.time.time)
                            tvStartTime.setText(
                                DateUtils.getInstance()
                                    .getDateString(calendar.time.time, "hh:mm a")
                            )
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                                // The start field is locked at now while the end field stays as it
                                // was; the default branch re-enables the start field.
                                isEnabled = false
                            }
                            viewModel.setSelectedEndTime(
                                calendar.time.time.plus(TimeUnit.MINUTES.toMillis(45))
                            )
                            tvEndTime.setText(
                                DateUtils.getInstance()
                                    .getDateString(
                                        calendar.time.time.plus(TimeUnit.MINUTES.toMillis(45)),
                                        "hh:mm a"
                                    )
                            )
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                        }
                    } else if (item.equals("Zoom", true)) {
                        // Same layout as the Google branch with the Zoom sign-in button, but with
                        // no GSuite check: without a preselected vendor the user must sign in.
                        if (isPreSelectedVendorType) {
                            tvStart.visibility = View.VISIBLE
                            tvSignInWithZoom.visibility = View.GONE
                        } else {
                            tvStart.visibility = View.GONE
                            tvSignInWithZoom.visibility = View.VISIBLE
                        }
                        tvSignInWithGoogle.visibility = View.GONE
                        tvSchedule.visibility = View.GONE
                        tvSignInWithMicrosoft.visibility = View.GONE
                        lytResolutions.visibility = View.GONE
                        conductTrailLectureLayout.visibility = View.GONE
                        lytLectureTime.visibility = View.VISIBLE
                        if (scheduleNewLecture) {
                            tvLectureNote.text = "1. Click “Sign in with Zoom“ button and login with Zoom account to schedule the lecture(for first-time authorize access to Next Learning Platform)\n2. Make sure to click the “End“ button in the lecture card after completing the lecture to capture the end time and to edit/review attendance status of the Lecture."
                            tvLectureNote.visibility = View.VISIBLE
                            tvLectureWarning.visibility = View.GONE
                            viewModel.setSelectedStartTime(null)
                            tvStartTime.setText("")
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                            viewModel.setSelectedEndTime(null)
                            tvEndTime.setText("")
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                        } else {
                            tvLectureNote.text =
                                "1. Click “Sign in with Zoom“ button and login with Zoom account to start the lecture(for first-time authorize access to Next Learning Platform)\n2. Make sure to click the “End“ button in the lecture card after completing the lecture to capture the end time and to edit/review attendance status of the Lecture."
                            tvLectureNote.visibility = View.VISIBLE
                            tvLectureWarning.visibility = View.GONE
                            // Here the default length is 40 minutes. Example: a start at 10:05 AM
                            // gives an end of "10:45 AM".
                            val calendar = Calendar.getInstance()
                            viewModel.setSelectedStartTime(calendar.time.time)
                            tvStartTime.setText(
                                DateUtils.getInstance()
                                    .getDateString(calendar.time.time, "hh:mm a")
                            )
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                                isEnabled = false
                            }
                            viewModel.setSelectedEndTime(
                                calendar.time.time.plus(TimeUnit.MINUTES.toMillis(40))
                            )
                            tvEndTime.setText(
                                DateUtils.getInstance()
                                    .getDateString(
                                        calendar.time.time.plus(TimeUnit.MINUTES.toMillis(40)),
                                        "hh:mm a"
                                    )
                            )
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                        }
                    } else if (item.equals("Microsoft Teams", true)) {
                        // Same pattern as the Zoom branch with the Microsoft sign-in button; in
                        // start mode the end defaults to 45 minutes after now.
                        if (isPreSelectedVendorType) {
                            tvStart.visibility = View.VISIBLE
                            tvSignInWithMicrosoft.visibility = View.GONE
                        } else {
                            tvStart.visibility = View.GONE
                            tvSignInWithMicrosoft.visibility = View.VISIBLE
                        }
                        tvSignInWithGoogle.visibility = View.GONE
                        tvSchedule.visibility = View.GONE
                        tvSignInWithZoom.visibility = View.GONE
                        lytResolutions.visibility = View.GONE
                        conductTrailLectureLayout.visibility = View.GONE
                        lytLectureTime.visibility = View.VISIBLE
                        if (scheduleNewLecture) {
                            tvLectureNote.text =
                                "1. Click the “Sign in with Microsoft“ button and sign in with a Microsoft account to schedule the lecture.\n2. Make sure to click on the “End“ button in the lecture info-card after the end of lecture to capture the end time of the lecture and to review/edit the attendance."
                            tvLectureNote.visibility = View.VISIBLE
                            tvLectureWarning.visibility = View.GONE
                            viewModel.setSelectedStartTime(null)
                            tvStartTime.setText("")
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                            viewModel.setSelectedEndTime(null)
                            tvEndTime.setText("")
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                        } else {
                            tvLectureNote.text =
                                "1. Click the “Sign in with Microsoft” button and sign in with a Microsoft account to start the lecture.\n2. Make sure to click on the “End“ button in the lecture info-card after the end of lecture to capture the end time of the lecture and to review/edit the attendance."
                            tvLectureNote.visibility = View.VISIBLE
                            tvLectureWarning.visibility = View.GONE
                            val calendar = Calendar.getInstance()
                            viewModel.setSelectedStartTime(calendar.time.time)
                            tvStartTime.setText(
                                DateUtils.getInstance()
                                    .getDateString(calendar.time.time, "hh:mm a")
                            )
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                                isEnabled = false
                            }
                            viewModel.setSelectedEndTime(
                                calendar.time.time.plus(TimeUnit.MINUTES.toMillis(45))
                            )
                            tvEndTime.setText(
                                DateUtils.getInstance()
                                    .getDateString(
                                        calendar.time.time.plus(TimeUnit.MINUTES.toMillis(45)),
                                        "hh:mm a"
                                    )
                            )
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                        }
                    } else {
                        // Any other lecture type needs no vendor sign-in: schedule mode shows
                        // Schedule and empty times, and start mode shows Start, hides the time
                        // fields and shows the resolution and trial options. Both re-enable the
                        // start field that the vendor branches lock.
                        if (scheduleNewLecture) {
                            tvLectureNote.visibility = View.GONE
                            tvLectureWarning.visibility = View.GONE
                            tvStart.visibility = View.GONE
                            tvSchedule.visibility = View.VISIBLE
                            tvSignInWithGoogle.visibility = View.GONE
                            tvSignInWithZoom.visibility = View.GONE
                            tvSignInWithMicrosoft.visibility = View.GONE
                            lytLectureTime.visibility = View.VISIBLE
                            viewModel.setSelectedStartTime(null)
                            tvStartTime.setText("")
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                                isEnabled = true
                            }
                            viewModel.setSelectedEndTime(null)
                            tvEndTime.setText("")
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                            lytResolutions.visibility = View.GONE
                            conductTrailLectureLayout.visibility = View.GONE
                        } else {
                            tvLectureNote.visibility = View.GONE
                            tvLectureWarning.visibility = View.GONE
                            tvStart.visibility = View.VISIBLE
                            tvSchedule.visibility = View.GONE
                            tvSignInWithGoogle.visibility = View.GONE
                            tvSignInWithZoom.visibility = View.GONE
                            tvSignInWithMicrosoft.visibility = View.GONE
                            lytLectureTime.visibility = View.GONE
                            viewModel.setSelectedStartTime(null)
                            tvStartTime.setText("")
                            with(lytStartTime) {
                                isErrorEnabled = false
                                error = ""
                                isEnabled = true
                            }
                            viewModel.setSelectedEndTime(null)
                            tvEndTime.setText("")
                            with(lytEndTime) {
                                isErrorEnabled = false
                                error = ""
                            }
                            lytResolutions.visibility = View.VISIBLE
                            conductTrailLectureLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks course, then chapter, then session. Each needs both field text and a view-model
     * value; the first one missing gets an inline error and false is returned, so a single call
     * marks at most one field. Picking that item later clears the error in setSelectedOption.
     */
    internal fun validateMandatoryFields(): Boolean {
        with(fragmentLectureDetailBinding) {
            if (tvCourse.text.isNullOrEmpty() || viewModel.getSelectedCourse() == null) {
                with(lytCourse) {
                    isErrorEnabled = true
                    error = "Please select the course"
                }
                return false
            } else if (tvChapter.text.isNullOrEmpty() || viewModel.getSelectedChapter() == null) {
                with(lytChapter) {
                    isErrorEnabled = true
                    error = "Please select the chapter"
                }
                return false
            } else if (tvSession.text.isNullOrEmpty() || viewModel.getSelectedSession() == null) {
                with(lytSession) {
                    isErrorEnabled = true
                    error = "Please select the session"
                }
                return false
            }
        }
        return true
    }

    /**
     * Same first-failure pattern for date, start time and end time. Example: a date is set but no
     * start time, so only the start field shows an error and the end time is not checked.
     */
    internal fun validateScheduleNewLectureMandatoryFields(): Boolean {
        with(fragmentLectureDetailBinding) {
            if (tvDate.text.isNullOrEmpty() || viewModel.getSelectedDate() == null) {
                with(lytDate) {
                    isErrorEnabled = true
                    error = "Please choose the date"
                }
                return false
            } else if (tvStartTime.text.isNullOrEmpty() || viewModel.getSelectedStartTime() == null) {
                with(lytStartTime) {
                    isErrorEnabled = true
                    error = "Please choose the start time"
                }
                return false
            } else if (tvEndTime.text.isNullOrEmpty() || viewModel.getSelectedEndTime() == null) {
                with(lytEndTime) {
                    isErrorEnabled = true
                    error = "Please choose the end time"
                }
                return false
            }
        }
        return true

    }

    /**
     * Start-mode entry point. It opens a launch trace held in FirebasePerformanceManager, then
     * checks for sessions already running. With none running it starts directly when a scheduled
     * lecture id exists, and goes through the scheduled check otherwise. Running sessions end the
     * trace and go to handleActiveSessions.
     */
    internal fun proceedToStartLecture() {
        fragmentLectureDetailBinding.loadingLecture.visibility = View.VISIBLE
        FirebasePerformanceManager.lectureLaunchTrace = FirebasePerformance.getInstance().newTrace("launch_lecture")
        FirebasePerformanceManager.lectureLaunchTrace?.putAttribute("lecture_action", "new")
        FirebasePerformanceManager.putCommonAttributes(FirebasePerformanceManager.lectureLaunchTrace)
        FirebasePerformanceManager.lectureLaunchTrace?.start()
        viewModel.checkForActiveSessions().observe(viewLifecycleOwner, object : Observer<Result<SectionLectureDetails?>> {
            override fun onChanged(response: Result<SectionLectureDetails?>) {
                val sectionLectureDetails = response.getOrNull()
                if (response.isSuccess) {
                    val activeSessions = sectionLectureDetails!!.getSessionResponses()
                    if (activeSessions.isEmpty()) {
                        if (viewModel.getScheduledLectureId() != null) {
                            startTheLecture()
                        } else
                            checkScheduledLectures(false)
                    } else {
                        FirebasePerformanceManager.stopTrace(FirebasePerformanceManager.lectureLaunchTrace, "Other lectures are already running/scheduled")
                        // The trace is cleared after being stopped, so startTheLecture opens a
                        // fresh one if this flow goes on to start.
                        FirebasePerformanceManager.lectureLaunchTrace = null
                        handleActiveSessions(activeSessions)
                    }
                }

                response.exceptionOrNull()?.let {
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                    val exceptionMessage = extractErrorMessage(it as Exception)
                    Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show()
                    FirebasePerformanceManager.stopTrace(FirebasePerformanceManager.lectureLaunchTrace, "Failure - $exceptionMessage")
                }
            }
        })
    }

    /**
     * The prompt is built only from the first session's first learning plan mapping. Proceed ends
     * every listed session; Skip hides the loader; the dialog cannot be cancelled, so one of the
     * two must be pressed. If the first session has no mappings, the flow goes on as if nothing
     * were running.
     */
    private fun handleActiveSessions(activeSessions: List<SessionResponse>) {
        if (activeSessions.isNotEmpty() && activeSessions[0].getLearningPlanMappings().isNullOrEmpty().not()) {
            val firstLearningPlan = activeSessions[0].getLearningPlanMappings()[0]
            val message = "${firstLearningPlan.getTeacherName()} is having a live session in ${firstLearningPlan.getClassName()} ${firstLearningPlan.getSubjectName()} in ${firstLearningPlan.getChapterName()} ${firstLearningPlan.getSessionName()}. Would you like to start a live session?"
            context?.let {
                val alertDialog = AlertDialog.Builder(it)
                alertDialog.setTitle("")
                alertDialog.setMessage(message)
                alertDialog.setPositiveButton("Proceed") { _, _ ->
                    endActiveSessions(activeSessions)
                }
                alertDialog.setNegativeButton("Skip") { _, _ ->
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                }
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
        } else {
            checkScheduledLectures(false)
        }

    }

    /**
     * Shared by both modes: the flag picks scheduleLecture or startTheLecture as the next step. An
     * empty list continues straight away; a non-empty one asks the user first through
     * handleScheduledLectures.
     */
    internal fun checkScheduledLectures(isForScheduleNewLecture: Boolean) {
        viewModel.checkForScheduledSessions().observe(viewLifecycleOwner, object : Observer<Result<List<ScheduledSessions>>> {
            override fun onChanged(response: Result<List<ScheduledSessions>>) {
                val scheduledSessions = response.getOrNull()
                if (response.isSuccess) {
                    scheduledSessions?.let {
                        if (it.isEmpty()) {
                            if (isForScheduleNewLecture)
                                scheduleLecture()
                            else
                                startTheLecture()
                        } else {
                            handleScheduledLectures(it, isForScheduleNewLecture)
                        }
                    }
                }

                response.exceptionOrNull()?.let {
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                    val exceptionMessage = extractErrorMessage(it as Exception)
                    Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Reuses a running launch trace, or opens one tagged "scheduled" with the lecture id when a
     * scheduled id exists, and "new" otherwise. A non-null meeting URL in the reply is opened
     * outside the app and the screen is left; without one, the in-app flow below runs.
     */
    private fun startTheLecture() {
        if (FirebasePerformanceManager.lectureLaunchTrace == null) {
            FirebasePerformanceManager.lectureLaunchTrace = FirebasePerformance.getInstance().newTrace("launch_lecture")
            if (viewModel.getScheduledLectureId() != null) {
                FirebasePerformanceManager.lectureLaunchTrace?.putAttribute("lecture_id", viewModel.getScheduledLectureId().toString())
                FirebasePerformanceManager.lectureLaunchTrace?.putAttribute("lecture_action", "scheduled")
            } else
                FirebasePerformanceManager.lectureLaunchTrace?.putAttribute("lecture_action", "new")
            FirebasePerformanceManager.putCommonAttributes(FirebasePerformanceManager.lectureLaunchTrace)
            FirebasePerformanceManager.lectureLaunchTrace?.start()
        }
        viewModel.startLecture()
            .observe(viewLifecycleOwner, object : Observer<Result<TWSAPIService.LectureInfo?>> {
                override fun onChanged(response: Result<TWSAPIService.LectureInfo?>) {
                    val lectureInfo = response.getOrNull()
                    if (response.isSuccess) {
                        if (lectureInfo != null) {
                            if (lectureInfo.getGmeetUrl() != null) {
                                launchVendorActivity(lectureInfo.getGmeetUrl())
                                activity?.onBackPressed()
                            } else {
                                fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                                // A null or blank URL opens the in-app live class screen.
                                // Otherwise the URL is opened for a result when some app can
                                // handle it, with a toast when none can.
                                if (lectureInfo.getGmeetUrl().isNullOrBlank())
                                    startAntTeacherLiveClassActivity()
                                else {
                                    val meetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(lectureInfo.getGmeetUrl()))
                                    if (activity?.packageManager?.queryIntentActivities(meetIntent, PackageManager.MATCH_DEFAULT_ONLY).isNullOrEmpty().not())
                                        startActivityForResult(meetIntent, START_LL_WITH_G_MEET_REQUEST_CODE)
                                    else
                                        ToastUtils.showToast(context, getString(R.string.no_application_available_to_open_ll))
                                }
                            }
                        } else {
                            fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                            Toast.makeText(context, "Failed to start lecture", Toast.LENGTH_SHORT).show()
                            // A success with no body ends the trace as a failure, with its own
                            // reason text.
                            FirebasePerformanceManager.stopTrace(FirebasePerformanceManager.lectureLaunchTrace, "Failed - [POST]v2/live_session - lecture info is null")
                        }
                    }

                    response.exceptionOrNull()?.let {
                        fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                        val exceptionMessage = extractErrorMessage(it as Exception)
                        Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show()
                        FirebasePerformanceManager.stopTrace(FirebasePerformanceManager.lectureLaunchTrace, "Failed - [POST]v2/live_session - $exceptionMessage")
                    }
                }
            })
    }

    private fun startAntTeacherLiveClassActivity() {
        // toString on a null session id gives the text "null", so the attribute is then "null".
        FirebasePerformanceManager.lectureLaunchTrace?.putAttribute("lecture_id", viewModel.getLectureInfo()?.getSessionId().toString())
        val intent = Intent(context, AntTeacherLiveClassActivity::class.java)
        // Missing ids are sent as 0L so the extras are always longs.
        intent.putExtra("rtcSessionId", viewModel.getLectureInfo()?.getSessionId() ?: 0L)
        intent.putExtra("wowzaSessionId", viewModel.getLectureInfo()?.getWowzaSessionId() ?: 0L)
        // Display strings fall back to empty parts. Example: class "8 A" and course "Science" give
        // "8 A, Science", and chapter "Motion" with session "S1" gives "Motion , S1".
        intent.putExtra(
            "sectionAndCourseName",
            "${viewModel.getSelectedCourse()?.classDisplayName ?: ""}, ${viewModel.getSelectedCourse()?.name ?: ""}"
        )
        intent.putExtra(
            "chapterAndSessionNo",
            "${viewModel.getSelectedChapter()?.name ?: ""} , ${viewModel.getSelectedSession()?.dropDownDisplayName ?: ""}"
        )
        intent.putExtra("lectureResolution", viewModel.getSelectedResolution())
        // The result comes back under 3004 in onActivityResult, which leads on to the rating
        // screen or attendance.
        startActivityForResult(intent, 3004)
    }

    /**
     * Only the first scheduled session is described. Its time is formatted as "hh:mm a" in the
     * default locale and upper-cased, so "09:30 am" becomes "09:30 AM". Proceed continues with
     * scheduling or starting according to the flag, and Skip hides the loader.
     */
    private fun handleScheduledLectures(scheduledSessions: List<ScheduledSessions>, isForScheduleNewLecture: Boolean) {
        val message = "There is already a live lecture scheduled for the class ${scheduledSessions[0].className} for ${scheduledSessions[0].subjectName} " +
                "by ${scheduledSessions[0].staffName} at ${
                    SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(scheduledSessions[0].scheduleLectureTime)).uppercase(Locale.getDefault())
                }. Do you still want to proceed?"
        context?.let {
            val alertDialog = AlertDialog.Builder(it)
            alertDialog.setTitle("")
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton("Proceed") { _, _ ->
                if (isForScheduleNewLecture)
                    scheduleLecture()
                else
                    startTheLecture()
            }
            alertDialog.setNegativeButton("Skip") { _, _ ->
                fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
            }
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }

    /**
     * Collects the ids of all running sessions and asks to end them together; on success the
     * shared camera flag is updated before the flow continues to the scheduled check.
     */
    private fun endActiveSessions(activeSessions: List<SessionResponse>) {
        val activeSessionsList = arrayListOf<Long>()
        activeSessions.forEach {
            activeSessionsList.add(it.getId())
        }

        viewModel.endCurrentActiveSessions(activeSessionsList)
            .observe(viewLifecycleOwner, object : Observer<Result<String?>> {
                override fun onChanged(response: Result<String?>) {
                    if (response.isSuccess) {
                        updateFirebaseCameraValueForActiveSessions(activeSessionsList)
                    }

                    response.exceptionOrNull()?.let {
                        fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                        Toast.makeText(context, extractErrorMessage(it as Exception), Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * Makes sure there is a signed-in Firebase user before the database write. Observers left by
     * an earlier attempt are removed first, so a second call does not run getDBPath twice. The new
     * observer is attached before the sign-in is triggered. A failed sign-in skips the write and
     * goes on to the scheduled check.
     */
    private fun updateFirebaseCameraValueForActiveSessions(activeSessionsList: ArrayList<Long>) {
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.currentUser == null) {
            viewModel.getFirebaseSignIn().run {
                if (hasActiveObservers()) {
                    removeObservers(viewLifecycleOwner)
                }
            }

            viewModel.getFirebaseSignIn()
                .observe(viewLifecycleOwner, object : Observer<Result<String?>> {
                    override fun onChanged(response: Result<String?>) {
                        if (response.isSuccess)
                            getDBPath(activeSessionsList)

                        response.exceptionOrNull()?.let {
                            checkScheduledLectures(false)
                        }
                    }
                })
            viewModel.fetchCustomTokenAndSignIn()
        } else
            getDBPath(activeSessionsList)
    }

    private fun getDBPath(activeSessionsList: ArrayList<Long>) {
        // Whatever the outcome, the flow moves on. On success the camera update runs even when no
        // database name came back; on failure or no connection the flow goes straight to the
        // scheduled check.
        viewModel.fetchFireBaseDetails(object : WebServiceResponseListener<FirebaseObjectDataProcessor> {
            override fun onSuccess(result: FirebaseObjectDataProcessor) {
                val firebaseObject: com.next.common.FirebaseObject? = result.response
                if (firebaseObject != null) {
                    firebaseObject.database?.let {
                        // The database URL is built from the returned database name; when the
                        // object or its name is null, the stored path is left as it was.
                        viewModel.setMFirebasePath("https://$it.firebaseio.com/")
                    }
                }
                updateCameraValueInDB(activeSessionsList)
            }

            override fun onFailure(vararg requestParams: Any) {
                checkScheduledLectures(false)
            }

            override fun onNoConnection() {
                checkScheduledLectures(false)
            }
        })
    }

    private fun updateCameraValueInDB(activeSessionsList: ArrayList<Long>) {
        // Both a response and a failure continue to checkScheduledLectures(false), so the start
        // flow goes on whether or not the write worked.
        viewModel.updateCameraValueInDB(activeSessionsList, object : ResponseListener {
            override fun onResponseRecieved(response: Any?) {
                checkScheduledLectures(false)
            }

            override fun onFailure(errorMessage: String?) {
                checkScheduledLectures(false)
            }
        })
    }

    /**
     * Sends the attendance data and the lecture's labels to the attendance screen. The section id
     * list holds at most the selected course's section and is attached only when a course is
     * selected. The result comes back under 200.
     */
    private fun openLectureAttendance(attendanceInfo: AttendanceInfo, sessionDetails: Bundle?) {
        val intent = Intent(context, LectureAttendenceActivity::class.java)
        intent.putExtra("studentAttendanceData", attendanceInfo)
        intent.putExtra("rtcSessionId", viewModel.getLectureInfo()?.getSessionId() ?: 0L)
        intent.putExtra("wowzaSessionId", viewModel.getLectureInfo()?.getWowzaSessionId() ?: 0L)
        intent.putExtra("className", viewModel.getSelectedCourse()?.className)
        intent.putExtra("sectionName", viewModel.getSelectedCourse()?.sectionName)
        intent.putExtra("courseName", viewModel.getSelectedCourse()?.name)
        intent.putExtra("chapterName", viewModel.getSelectedChapter()?.name)
        intent.putExtra("sessionName", viewModel.getSelectedSession()?.dropDownDisplayName)
        intent.putExtra("sessionDetails", sessionDetails)
        val sectionIds = arrayListOf<Long>()
        viewModel.getSelectedCourse()?.let {
            sectionIds.add(it.sectionId)
        }
        if (!sectionIds.isNullOrEmpty()) {
            intent.putExtra("sectionId", sectionIds)
        }
        startActivityForResult(intent, 200)
    }

    private fun openRatingScreen() {
        Intent(activity, LectureRatingActivity::class.java).apply {
            // The session id is sent as text, "null" when it is missing; the two other extras are
            // passed to LectureRatingActivity as they are.
            putExtra("sessionId", viewModel.getLectureInfo()?.getSessionId().toString())
            putExtra("askForPlayStoreRatingInMobile", true)
            putExtra("highLLRatingCountForPlayStoreRating", 3)
        }.also {
            // Result code 555 leaves the screen in onActivityResult, whatever the result.
            startActivityForResult(it, 555)
        }
    }

    /**
     * Routes results by request code: 3004 is the in-app live class, 200 is attendance, 555 is
     * rating, 4491 is vendor login, and the two constants are Google sign-in and the external
     * meeting app. Several checks run one after another, so one result can match more than one
     * block.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                3004 -> {
                    // Missing data or missing attendance info means nothing further happens.
                    // Otherwise a trial lecture goes straight to rating and skips attendance.
                    data?.let {
                        viewModel.setRefreshSFTOnFinish(true)
                        val attendanceInfo = it.getParcelableExtra<AttendanceInfo>("studentAttendanceData")
                        val sessionDetails = it.getBundleExtra("sessionDetails")
                        attendanceInfo?.let { attendance ->
                            if (fragmentLectureDetailBinding.cbConductTrialLecture.isChecked)
                                openRatingScreen()
                            else
                                openLectureAttendance(attendance, sessionDetails)
                        }
                    }
                }

                200 -> {
                    openRatingScreen()
                }

                4491 -> {
                    fragmentLectureDetailBinding.loadingLecture.visibility = View.VISIBLE
                    // The token extra may be null; the next step follows the mode, as it does
                    // after a Google access token in getGoogleAccessToken.
                    viewModel.setVendorAccessToken(data?.getStringExtra("accessToken"))
                    if (scheduleNewLecture)
                        checkScheduledLectures(scheduleNewLecture)
                    else
                        proceedToStartLecture()
                }
            }
        }

        // Any result other than OK from the live class screen closes this screen.
        if (requestCode == 3004 && resultCode != Activity.RESULT_OK)
            activity?.onBackPressed()

        if (requestCode == 555)
            activity?.onBackPressed()

        if (requestCode == LL_WITH_G_MEET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                fragmentLectureDetailBinding.loadingLecture.visibility = View.VISIBLE

                // A failed sign-in gives a null account, so both stored values become null before
                // the token exchange.
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                val signInAccount = result.signInAccount

                viewModel.setGPlusLoginIdToken(signInAccount?.idToken)
                viewModel.setGPlusLoginAuthCode(signInAccount?.serverAuthCode)
                getGoogleAccessToken()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtils.showToast(context, "No google account selected")
            } else {
                ToastUtils.showToast(context, "Google sign in failed")
            }
        }

        // Whatever the external meeting app returns, the host activity is finished.
        if (requestCode == START_LL_WITH_G_MEET_REQUEST_CODE)
            activity?.finish()
    }

    /**
     * Exchanges the stored Google credentials for an access token. A non-empty token is kept as
     * the vendor token and the schedule or start path continues; a null or empty token, or a
     * failure, shows "Authentication failed" and hides the loader.
     */
    private fun getGoogleAccessToken() {
        viewModel.getGoogleAccessToken()
            .observe(viewLifecycleOwner, object : Observer<Result<GoogleSignInAccessTokenDataClass?>> {
                override fun onChanged(response: Result<GoogleSignInAccessTokenDataClass?>) {
                    val accessToken = response.getOrNull()
                    if (response.isSuccess) {
                        if (accessToken != null && accessToken.access_token.isNullOrEmpty().not()) {
                            viewModel.setVendorAccessToken(accessToken.access_token)
                            if (scheduleNewLecture)
                                checkScheduledLectures(scheduleNewLecture)
                            else
                                proceedToStartLecture()
                        } else {
                            ToastUtils.showToast(context, "Authentication failed")
                            fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                        }
                    }

                    response.exceptionOrNull()?.let {
                        ToastUtils.showToast(context, "Authentication failed")
                        fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding accessor throws until onCreateView runs again.
        _fragmentLectureDetailBinding = null
    }

    /**
     * Signs the current Google account out, and on success launches sign-in again, or reconnects
     * first if the client has dropped. Any status other than success stops here.
     */
    override fun onConnected(bundle: Bundle?) {
        if (googleApiClient?.isConnected == true) {
            Auth.GoogleSignInApi.signOut(googleApiClient)
                .setResultCallback { status ->
                    if (status.statusCode == CommonStatusCodes.SUCCESS) {
                        if (googleApiClient?.isConnected == true) {
                            launchGoogleSignIn()
                        } else {
                            googleApiClient?.connect()
                        }
                    }
                }
        }
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    private fun launchGoogleSignIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        // The result arrives in onActivityResult under LL_WITH_G_MEET_REQUEST_CODE.
        startActivityForResult(signInIntent, LL_WITH_G_MEET_REQUEST_CODE)
    }

    /**
     * Opens the vendor login page in VendorLoginActivity; an OK result under 4491 brings back an
     * accessToken extra.
     */
    internal fun openVendorLogin(vendorLoginUrl: String) {
        val intent = Intent(activity, VendorLoginActivity::class.java)
        intent.putExtra("webview_url", vendorLoginUrl)
        startActivityForResult(intent, 4491)
    }

    /**
     * Checks for an app that can handle the URL before starting it, since starting a VIEW intent
     * that no app can handle throws. It is started from the activity without asking for a result,
     * so nothing comes back to onActivityResult.
     */
    private fun launchVendorActivity(vendorMeetUrl: String) {
        val meetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(vendorMeetUrl))
        val packagesList = activity?.packageManager?.queryIntentActivities(meetIntent, PackageManager.MATCH_DEFAULT_ONLY)

        if (packagesList.isNullOrEmpty().not()) {
            activity?.startActivity(meetIntent)
        } else {
            ToastUtils.showToast(context, getString(R.string.no_application_available_to_open_ll))
        }
    }

    /**
     * Request codes for Google sign-in and the external meeting app; the other codes are written
     * inline (3004, 200, 555, 4491) and must stay distinct from these.
     */
    companion object {
        private const val LL_WITH_G_MEET_REQUEST_CODE = 777
        private const val START_LL_WITH_G_MEET_REQUEST_CODE = 888
    }
}
