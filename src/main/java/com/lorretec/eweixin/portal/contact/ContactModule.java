package com.lorretec.eweixin.portal.contact;

import com.lorretec.easymi.Constants;

/** The contacts directory: person icons. */
public class ContactModule {
    private static final ContactModule instance = new ContactModule();

    public static ContactModule getInstance() {
        return instance;
    }

    /** Where a person's downloaded icon is kept. */
    public String getPersonIconPath(int userId) {
        return Constants.ROOTDIR + "icon/" + userId + ".png";
    }
}
