// Stand-in for the Ice-generated KK type ReadSmsMessageResponseHolder (only the members the app calls).
package KK;

public final class ReadSmsMessageResponseHolder extends Ice.Holder<ReadSmsMessageResponse> {
}
