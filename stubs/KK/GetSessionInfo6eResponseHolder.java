// Stand-in for the Ice-generated KK type GetSessionInfo6eResponseHolder (only the members the app calls).
package KK;

public final class GetSessionInfo6eResponseHolder extends Ice.Holder<GetSessionInfo6eResponse> {
}
