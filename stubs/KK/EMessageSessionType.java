// Stand-in for the Ice-generated KK type EMessageSessionType (only the members the app calls).
package KK;

public enum EMessageSessionType {
    P2P, Group, Discuss, Service, SigService, App, Broadcast, SMS, FeaturePlugin
}
