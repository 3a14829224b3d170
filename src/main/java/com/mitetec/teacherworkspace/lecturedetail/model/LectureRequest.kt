package com.mitetec.teacherworkspace.lecturedetail.model

/** What the start and schedule requests send; a null lectureType is the in-app live class. */
data class LectureRequest(
    val coursePlanId: Long,
    val chapterId: Long,
    val sessionId: Long,
    val sectionId: Long,
    val lectureType: String?,
    val vendorAccessToken: String?,
    val resolution: String,
    val scheduledLectureId: Long?,
    val startTime: Long?,
    val endTime: Long?,
    val otherSections: List<OtherSection>
) {
    /**
     * One entry per included other section, with ids from that section's own course plan, chapter
     * and session.
     */
    data class OtherSection(val sectionId: Long, val coursePlanId: Long, val chapterId: Long, val sessionId: Long)
}
