// Stand-in for the Ice-generated KK type PersonData (the KK server's interface; the contact calls are named by us); hand-written, only the members the app calls.
package KK;

/** One person of the directory as the server sends it, and as a user's own profile is written back. */
public class PersonData {
    public int userID;
    public String userName;
    public String realName;
    public String aliasName;
    public EUserSex sex;
    public String signature;
    public String[] phones;
    public String shortNo;
    public String telephone;
    public String email;
    public String jobNumber;
    public int departmentID;
    public String position;
    public String positionDesc;
    public String region;
    public int userLevel;
    /** The data link's uri of the person's icon; "" when none. */
    public String iconUrl;

    public PersonData() {
    }
}
