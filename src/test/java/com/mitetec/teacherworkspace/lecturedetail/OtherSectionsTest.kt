/*
 * Checks the include-other-sections option. Ticking it loads the other sections of the course. A
 * ticked section blocks Start until its own chapter and session are picked, and Start then sends
 * them. A failed load unticks the box.
 */
package com.mitetec.teacherworkspace.lecturedetail

import android.view.View
import android.widget.CheckBox
import backend.BackendServer
import com.mitetec.teacherworkspace.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtherSectionsTest : ScreenTest() {
    /**
     * RecyclerView creates rows only during layout, so the list is measured 1000 px wide and at
     * most 3000 tall, then laid out, before a row's view holder is looked up.
     */
    private fun row(position: Int): View = binding.sectionListRecyclerView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1000, measuredHeight)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun tickedSectionsGoWithTheStartOnlyWithChapterAndSession() {
        open()
        fill()
        click(binding.cbIncludeOtherSections)
        waitForLoader()
        assertEquals(View.VISIBLE, binding.sectionIncludeInfoText.visibility)
        // Row 1 is Class 8 C, and the toasts that follow show that row 0 is Class 8 B.
        assertEquals("Class 8 C", row(1).findViewById<CheckBox>(R.id.cbSection).text.toString())
        click(row(0).findViewById(R.id.cbSection))
        click(binding.tvStart)
        assertEquals("Selected chapter and session for section Class 8 B", toast)
        pick(row(0).findViewById(R.id.tvSectionChapter), "Linear Equations")
        click(binding.tvStart)
        assertEquals("Selected session for section Class 8 B", toast)
        pick(row(0).findViewById(R.id.tvSectionSession), "Session 1 - One variable")
        click(binding.tvStart)
        waitUntil { backend.lectures.isNotEmpty() }
        // The ticked section is sent as section 12, plan 201, chapter 2001 and session 6001.
        assertEquals(
            """[{"sectionId":12,"coursePlanId":201,"chapterId":2001,"sessionId":6001}]""",
            backend.lectures.single()["otherSections"].toString()
        )
    }

    @Test
    fun failedLoadUnchecksTheBox() {
        open()
        fill()
        // Stopping the backend only after fill makes just the other-sections load fail; a new
        // server starts at the end for the @After stop.
        backend.stop()
        click(binding.cbIncludeOtherSections)
        waitForLoader()
        assertEquals("unable to fetch other section details", toast)
        assertFalse(binding.cbIncludeOtherSections.isChecked)
        assertEquals(View.GONE, binding.sectionIncludeInfoText.visibility)
        backend = BackendServer().start()
    }
}
