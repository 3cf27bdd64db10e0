package com.lorretec.eweixin.portal.contact;

import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.user.UserManager;

/** The contacts directory: the persons known on this device and their icons. */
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

    /** The person with this id; null when this device does not know them (the accounts that logged in here). */
    public PersonInfo getPerson(int userId) {
        User user = UserManager.getInstance().getUserByID(userId);
        if (user == null) {
            return null;
        }
        PersonInfo person = new PersonInfo();
        person.userID = userId;
        person.userName = user.getUserRealName();
        return person;
    }
}
