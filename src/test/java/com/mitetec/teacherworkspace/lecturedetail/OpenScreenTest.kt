package com.mitetec.teacherworkspace.lecturedetail

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenScreenTest : ScreenTest() {
    @Test
    fun startModeLoadsLectureTypesAndCourses() {
        open()
        with(binding) {
            assertEquals("Start Lecture", toolbar.title)
            assertEquals("Start live lecture with", tvLectureType.text.toString())
            assertEquals(View.VISIBLE, tvStart.visibility)
            assertEquals(View.GONE, lytDate.visibility)
            assertEquals(View.GONE, lytLectureTime.visibility)
            assertEquals(View.VISIBLE, lytData.visibility)
        }
        assertEquals(listOf("Next Live Lecture", "Google Meet", "Zoom", "Microsoft Teams"), fragment.viewModel.getLectureTypeOptions())
        assertEquals(listOf(101L, 102L, 0L), (0..2).map { i -> listOf(101L, 102L, 0L)[i].let { fragment.viewModel.getCourse(it)!!.id } })
    }
}
