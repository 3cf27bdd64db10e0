/*
 * Picks a string resource by result group and code, then formats it through a context. A pair that
 * has no resource falls back to a generic text that shows both numbers.
 */
package com.lorretec.easymi.portal.hint;

import android.content.Context;

import com.lorretec.easymi.EasyMIApplication;
import com.selnotix.kkplus.R;

/**
 * The texts for engine result codes, by group: GROUP_LOGIN_ONLINE for online-login results,
 * GROUP_LOGIN_OFFLINE for offline-login results. A code without its own text gets the generic
 * text with the code.
 */
public class HintMsg {
    public static final int GROUP_LOGIN_ONLINE = 20001;
    public static final int GROUP_LOGIN_OFFLINE = 20002;

    private static HintMsg instance;

    private Context context;

    private HintMsg() {
    }

    public static synchronized HintMsg getInstance() {
        if (instance == null) {
            instance = new HintMsg();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void release() {
        context = null;
    }

    public String getHint(int group, int code) {
        // Before init or after release the field is null, so the application object supplies the
        // resources instead.
        Context ctx = context != null ? context : EasyMIApplication.getInstance();
        int res = hintRes(group, code);
        // Zero means no text of its own. For example, group 20001 with code 402 matches no case,
        // so the generic text is formatted with 20001 and 402 as its two arguments.
        if (res == 0) {
            return ctx.getString(R.string.hint_unknown, group, code);
        }
        return ctx.getString(res);
    }

    /**
     * A code has meaning only within its group: 301 gives a different text under 20001 than under
     * 20002. Any other group always yields 0.
     */
    private static int hintRes(int group, int code) {
        if (group == GROUP_LOGIN_ONLINE) {
            switch (code) {
                case -1:
                    return R.string.hint_20001_m1;
                case 301:
                    return R.string.hint_20001_301;
                case 302:
                    return R.string.hint_20001_302;
                case 303:
                    return R.string.hint_20001_303;
                case 304:
                    return R.string.hint_20001_304;
                case 305:
                    return R.string.hint_20001_305;
                case 401:
                    return R.string.hint_20001_401;
            }
        } else if (group == GROUP_LOGIN_OFFLINE) {
            switch (code) {
                case -2:
                    return R.string.hint_20002_m2;
                case -3:
                    return R.string.hint_20002_m3;
                case 301:
                    return R.string.hint_20002_301;
            }
        }
        return 0;
    }
}
