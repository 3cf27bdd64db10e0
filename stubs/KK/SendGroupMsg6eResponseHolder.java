// Stand-in for the Ice-generated KK type SendGroupMsg6eResponseHolder (only the members the app calls).
package KK;

public final class SendGroupMsg6eResponseHolder extends Ice.Holder<SendGroupMsg6eResponse> {
}
