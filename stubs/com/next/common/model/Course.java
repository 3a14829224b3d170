// Stand-in for the maker's common module (com.next.common): a course plan of the teacher, as the backend sends it.
package com.next.common.model;

public class Course {
    public long id;
    public String name;
    public String classDisplayName;
    public String className;
    public String sectionName;
    public long sectionId;
}
