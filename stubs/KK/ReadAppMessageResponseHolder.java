// Stand-in for the Ice-generated KK type ReadAppMessageResponseHolder (only the members the app calls).
package KK;

public final class ReadAppMessageResponseHolder extends Ice.Holder<ReadAppMessageResponse> {
}
