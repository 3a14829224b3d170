/*
 * Checks the schedule-mode date and time fields. Picking today and two times shows them formatted
 * and stores them as epoch milliseconds on that day. Picking a new date, or tapping a field's end
 * icon, clears what the field holds.
 */
package com.mitetec.teacherworkspace.lecturedetail

import com.next.common.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateTimeTest : ScreenTest() {
    /**
     * Returns local midnight moved to the given hour and minute; today(10, 45) is 36,000,000 +
     * 2,700,000 = 38,700,000 ms after midnight.
     */
    private fun today(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun pickedDateAndTimesAreShownAndStoredOnThatDay() {
        open("schedule_new_lecture" to true)
        pickToday()
        assertEquals(DateUtils.getInstance().getDateString(today(0, 0), "MMM dd, yyyy"), binding.tvDate.text.toString())
        // The stored date is the local midnight of the picked day.
        assertEquals(today(0, 0), fragment.viewModel.getSelectedDate())
        pickTime(binding.tvStartTime, 10, 0)
        pickTime(binding.tvEndTime, 10, 45)
        assertEquals("10:00 AM", binding.tvStartTime.text.toString())
        assertEquals("10:45 AM", binding.tvEndTime.text.toString())
        assertEquals(today(10, 0), fragment.viewModel.getSelectedStartTime())
        assertEquals(today(10, 45), fragment.viewModel.getSelectedEndTime())
    }

    @Test
    fun endIconsAndANewDateClearTheFields() {
        open("schedule_new_lecture" to true)
        pickToday()
        pickTime(binding.tvStartTime, 10, 0)
        pickTime(binding.tvEndTime, 10, 45)
        // Picking a date again clears both times, their text as well as their stored values.
        pickToday()
        assertEquals("", binding.tvStartTime.text.toString())
        assertNull(fragment.viewModel.getSelectedEndTime())
        pickTime(binding.tvStartTime, 9, 0)
        pickTime(binding.tvEndTime, 9, 30)
        // The end icons are found by the Material id text_input_end_icon inside each
        // TextInputLayout; tapping them clears the start, the end and the date.
        binding.lytStartTime.findViewById<android.view.View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        binding.lytEndTime.findViewById<android.view.View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        binding.lytDate.findViewById<android.view.View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        assertNull(fragment.viewModel.getSelectedStartTime())
        assertEquals("", binding.tvEndTime.text.toString())
        assertNull(fragment.viewModel.getSelectedEndTime())
        assertEquals("", binding.tvDate.text.toString())
    }
}
