package com.lorretec.eweixin.portal.contact;

import com.lorretec.easymi.Constants;

/** The contacts directory: person icons. */
public class ContactModule {
    private static ContactModule instance;

    public static synchronized ContactModule getInstance() {
        if (instance == null) {
            instance = new ContactModule();
        }
        return instance;
    }

    /** Where a person's downloaded icon is kept. */
    public String getPersonIconPath(int userId) {
        return Constants.ROOTDIR + "icon/" + userId + ".png";
    }
}
