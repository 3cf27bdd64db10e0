// Stand-in for the Ice-generated KK type ReadUserMessageResponseHolder (only the members the app calls).
package KK;

public final class ReadUserMessageResponseHolder extends Ice.Holder<ReadUserMessageResponse> {
}
