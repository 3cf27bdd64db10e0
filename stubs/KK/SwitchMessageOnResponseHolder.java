// Stand-in for the Ice-generated KK type SwitchMessageOnResponseHolder (call named by us; only the members the app calls).
package KK;

public final class SwitchMessageOnResponseHolder extends Ice.Holder<SwitchMessageOnResponse> {
}
