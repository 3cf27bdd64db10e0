// Stand-in for the Ice-generated KK type GetSessionMessage6eResponseHolder (only the members the app calls).
package KK;

public final class GetSessionMessage6eResponseHolder extends Ice.Holder<GetSessionMessage6eResponse> {
}
