package com.lorretec.eweixin.portal.contact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.BitmapUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.OnlineLoginModule;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.language.String_i18n;
import com.selnotix.kkplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import Ice.StringHolder;
import KK.ContactManagerPrx;
import KK.DepartmentData;
import KK.EUserSex;
import KK.GetDepartmentsRequest;
import KK.GetDepartmentsResponseHolder;
import KK.ModPersonRequest;
import KK.ModPersonResponseHolder;
import KK.PersonData;
import KK.SyncPersonRequest;
import KK.SyncPersonResponseHolder;

/**
 * The contacts directory: the persons and departments synced from the server after each login,
 * the persons' icons (downloaded through the transfer link, kept as files and cached as bitmaps)
 * and the user's own profile changes.
 */
public class ContactModule extends OnlineLoginModule {
    private static final String TAG = "ContactModule";
    /** The transfer link's app the icons belong to. */
    private static final String APP_ID = "contact";
    /** Sent (with KK_BC_SECURE) when a person's icon changed; the screens showing it reload it. */
    public static final String ACTION_CONTACTOR_ICON_CHANGE = "EWeixin.KK.eweixin.contactorIconChange";
    private static final String ICON_URL_PREFS = "contact_icon_url";

    private static ContactModule instance;

    private final Map<Integer, PersonInfo> persons = new HashMap<Integer, PersonInfo>();
    private final Map<Integer, DeptInfo> departments = new HashMap<Integer, DeptInfo>();
    private final Map<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
    private Bitmap deptIcon;

    private ContactModule() {
        super("ContactSync");
    }

    @Override
    protected void onOnlineLogin() {
        syncAll();
    }

    public static synchronized ContactModule getInstance() {
        if (instance == null) {
            instance = new ContactModule();
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            persons.clear();
            departments.clear();
            icons.clear();
        }
    }

