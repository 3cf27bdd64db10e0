// Stand-in for the Ice-generated KK type CancelTopSessionResponseHolder (only the members the app calls).
package KK;

public final class CancelTopSessionResponseHolder extends Ice.Holder<CancelTopSessionResponse> {
}
