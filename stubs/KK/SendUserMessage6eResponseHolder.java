// Stand-in for the Ice-generated KK type SendUserMessage6eResponseHolder (only the members the app calls).
package KK;

public final class SendUserMessage6eResponseHolder extends Ice.Holder<SendUserMessage6eResponse> {
}
