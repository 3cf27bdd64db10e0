// Stand-in for the Ice-generated KK type SetSessionConfigResponseHolder (only the members the app calls).
package KK;

public final class SetSessionConfigResponseHolder extends Ice.Holder<SetSessionConfigResponse> {
}
