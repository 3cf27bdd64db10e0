// Stand-in for the Ice-generated KK type BatchCheckResValidResponseHolder (only the members the app calls).
package KK;

public final class BatchCheckResValidResponseHolder extends Ice.Holder<BatchCheckResValidResponse> {
}
