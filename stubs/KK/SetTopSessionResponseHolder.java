// Stand-in for the Ice-generated KK type SetTopSessionResponseHolder (only the members the app calls).
package KK;

public final class SetTopSessionResponseHolder extends Ice.Holder<SetTopSessionResponse> {
}
