// Stand-in for the Ice-generated KK type GetSessionInfoNew6eResponseHolder (only the members the app calls).
package KK;

public final class GetSessionInfoNew6eResponseHolder extends Ice.Holder<GetSessionInfoNew6eResponse> {
}
