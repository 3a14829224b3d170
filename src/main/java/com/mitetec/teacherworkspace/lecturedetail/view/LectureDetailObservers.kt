/*
 * Reacts to the results of the vendor, course and chapter loads, which run in a set order. Vendors
 * load first; when they arrive, they are added to the lecture type options and the course load
 * starts. When the courses arrive, the form is shown and the intent's course is preselected. A
 * failed vendor or course load shows the error view, and tapping it starts again from vendors. A
 * failed chapter load only shows a toast.
 */
package com.mitetec.teacherworkspace.lecturedetail.view

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.mitetec.teacherworkspace.lecturedetail.model.LectureVendor
import com.next.common.model.Chapter
import com.next.common.model.Course

/** Binds a picker field, its text and its layout's end icon, to the options sheet. */
private fun LectureDetailFragment.bindOptions(field: View, layout: TextInputLayout, selected: () -> Any?, list: List<Any?>) {
    // selected is a lambda, so the sheet marks the value current at tap time, not the one at bind
    // time.
    val open = View.OnClickListener { showBottomSheetWithOptions(selected(), list) }
    field.setOnClickListener(open)
    layout.setEndIconOnClickListener(open)
}

private fun LectureDetailFragment.showLoadingError() {
    with(fragmentLectureDetailBinding) {
        loadingLecture.visibility = View.GONE
        lytErrorLecture.visibility = View.VISIBLE
        lytErrorLecture.setOnClickListener { fetchVendors() }
    }
}

/** The vendors join the lecture type options after the in-app type; the courses load next. */
class FetchVendorsObserver(private val fragment: LectureDetailFragment) : Observer<Result<List<LectureVendor>?>> {
    override fun onChanged(response: Result<List<LectureVendor>?>) {
        response.onSuccess { vendors ->
            with(fragment) {
                viewModel.setVendors(vendors.orEmpty())
                // The names are added to the view model's own list, which is the same list bound
                // just below.
                vendors?.forEach { viewModel.getLectureTypeOptions().add(it.name) }
                with(fragmentLectureDetailBinding) {
                    // The selection is the field's text, so it matches an option when that
                    // option's name is the same string.
                    bindOptions(tvVendor, lytVendor, { tvVendor.text.toString() }, viewModel.getLectureTypeOptions())
                }
                fetchCourses()
            }
        }.onFailure { fragment.showLoadingError() }
    }
}

/** With vendors and courses both in, the intent's vendor and course are preselected. */
class FetchCoursesObserver(private val fragment: LectureDetailFragment) : Observer<Result<List<Course>?>> {
    override fun onChanged(response: Result<List<Course>?>) {
        response.onSuccess { courses ->
            with(fragment) {
                viewModel.setCourses(courses.orEmpty())
                with(fragmentLectureDetailBinding) {
                    bindOptions(tvCourse, lytCourse, { viewModel.getSelectedCourse() }, courses.orEmpty())
                    // The form is shown only after the courses arrive, because it needs them.
                    loadingLecture.visibility = View.GONE
                    lytData.visibility = View.VISIBLE
                }
                preSelectCourse()
            }
        }.onFailure { fragment.showLoadingError() }
    }
}

class FetchChaptersObserver(private val fragment: LectureDetailFragment, private val coursePlanId: Long) : Observer<Result<List<Chapter>?>> {
    override fun onChanged(response: Result<List<Chapter>?>) {
        with(fragment) {
            // The spinner is hidden on success and on failure alike.
            fragmentLectureDetailBinding.loadingLecture.visibility = View.GONE
            response.onSuccess { chapters ->
                with(fragmentLectureDetailBinding) {
                    bindOptions(tvChapter, lytChapter, { viewModel.getSelectedChapter() }, chapters.orEmpty())
                }
            }.onFailure {
                Toast.makeText(context, "Unable to fetch the chapters of course plan $coursePlanId", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
