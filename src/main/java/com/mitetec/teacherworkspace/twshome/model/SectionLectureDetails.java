package com.mitetec.teacherworkspace.twshome.model;

import java.util.List;

/** The live sessions running now in a section. */
public class SectionLectureDetails {
    /**
     * One entry per running session; each id can be passed to endSessions.
     */
    private List<SessionResponse> sessionResponses;

    public List<SessionResponse> getSessionResponses() {
        return sessionResponses;
    }
}
