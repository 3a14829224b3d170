// Stand-in for the maker's common module (com.next.common): its date formatting utility.
package com.next.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtils private constructor() {
    fun getDateString(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    companion object {
        private val instance = DateUtils()
        fun getInstance() = instance
    }
}
