// Stand-in for the Ice client runtime's routing of a KK proxy: resolves its endpoint to the in-process KK replacement server.
package KK;

import KK.server.KKReplacementServer;

/**
 * Only the first endpoint is used, unlike Ice, which may try each, and only the identity's name is
 * checked, not its category.
 */
final class ProxyTarget {
    private final String host;
    private final int port;
    private final Ice.Identity identity;
    private final String expectedName;

    ProxyTarget(Ice.ObjectPrx base, String expectedName) {
        Ice.Endpoint[] endpoints = base.ice_getEndpoints();
        Ice.EndpointInfo info = endpoints.length > 0 ? endpoints[0].getInfo() : null;
        if (info instanceof Ice.IPEndpointInfo) {
            host = ((Ice.IPEndpointInfo) info).host;
            port = ((Ice.IPEndpointInfo) info).port;
        } else {
            host = null;
            port = -1;
        }
        identity = base.ice_getIdentity();
        this.expectedName = expectedName;
    }

    KKReplacementServer server() {
        KKReplacementServer server = host == null ? null : KKReplacementServer.at(host, port);
        if (server == null) {
            throw new Ice.ConnectionRefusedException();
        }
        if (!expectedName.equals(identity.name)) {
            throw new Ice.ObjectNotExistException(identity, "", "");
        }
        return server;
    }
}
