/*
 * Records, for one other section, whether it is included and which chapter and session were picked
 * for it. The section list adapter writes these values. The view model's lecture request reads
 * them for each included section, and it requires both a chapter and a session there.
 */
package com.mitetec.teacherworkspace.lecturedetail.model

import com.mitetec.teacherworkspace.twshome.model.CourseSummary
import com.next.common.model.Chapter
import com.next.common.model.SessionDTO

/** Whether another section is included, and the chapter and session chosen for it. */
class SectionSelection(private val courseSummary: CourseSummary) {
    /**
     * False until the row is checked; unchecking "include other sections" sets it back to false
     * for every section.
     */
    var isSelected = false
    private var selectedChapter: Chapter? = null
    private var selectedSession: SessionDTO? = null

    fun getCourseSummary() = courseSummary

    fun getSelectedChapter() = selectedChapter

    fun setSelectedChapter(chapter: Chapter?) {
        selectedChapter = chapter
    }

    fun getSelectedSession() = selectedSession

    fun setSelectedSession(session: SessionDTO?) {
        selectedSession = session
    }
}
