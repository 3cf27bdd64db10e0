// Stand-in for the Ice-generated KK type ReadServiceMessageResponseHolder (only the members the app calls).
package KK;

public final class ReadServiceMessageResponseHolder extends Ice.Holder<ReadServiceMessageResponse> {
}
