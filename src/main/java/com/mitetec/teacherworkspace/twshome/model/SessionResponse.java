/*
 * Describes one live session in the getActiveSessions answer: its id and a list of
 * LearningPlanMapping entries. Each entry names the teacher, class, subject, chapter and session
 * it covers. Both classes expose their fields only through getters.
 */
package com.mitetec.teacherworkspace.twshome.model;

import java.util.List;

/** A live session with what it teaches, one mapping per learning plan it covers. */
public class SessionResponse {
    private long id;
    private List<LearningPlanMapping> learningPlanMappings;

    public long getId() {
        return id;
    }

    public List<LearningPlanMapping> getLearningPlanMappings() {
        return learningPlanMappings;
    }

    /**
     * Declared static, so a mapping can be built without an enclosing SessionResponse instance.
     */
    public static class LearningPlanMapping {
        private String teacherName;
        private String className;
        private String subjectName;
        private String chapterName;
        private String sessionName;

        public String getTeacherName() {
            return teacherName;
        }

        public String getClassName() {
            return className;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getSessionName() {
            return sessionName;
        }
    }
}
