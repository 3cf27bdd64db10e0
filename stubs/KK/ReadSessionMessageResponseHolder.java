// Stand-in for the Ice-generated KK type ReadSessionMessageResponseHolder (only the members the app calls).
package KK;

public final class ReadSessionMessageResponseHolder extends Ice.Holder<ReadSessionMessageResponse> {
}
