package com.mitetec.teacherworkspace.lecturedetail.model

/** A lecture type other than the in-app live class, with the page its teacher signs in on. */
data class LectureVendor(val name: String, val lectureType: String, val signInUrl: String?)
