// Stand-in for the Ice-generated KK type GetPublicServiceDetailResponseHolder (call named by us; only the members the app calls).
package KK;

public final class GetPublicServiceDetailResponseHolder extends Ice.Holder<GetPublicServiceDetailResponse> {
}
