package com.lorretec.eweixin.portal.contact;

/** A department of the contacts directory. */
public class DeptInfo {
    public int departmentID;
    public String departmentName;
    /** 0 for a top department. */
    public int parentID;
    /** The persons in the department. */
    public int memberCount;

    public String getDepartmentName() {
        return departmentName;
    }
}
