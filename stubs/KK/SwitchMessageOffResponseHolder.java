// Stand-in for the Ice-generated KK type SwitchMessageOffResponseHolder (call named by us; only the members the app calls).
package KK;

public final class SwitchMessageOffResponseHolder extends Ice.Holder<SwitchMessageOffResponse> {
}
