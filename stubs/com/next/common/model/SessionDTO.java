// Stand-in for the maker's common module (com.next.common): a session of a chapter.
package com.next.common.model;

public class SessionDTO {
    public long id;
    public String dropDownDisplayName;
}
