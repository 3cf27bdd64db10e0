package com.lorretec.eweixin.portal.chat;

import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;

import java.util.HashSet;
import java.util.Set;

/** Names of persons the directory may not hold yet. */
public class PersonNameManager {
    private static PersonNameManager instance;
    private final Set<Integer> fetching = new HashSet<Integer>();

    public static synchronized PersonNameManager getInstance() {
        if (instance == null) {
            instance = new PersonNameManager();
        }
        return instance;
    }

    /** The person from the directory; when unknown, null, and the person is fetched from the server in the background. */
    public PersonInfo asyncPersoninfo(final int userId) {
        PersonInfo person = ContactModule.getInstance().getPerson(userId);
        if (person == null) {
            synchronized (fetching) {
                if (!fetching.add(userId)) {
                    return null;
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContactModule.getInstance().syncPerson(new int[]{userId});
                    synchronized (fetching) {
                        fetching.remove(userId);
                    }
                }
            }).start();
        }
        return person;
    }
}
