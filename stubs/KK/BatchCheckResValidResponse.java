// Stand-in for the Ice-generated KK type BatchCheckResValidResponse (only the members the app calls).
package KK;

public class BatchCheckResValidResponse {
    public int retCode;
    public java.util.Map<String, Integer> resExistMap;
}
