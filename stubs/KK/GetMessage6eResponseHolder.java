// Stand-in for the Ice-generated KK type GetMessage6eResponseHolder (only the members the app calls).
package KK;

public final class GetMessage6eResponseHolder extends Ice.Holder<GetMessage6eResponse> {
}
