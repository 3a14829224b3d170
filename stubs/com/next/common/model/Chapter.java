// Stand-in for the maker's common module (com.next.common): a chapter of a course plan with its sessions.
package com.next.common.model;

import java.util.List;

public class Chapter {
    public long id;
    public String name;
    private List<SessionDTO> lectureSessionList;

    public List<SessionDTO> getLectureSessionList() {
        return lectureSessionList;
    }
}
