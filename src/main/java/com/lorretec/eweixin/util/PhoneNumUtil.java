package com.lorretec.eweixin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorretec.eweixin.portal.contact.PersonInfo;

import java.util.ArrayList;
import java.util.List;

/** A person's phone numbers and calling them. */
public class PhoneNumUtil {
    private static PhoneNumUtil instance;

    /** The number picked from the menu. */
    public interface onPhoneNumMenuClickListener {
        void onclick(String text);
    }

    public static synchronized PhoneNumUtil getInstance() {
        if (instance == null) {
            instance = new PhoneNumUtil();
        }
        return instance;
    }

    /** The mobile numbers, then the short number and the landline; empty ones left out. */
    public String[] getAllPhoneNum(PersonInfo person) {
        List<String> nums = new ArrayList<String>();
        if (person.phone_arr != null) {
            for (String phone : person.phone_arr) {
                add(nums, phone);
            }
        }
        add(nums, person.shortNo);
        add(nums, person.telephone);
        return nums.toArray(new String[0]);
    }

    /** Opens the dialer with the number. */
    public void callPhoneNum(Context context, String num) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A menu of the numbers; the one tapped goes to the listener. */
    public void showPhoneNumMenu(Activity activity, final String[] nums, final onPhoneNumMenuClickListener listener) {
        new AlertDialog.Builder(activity).setItems(nums, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onclick(nums[which]);
            }
        }).show();
    }

    private static void add(List<String> nums, String num) {
        if (num != null && num.trim().length() > 0) {
            nums.add(num.trim());
        }
    }
}
