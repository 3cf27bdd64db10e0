// Stand-in for the Ice-generated KK type ReadBroadcastResponseHolder (only the members the app calls).
package KK;

public final class ReadBroadcastResponseHolder extends Ice.Holder<ReadBroadcastResponse> {
}
