package com.lorretec.eweixin.portal.contact;

import com.lorretec.eweixin.portal.language.String_i18n;

import KK.EUserSex;

/** A person of the contacts directory. */
public class PersonInfo {
    public int userID;
    /** The person's display name. */
    public String userName;
    /** The display name in the app's languages. */
    public String_i18n name_i18n;
    public String aliasName;
    /** Null when not known. */
    public EUserSex sex;
    public String signature;
    /** The mobile numbers. */
    public String[] phone_arr;
    /** The mobile numbers as one text, comma-separated (the pad profile edits this). */
    public String phone;
    public String shortNo;
    /** The landline. */
    public String telephone;
    public String email;
    public String jobNumber;
    /** 0 when the person is in no department. */
    public int departmentID;
    public String position;
    public String positionDesc;
    public String region;
    /** The person's rank; a person may not send to one of a higher level. */
    public int userLevel;

    /** The name in the current language. */
    public String getNameN18i() {
        return name_i18n == null ? userName : name_i18n.value();
    }

    /** The position; "" when none. */
    public String getPositionN18i() {
        return position == null ? "" : position;
    }
}