    /** The departments, then every person; each part ends with its sync-finish broadcast. */
    private void syncAll() {
        ContactManagerPrx prx = proxy();
        if (prx == null) {
            return;
        }
        GetDepartmentsRequest req = new GetDepartmentsRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        GetDepartmentsResponseHolder holder = new GetDepartmentsResponseHolder();
        try {
            prx.getDepartments(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "getDepartments failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return;
        }
        if (holder.value.retCode != 0) {
            Log.error(TAG, "getDepartments retCode " + holder.value.retCode);
            return;
        }
        synchronized (this) {
            departments.clear();
            for (DepartmentData d : holder.value.departments) {
                DeptInfo dept = new DeptInfo();
                dept.departmentID = d.departmentID;
                dept.departmentName = d.departmentName;
                dept.parentID = d.parentID;
                dept.memberCount = d.memberCount;
                departments.put(dept.departmentID, dept);
            }
        }
        com.lorretec.eweixin.broadcast.BroadcastSender.getInstance().sendDepartmentSyncFinishBC();
        syncPerson(new int[0]);
    }

    /** The person with this id; null when the directory does not know them. */
    public PersonInfo getPerson(int userId) {
        synchronized (this) {
            if (persons.containsKey(userId)) {
                return persons.get(userId);
            }
        }
        // Before the first sync: the accounts that logged in on this device.
        User user = UserManager.getInstance().getUserByID(userId);
        if (user == null) {
            return null;
        }
        PersonInfo person = new PersonInfo();
        person.userID = userId;
        person.userName = user.getUserRealName();
        person.name_i18n = String_i18n.newN18(person.userName, person.userName, person.userName);
        person.sex = EUserSex.UnKnown;
        return person;
    }

    /**
     * Fetches these persons from the server (an empty list: every person) into the directory, and
     * their icons when changed; sends the contact sync-finish broadcast.
     *
     * @return the server's code (0 = synced), -1 when the server can't be reached
     */
    public int syncPerson(int[] ids) {
        ContactManagerPrx prx = proxy();
        if (prx == null) {
            return -1;
        }
        SyncPersonRequest req = new SyncPersonRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.ids = ids;
        SyncPersonResponseHolder holder = new SyncPersonResponseHolder();
        try {
            prx.syncPerson(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "syncPerson failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return -1;
        }
        if (holder.value.retCode != 0) {
            Log.error(TAG, "syncPerson retCode " + holder.value.retCode);
            return holder.value.retCode;
        }
        Set<Integer> synced = new HashSet<Integer>();
        for (PersonData p : holder.value.persons) {
            PersonInfo person = new PersonInfo();
            person.userID = p.userID;
            person.userName = p.realName;
            person.name_i18n = String_i18n.newN18(p.realName, p.realName, p.realName);
            person.aliasName = p.aliasName;
            person.sex = p.sex == null ? EUserSex.UnKnown : p.sex;
            person.signature = p.signature;
            person.phone_arr = p.phones;
            person.phone = p.phones == null ? "" : android.text.TextUtils.join(",", p.phones);
            person.shortNo = p.shortNo;
            person.telephone = p.telephone;
            person.email = p.email;
            person.jobNumber = p.jobNumber;
            person.departmentID = p.departmentID;
            person.position = p.position;
            person.positionDesc = p.positionDesc;
            person.region = p.region;
            person.userLevel = p.userLevel;
            synchronized (this) {
                persons.put(person.userID, person);
            }
            synced.add(person.userID);
            syncIcon(p.userID, p.iconUrl);
        }
        if (ids == null || ids.length == 0) {
            synchronized (this) {
                persons.keySet().retainAll(synced);
            }
        }
        com.lorretec.eweixin.broadcast.BroadcastSender.getInstance().sendContactorSyncFinishBC();
        return 0;
    }

    /** Downloads the person's icon when its url is not the one of the icon file kept. */
    private void syncIcon(int userId, String url) {
        if (url == null || url.length() == 0 || (url.equals(getPersonIconUrlById(userId)) && new File(getPersonIconPath(userId)).exists())) {
            return;
        }
        int ret = TransferManager.getInstance().downloadAppRes(APP_ID, url, getPersonIconPath(userId), true);
        if (ret == 0) {
            iconUrls().edit().putString("" + userId, url).apply();
            delPersonIconCache(userId);
        } else {
            Log.error(TAG, "icon of " + userId + " not downloaded: " + ret);
        }
    }

    /** The server uri of the person's icon file kept here; null when none. */
    public String getPersonIconUrlById(int userId) {
        return iconUrls().getString("" + userId, null);
    }

    /** The person's icon: the kept file, or a plain placeholder with the name's first letter. */
    public Bitmap getPersonIcon(int userId, String name) {
        synchronized (this) {
            if (icons.containsKey(userId)) {
                return icons.get(userId);
            }
        }
        Bitmap icon = BitmapUtil.getScaledBitmap2(getPersonIconPath(userId), 200, 200);
        if (icon == null) {
            icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            canvas.drawColor(Color.rgb(0x3D, 0x7E, 0xD6));
            if (name != null && name.length() > 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(48);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(name.substring(0, 1), 50, 66, paint);
            }
        }
        synchronized (this) {
            icons.put(userId, icon);
        }
        return icon;
    }

    /** Drops the person's cached icon, so the next getPersonIcon reads the file, and tells the screens the icon changed. */
    public void delPersonIconCache(int userId) {
        synchronized (this) {
            icons.remove(userId);
        }
        EasyMIApplication.getInstance().sendBroadcast(new Intent(ACTION_CONTACTOR_ICON_CHANGE), Constants.KK_BC_SECURE);
    }

    /** Where a person's icon is kept (the directory is made). */
    public String getPersonIconPath(int userId) {
        new File(Constants.ROOTDIR + "icon/").mkdirs();
        return Constants.ROOTDIR + "icon/" + userId + ".png";
    }

    /** Where the full-size source of a person's icon is kept (the directory is made). */
    public String getPersonSrcIconPath(int userId) {
        new File(Constants.ROOTDIR + "icon/").mkdirs();
        return Constants.ROOTDIR + "icon/" + userId + "_src.png";
    }

    /** Uploads an icon file for the person; urlOut gets its server uri. 0 when uploaded. */
    public int uploadPersonIcon(int userId, String file, StringHolder urlOut) {
        Log.info(TAG, "uploadPersonIcon " + userId);
        return TransferManager.getInstance().uploadAppRes(APP_ID, "0", file, true, urlOut, false);
    }

    /**
     * Writes the user's own profile to the server, with a new icon when iconUrl is not null; the
     * directory keeps the new values.
     *
     * @return the server's code (0 = saved), -1 when the server can't be reached
     */
    public int modPerson(PersonInfo info, String iconUrl) {
        ContactManagerPrx prx = proxy();
        if (prx == null) {
            return -1;
        }
        ModPersonRequest req = new ModPersonRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        PersonData p = new PersonData();
        p.userID = info.userID;
        p.aliasName = info.aliasName;
        p.sex = info.sex;
        p.signature = info.signature;
        // The numbers as one text, when set, are the ones edited; both forms then keep them.
        if (info.phone != null) {
            info.phone_arr = info.phone.trim().length() == 0 ? new String[0] : info.phone.trim().split("\\s*,\\s*");
        } else if (info.phone_arr != null) {
            info.phone = android.text.TextUtils.join(",", info.phone_arr);
        }
        p.phones = info.phone_arr;
        p.shortNo = info.shortNo;
        p.telephone = info.telephone;
        p.email = info.email;
        p.region = info.region;
        p.iconUrl = iconUrl;
        req.person = p;
        ModPersonResponseHolder holder = new ModPersonResponseHolder();
        try {
            prx.modPerson(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "modPerson failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return -1;
        }
        if (holder.value.retCode == 0) {
            synchronized (this) {
                persons.put(info.userID, info);
            }
            if (iconUrl != null) {
                iconUrls().edit().putString("" + info.userID, iconUrl).apply();
            }
        }
        return holder.value.retCode;
    }

    /** The department; null when not known. */
    public synchronized DeptInfo getDepartment(int deptId) {
        return departments.get(deptId);
    }

    /** The person's own department; null when the person or the department is not known. */
    public DeptInfo getPersonDefaultDepartment(int userId) {
        PersonInfo person = getPerson(userId);
        return person == null ? null : getDepartment(person.departmentID);
    }

    /** The department's path from its top department down, e.g. "Head Office-Research-Mobile Team"; "" for none. */
    public String getUserVisibleDeptString(DeptInfo dept) {
        StringBuilder path = new StringBuilder();
        while (dept != null) {
            path.insert(0, path.length() == 0 ? dept.departmentName : dept.departmentName + "-");
            dept = dept.parentID == 0 ? null : getDepartment(dept.parentID);
        }
        return path.toString();
    }

    /** The departments directly under this one (0: the top departments), by id. */
    public synchronized List<DeptInfo> getSubDepartments(int parentId) {
        List<DeptInfo> list = new ArrayList<DeptInfo>();
        for (DeptInfo d : departments.values()) {
            if (d.parentID == parentId) {
                list.add(d);
            }
        }
        Collections.sort(list, new Comparator<DeptInfo>() {
            @Override
            public int compare(DeptInfo a, DeptInfo b) {
                return Integer.compare(a.departmentID, b.departmentID);
            }
        });
        return list;
    }

    /** The persons of this department, by id. */
    public synchronized List<PersonInfo> getDepartmentPersons(int deptId) {
        List<PersonInfo> list = new ArrayList<PersonInfo>();
        for (PersonInfo p : persons.values()) {
            if (p.departmentID == deptId) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<PersonInfo>() {
            @Override
            public int compare(PersonInfo a, PersonInfo b) {
                return Integer.compare(a.userID, b.userID);
            }
        });
        return list;
    }

    /** The persons whose name, position or department has the keyword (any case), by id. */
    public synchronized List<PersonInfo> searchPersons(String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<PersonInfo> list = new ArrayList<PersonInfo>();
        for (PersonInfo p : new TreeMap<Integer, PersonInfo>(persons).values()) {
            DeptInfo d = departments.get(p.departmentID);
            String text = p.getNameN18i() + "\n" + p.userName + "\n" + p.getPositionN18i() + "\n" + (d == null ? "" : d.departmentName);
            if (text.toLowerCase(Locale.ROOT).contains(key)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The icon of every department: a plain square. */
    public synchronized Bitmap getDeptIcon() {
        if (deptIcon == null) {
            deptIcon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            new Canvas(deptIcon).drawColor(Color.rgb(0x7A, 0x5C, 0xC8));
        }
        return deptIcon;
    }

    /**
     * The level rule for sending: a person of a higher level than the current user can't be sent
     * to, so such persons are taken out of the list.
     *
     * @return the text naming the persons taken out; null when none was
     */
    public String commonUserLevelLogic(List<ChatGroupMember> members) {
        PersonInfo me = getPerson(UserManager.getInstance().getCurrUserID());
        if (me == null) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (Iterator<ChatGroupMember> it = members.iterator(); it.hasNext(); ) {
            ChatGroupMember member = it.next();
            PersonInfo person = member.type == ChatGroupMember.ChatGroupMemberType.PERSON ? getPerson(member.memberID) : null;
            if (person != null && person.userLevel > me.userLevel) {
                it.remove();
                names.append(names.length() == 0 ? "" : "、").append(person.getNameN18i());
            }
        }
        return names.length() == 0 ? null : EasyMIApplication.getInstance().getString(R.string.contacts_level_denied, names.toString());
    }

    /**
     * Whether a contact function may be offered for the person: func 1 call, 2 SMS, 4 chat. The
     * level rule of commonUserLevelLogic applies to all; calls and SMS also need a phone number.
     */
    public boolean isContactFuncVisible(PersonInfo person, int func) {
        PersonInfo me = getPerson(UserManager.getInstance().getCurrUserID());
        if (person == null || (me != null && person.userLevel > me.userLevel)) {
            return false;
        }
        return func == 4 || (person.phone != null && person.phone.length() > 0);
    }

    private ContactManagerPrx proxy() {
        return (ContactManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.ContactManager.ID");
    }

    private SharedPreferences iconUrls() {
        return EasyMIApplication.getInstance().getSharedPreferences(ICON_URL_PREFS, Context.MODE_PRIVATE);
    }
}
