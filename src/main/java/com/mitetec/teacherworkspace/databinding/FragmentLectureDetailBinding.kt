/*
 * Inflates the lecture detail layout and looks up every view it uses once, right after inflation,
 * keeping each one as a read-only field. Callers get the binding only through inflate, so every
 * field is set before anyone can read it. The listener and observer classes read and change these
 * fields to switch between the loading, error and data states, to fill the picker fields and to
 * show errors on their layouts.
 */
package com.mitetec.teacherworkspace.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mitetec.teacherworkspace.R

/**
 * The binding of fragment_lecture_detail.xml, written by hand as the data-binding compiler would make it
 * (that compiler is not served here): one field per view with an id.
 */
class FragmentLectureDetailBinding private constructor(val root: View) {
    /**
     * Only stored here; the binding itself never reads it.
     */
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Each lookup runs in the constructor, and each result goes into a non-null Kotlin type, so a
     * layout without one of these ids fails with an exception while the binding is being built,
     * not later when the view is used.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    /**
     * loadingLecture, lytData and lytErrorLecture are the loading, data and error states; the
     * observers show one and hide the others.
     */
    val loadingLecture: ProgressBar = root.findViewById(R.id.loadingLecture)
    val lytData: ScrollView = root.findViewById(R.id.lytData)
    val lytErrorLecture: LinearLayout = root.findViewById(R.id.lytErrorLecture)
    val tvLectureType: TextView = root.findViewById(R.id.tvLectureType)
    /**
     * Each picker comes as a pair: the TextInputLayout carries the error and the end icon, and the
     * TextInputEditText inside it carries the text.
     */
    val lytVendor: TextInputLayout = root.findViewById(R.id.lytVendor)
    val tvVendor: TextInputEditText = root.findViewById(R.id.tvVendor)
    val lytCourse: TextInputLayout = root.findViewById(R.id.lytCourse)
    val tvCourse: TextInputEditText = root.findViewById(R.id.tvCourse)
    val lytChapter: TextInputLayout = root.findViewById(R.id.lytChapter)
    val tvChapter: TextInputEditText = root.findViewById(R.id.tvChapter)
    val lytSession: TextInputLayout = root.findViewById(R.id.lytSession)
    val tvSession: TextInputEditText = root.findViewById(R.id.tvSession)
    /**
     * sectionIncludeInfoText and sectionListRecyclerView are shown or hidden when
     * cbIncludeOtherSections changes.
     */
    val lytCbIncludeOtherSections: LinearLayout = root.findViewById(R.id.lytCbIncludeOtherSections)
    val cbIncludeOtherSections: CheckBox = root.findViewById(R.id.cbIncludeOtherSections)
    val sectionIncludeInfoText: TextView = root.findViewById(R.id.sectionIncludeInfoText)
    val sectionListRecyclerView: RecyclerView = root.findViewById(R.id.sectionListRecyclerView)
    /**
     * The resolution choices; the view model starts with "720p" until one is set.
     */
    val lytResolutions: RadioGroup = root.findViewById(R.id.lytResolutions)
    val conductTrailLectureLayout: LinearLayout = root.findViewById(R.id.conductTrailLectureLayout)
    val cbConductTrialLecture: CheckBox = root.findViewById(R.id.cbConductTrialLecture)
    /**
     * The date and time pickers also write their choices to the view model, and the start and end
     * times are taken on the day chosen here.
     */
    val lytDate: TextInputLayout = root.findViewById(R.id.lytDate)
    val tvDate: TextInputEditText = root.findViewById(R.id.tvDate)
    val lytLectureTime: LinearLayout = root.findViewById(R.id.lytLectureTime)
    val lytStartTime: TextInputLayout = root.findViewById(R.id.lytStartTime)
    val tvStartTime: TextInputEditText = root.findViewById(R.id.tvStartTime)
    val lytEndTime: TextInputLayout = root.findViewById(R.id.lytEndTime)
    val tvEndTime: TextInputEditText = root.findViewById(R.id.tvEndTime)
    val tvLectureNote: TextView = root.findViewById(R.id.tvLectureNote)
    val tvLectureWarning: TextView = root.findViewById(R.id.tvLectureWarning)
    val tvStart: Button = root.findViewById(R.id.tvStart)
    val tvSchedule: Button = root.findViewById(R.id.tvSchedule)
    val tvSignInWithGoogle: Button = root.findViewById(R.id.tvSignInWithGoogle)
    val tvSignInWithZoom: Button = root.findViewById(R.id.tvSignInWithZoom)
    val tvSignInWithMicrosoft: Button = root.findViewById(R.id.tvSignInWithMicrosoft)
    val tvCancel: Button = root.findViewById(R.id.tvCancel)

    companion object {
        // With attachToParent true and a parent given, LayoutInflater returns the parent rather
        // than the inflated view, so root is the parent and every lookup searches the whole
        // parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentLectureDetailBinding(inflater.inflate(R.layout.fragment_lecture_detail, parent, attachToParent))
    }
}
