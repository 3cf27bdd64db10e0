// Stand-in for the Ice-generated KK type GetGlobalConfigResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class GetGlobalConfigResponse {
    public int retCode;
    public java.util.Map<String, String> config;

    public GetGlobalConfigResponse() {
    }
}
