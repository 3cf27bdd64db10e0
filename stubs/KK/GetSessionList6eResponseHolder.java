// Stand-in for the Ice-generated KK type GetSessionList6eResponseHolder (only the members the app calls).
package KK;

public final class GetSessionList6eResponseHolder extends Ice.Holder<GetSessionList6eResponse> {
}
