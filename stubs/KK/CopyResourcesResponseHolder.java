// Stand-in for the Ice-generated KK type CopyResourcesResponseHolder (only the members the app calls).
package KK;

public final class CopyResourcesResponseHolder extends Ice.Holder<CopyResourcesResponse> {
}
