package com.lorretec.eweixin.portal.contact;

/** A person of the contacts directory. */
public class PersonInfo {
    public int userID;
    /** The person's display name. */
    public String userName;

    /** The name in the current language. */
    public String getNameN18i() {
        return userName;
    }
}
