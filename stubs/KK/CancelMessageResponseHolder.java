// Stand-in for the Ice-generated KK type CancelMessageResponseHolder (only the members the app calls).
package KK;

public final class CancelMessageResponseHolder extends Ice.Holder<CancelMessageResponse> {
}
