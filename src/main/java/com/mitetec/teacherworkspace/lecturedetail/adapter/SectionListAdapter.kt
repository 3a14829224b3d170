/*
 * Shows one row per other section of the course, each with a check box and its own chapter and
 * session pickers. Each row reads and writes its SectionSelection directly, so whatever the rows
 * change is what the view model later sends. A picker opens the shared options sheet. When a
 * choice is made, the sheet stores it, closes, and redraws every row from the selections.
 */
package com.mitetec.teacherworkspace.lecturedetail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.mitetec.teacherworkspace.R
import com.mitetec.teacherworkspace.lecturedetail.model.SectionSelection
import com.mitetec.teacherworkspace.lecturedetail.view.LectureDetailOptionsBottomSheet
import com.next.common.model.Chapter
import com.next.common.model.SessionDTO

/** One row per other section: included or not, and its own chapter and session. */
class SectionListAdapter(
    private val sections: List<SectionSelection>,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<SectionListAdapter.SectionViewHolder>() {

    /**
     * Holds the row's three views so a recycled row does not look them up again.
     */
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbSection: CheckBox = view.findViewById(R.id.cbSection)
        val tvSectionChapter: TextInputEditText = view.findViewById(R.id.tvSectionChapter)
        val tvSectionSession: TextInputEditText = view.findViewById(R.id.tvSectionSession)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section_selection, parent, false))

    override fun getItemCount() = sections.size

    /**
     * Called for new rows and for recycled ones, so every value and listener is set again for this
     * position.
     */
    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        val sectionName = section.getCourseSummary().getSectionName()
        with(holder) {
            // The listener is removed before isChecked is set. Otherwise a recycled row's old
            // listener would fire and write this row's state into the section it showed before.
            cbSection.setOnCheckedChangeListener(null)
            cbSection.text = sectionName
            cbSection.isChecked = section.isSelected
            cbSection.setOnCheckedChangeListener { _, isChecked -> section.isSelected = isChecked }
            tvSectionChapter.setText(section.getSelectedChapter()?.name)
            tvSectionSession.setText(section.getSelectedSession()?.dropDownDisplayName)
            tvSectionChapter.setOnClickListener {
                // A new chapter clears the session, because the session list comes from the
                // chapter.
                showOptions(section.getCourseSummary().getChapters().orEmpty(), section.getSelectedChapter(), "Chapter for $sectionName") {
                    section.setSelectedChapter(it as Chapter)
                    section.setSelectedSession(null)
                }
            }
            tvSectionSession.setOnClickListener {
                // With no chapter chosen yet, the list is empty and the sheet shows only its
                // header.
                showOptions(section.getSelectedChapter()?.getLectureSessionList().orEmpty(), section.getSelectedSession(), "Session for $sectionName") {
                    section.setSelectedSession(it as SessionDTO)
                }
            }
        }
    }

    private fun showOptions(list: List<Any?>, selected: Any?, header: String, onSelected: (Any?) -> Unit) {
        var sheet: LectureDetailOptionsBottomSheet? = null
        // The sheet is declared first so that its own callback can dismiss it.
        // notifyDataSetChanged then redraws every row, so the picked name shows in its field.
        sheet = LectureDetailOptionsBottomSheet(list, selected, { item, _ ->
            onSelected(item)
            sheet?.dismissAllowingStateLoss()
            notifyDataSetChanged()
        }, {}, header)
        sheet.show(fragmentManager, "section options bottomSheet")
    }
}
