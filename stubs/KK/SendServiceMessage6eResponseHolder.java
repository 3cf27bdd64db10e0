// Stand-in for the Ice-generated KK type SendServiceMessage6eResponseHolder (only the members the app calls).
package KK;

public final class SendServiceMessage6eResponseHolder extends Ice.Holder<SendServiceMessage6eResponse> {
}
