/*
 * Holds one entry of the getOtherSections answer: a section's name and id, its course plan id and
 * that plan's chapters. Fields are read only through getters, since the class has no setters.
 */
package com.mitetec.teacherworkspace.twshome.model;

import com.next.common.model.Chapter;

import java.util.List;

/** The course plan of another section that studies the same course. */
public class CourseSummary {
    private String sectionName;
    private long sectionId;
    private long coursePlanId;
    private List<Chapter> chapters;

    public String getSectionName() {
        return sectionName;
    }

    public long getSectionId() {
        return sectionId;
    }

    public long getCoursePlanId() {
        return coursePlanId;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }
}
