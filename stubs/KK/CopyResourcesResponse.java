// Stand-in for the Ice-generated KK type CopyResourcesResponse (only the members the app calls).
package KK;

public class CopyResourcesResponse {
    public int retCode;
    public java.util.Map<String, String> uriMap;
}
