// Stand-in for the Ice-generated KK type ReadGroupMessageResponseHolder (only the members the app calls).
package KK;

public final class ReadGroupMessageResponseHolder extends Ice.Holder<ReadGroupMessageResponse> {
}
