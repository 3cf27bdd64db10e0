package com.lorretec.common.res;

import com.lorretec.easymi.EasyMIApplication;

/** The app's skin colours, looked up by name. */
public class Res {
    private static Res instance;

    public static synchronized Res getInstance() {
        if (instance == null) {
            instance = new Res();
        }
        return instance;
    }

    /** The resource id of the colour with this name; -1 when the app defines none. */
    public int getColor(String name) {
        EasyMIApplication app = EasyMIApplication.getInstance();
        int id = app.getResources().getIdentifier(name, "color", app.getPackageName());
        return id == 0 ? -1 : id;
    }
}
