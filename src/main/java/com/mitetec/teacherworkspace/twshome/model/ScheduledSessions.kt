package com.mitetec.teacherworkspace.twshome.model

/** A lecture scheduled in a section, with its start as scheduleLectureTime. */
data class ScheduledSessions(
    val className: String?,
    val subjectName: String?,
    val staffName: String?,
    val scheduleLectureTime: Long
)
