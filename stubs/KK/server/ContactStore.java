// Replacement for the KK server's contact directory (hand-written, not its code; the KK call names are ours): the persons
// and departments a logged-in client syncs, and the profile changes a user makes to their own record.
// Data file lines (see KKReplacementServer): dept <id> <parentID> <name...>
//   profile <loginName> <aliasName|sex|signature|phones|shortNo|telephone|email|jobNumber|department|position|positionDesc|region|userLevel> <value...>
//   (phones comma-separated; sex UnKnown, Male or Female; department a dept id)
package KK.server;

import KK.ContactManagerPrx;
import KK.DepartmentData;
import KK.EUserSex;
import KK.GetDepartmentsRequest;
import KK.GetDepartmentsResponse;
import KK.GetDepartmentsResponseHolder;
import KK.ModPersonRequest;
import KK.ModPersonResponse;
import KK.ModPersonResponseHolder;
import KK.PersonData;
import KK.SyncPersonRequest;
import KK.SyncPersonResponse;
import KK.SyncPersonResponseHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;

public final class ContactStore implements ContactManagerPrx {
    private static final int INVALID_VOUCHER = 402;
    private static final int NOT_OWN_PROFILE = 403;

    private final BiPredicate<Integer, String> session;
    private final Map<Integer, PersonData> persons = new LinkedHashMap<>();
    private final Map<String, PersonData> personsByLogin = new HashMap<>();
    private final Map<Integer, DepartmentData> departments = new LinkedHashMap<>();

    /** session tells whether a user id and voucher make a logged-in session; only those see the directory. */
    public ContactStore(BiPredicate<Integer, String> session) {
        this.session = session;
    }

    /** Every account is a person of the directory. */
    synchronized void addPerson(int userID, String loginName, String realName) {
        PersonData p = new PersonData();
        p.userID = userID;
        p.userName = loginName;
        p.realName = realName;
        p.sex = EUserSex.UnKnown;
        p.phones = new String[0];
        p.iconUrl = "";
        persons.put(userID, p);
        personsByLogin.put(loginName.toLowerCase(Locale.ROOT), p);
    }

    /** Reads a dept or profile line of the data file; false when the line is neither. */
    synchronized boolean load(String line) throws IOException {
        String[] f = line.split("\\s+", 4);
        if (f[0].equals("dept") && f.length == 4) {
            DepartmentData d = new DepartmentData();
            d.departmentID = Integer.parseInt(f[1]);
            d.parentID = Integer.parseInt(f[2]);
            d.departmentName = f[3];
            departments.put(d.departmentID, d);
            return true;
        }
        if (!f[0].equals("profile") || f.length != 4 || !personsByLogin.containsKey(f[1].toLowerCase(Locale.ROOT))) {
            return false;
        }
        PersonData p = personsByLogin.get(f[1].toLowerCase(Locale.ROOT));
        String v = f[3];
        switch (f[2]) {
            case "aliasName": p.aliasName = v; break;
            case "sex": p.sex = EUserSex.valueOf(v); break;
            case "signature": p.signature = v; break;
            case "phones": p.phones = v.split(","); break;
            case "shortNo": p.shortNo = v; break;
            case "telephone": p.telephone = v; break;
            case "email": p.email = v; break;
            case "jobNumber": p.jobNumber = v; break;
            case "department": p.departmentID = Integer.parseInt(v); break;
            case "position": p.position = v; break;
            case "positionDesc": p.positionDesc = v; break;
            case "region": p.region = v; break;
            case "userLevel": p.userLevel = Integer.parseInt(v); break;
            default: throw new IOException("unknown profile field " + f[2]);
        }
        return true;
    }

    /** A person's record as the server holds it (for its admin); null when unknown. */
    public synchronized PersonData person(int userID) {
        PersonData p = persons.get(userID);
        return p == null ? null : copy(p);
    }

    @Override
    public void syncPerson(SyncPersonRequest req, SyncPersonResponseHolder holder) {
        SyncPersonResponse resp = new SyncPersonResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
            resp.persons = new PersonData[0];
            return;
        }
        List<PersonData> found = new ArrayList<>();
        synchronized (this) {
            if (req.ids == null || req.ids.length == 0) {
                for (PersonData p : persons.values()) {
                    found.add(copy(p));
                }
            } else {
                for (int id : req.ids) {
                    if (persons.containsKey(id)) {
                        found.add(copy(persons.get(id)));
                    }
                }
            }
        }
        resp.persons = found.toArray(new PersonData[0]);
    }

    @Override
    public void getDepartments(GetDepartmentsRequest req, GetDepartmentsResponseHolder holder) {
        GetDepartmentsResponse resp = new GetDepartmentsResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
            resp.departments = new DepartmentData[0];
            return;
        }
        List<DepartmentData> found = new ArrayList<>();
        synchronized (this) {
            for (DepartmentData d : departments.values()) {
                DepartmentData c = new DepartmentData();
                c.departmentID = d.departmentID;
                c.departmentName = d.departmentName;
                c.parentID = d.parentID;
                for (PersonData p : persons.values()) {
                    if (p.departmentID == d.departmentID) {
                        c.memberCount++;
                    }
                }
                found.add(c);
            }
        }
        resp.departments = found.toArray(new DepartmentData[0]);
    }

    /** A user changes their own profile: the fields a user may edit, and the icon when an iconUrl is given. */
    @Override
    public void modPerson(ModPersonRequest req, ModPersonResponseHolder holder) {
        ModPersonResponse resp = new ModPersonResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
            return;
        }
        synchronized (this) {
            PersonData p = persons.get(req.userID);
            PersonData n = req.person;
            if (n == null || n.userID != req.userID || p == null) {
                resp.retCode = NOT_OWN_PROFILE;
                return;
            }
            p.signature = n.signature;
            p.sex = n.sex == null ? EUserSex.UnKnown : n.sex;
            p.phones = n.phones == null ? new String[0] : n.phones.clone();
            p.shortNo = n.shortNo;
            p.telephone = n.telephone;
            p.email = n.email;
            p.region = n.region;
            if (n.iconUrl != null) {
                p.iconUrl = n.iconUrl;
            }
        }
    }

    private static PersonData copy(PersonData p) {
        PersonData c = new PersonData();
        c.userID = p.userID;
        c.userName = p.userName;
        c.realName = p.realName;
        c.aliasName = p.aliasName;
        c.sex = p.sex;
        c.signature = p.signature;
        c.phones = p.phones.clone();
        c.shortNo = p.shortNo;
        c.telephone = p.telephone;
        c.email = p.email;
        c.jobNumber = p.jobNumber;
        c.departmentID = p.departmentID;
        c.position = p.position;
        c.positionDesc = p.positionDesc;
        c.region = p.region;
        c.userLevel = p.userLevel;
        c.iconUrl = p.iconUrl;
        return c;
    }
}
