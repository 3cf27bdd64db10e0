// Replacement for the KK server's resource store and client-update service (hand-written, not its code): the data link's
// resources by uri (uploaded in chunks, downloaded by range) and the published client version with its package.
package KK.server;

import KK.DownloadResRequest;
import KK.DownloadResResponse;
import KK.DownloadResResponseHolder;
import KK.GetClientVersionRequest;
import KK.GetClientVersionResponse;
import KK.GetClientVersionResponseHolder;
import KK.UploadResRequest;
import KK.UploadResResponse;
import KK.UploadResResponseHolder;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntPredicate;

public final class ResourceStore {
    private static final int DEVICE_NOT_AUTHORISED = 401;
    private static final int NO_SUCH_RESOURCE = 404;
    private static final int BAD_OFFSET = 416;

    private final IntPredicate deviceAuthorised;
    private final Map<String, ByteArrayOutputStream> resources = new HashMap<>();
    private GetClientVersionResponse clientVersion;

    /** deviceAuthorised tells whether a device id is one the admin authorised; only those use the data link. */
    public ResourceStore(IntPredicate deviceAuthorised) {
        this.deviceAuthorised = deviceAuthorised;
    }

    /** Stores bytes as a new resource; returns its uri. */
    public synchronized String put(String name, byte[] data) {
        String uri = "res://" + (resources.size() + 1) + "/" + name;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(data, 0, data.length);
        resources.put(uri, bytes);
        return uri;
    }

    /** The admin publishes a client version; its package becomes a resource. */
    public synchronized void publishClientVersion(String code, String visibleVersion, int innerCode, byte[] pkg) {
        GetClientVersionResponse v = new GetClientVersionResponse();
        v.code = code;
        v.visibleVersion = visibleVersion;
        v.innerCode = innerCode;
        v.packageSize = pkg.length;
        v.digest = md5(pkg);
        v.uri = put("client-" + innerCode + ".apk", pkg);
        clientVersion = v;
    }

    /** The first chunk (empty uri) makes a new resource; each next chunk must start where the resource ends. */
    public void upload(UploadResRequest req, UploadResResponseHolder holder) {
        UploadResResponse resp = new UploadResResponse();
        holder.value = resp;
        if (!deviceAuthorised.test(req.deviceID)) {
            resp.retCode = DEVICE_NOT_AUTHORISED;
            return;
        }
        synchronized (this) {
            if (req.uri == null || req.uri.isEmpty()) {
                if (req.offset != 0) {
                    resp.retCode = BAD_OFFSET;
                    return;
                }
                resp.uri = put(req.name, req.data);
                return;
            }
            ByteArrayOutputStream bytes = resources.get(req.uri);
            if (bytes == null) {
                resp.retCode = NO_SUCH_RESOURCE;
            } else if (req.offset != bytes.size()) {
                resp.retCode = BAD_OFFSET;
            } else {
                bytes.write(req.data, 0, req.data.length);
                resp.uri = req.uri;
            }
        }
    }

    /** Up to len bytes of the resource from offset, and its total size. */
    public void download(DownloadResRequest req, DownloadResResponseHolder holder) {
        DownloadResResponse resp = new DownloadResResponse();
        resp.data = new byte[0];
        holder.value = resp;
        if (!deviceAuthorised.test(req.deviceID)) {
            resp.retCode = DEVICE_NOT_AUTHORISED;
            return;
        }
        synchronized (this) {
            ByteArrayOutputStream bytes = req.uri == null ? null : resources.get(req.uri);
            if (bytes == null) {
                resp.retCode = NO_SUCH_RESOURCE;
                return;
            }
            byte[] all = bytes.toByteArray();
            if (req.offset < 0 || req.offset > all.length || req.len < 0) {
                resp.retCode = BAD_OFFSET;
                return;
            }
            resp.totalSize = all.length;
            resp.data = Arrays.copyOfRange(all, (int) req.offset, (int) Math.min(all.length, req.offset + req.len));
        }
    }

    /** The published client version; retCode NO_SUCH_RESOURCE while none is published. */
    public synchronized void getClientVersion(GetClientVersionRequest req, GetClientVersionResponseHolder holder) {
        GetClientVersionResponse resp = new GetClientVersionResponse();
        if (clientVersion == null) {
            resp.retCode = NO_SUCH_RESOURCE;
        } else {
            resp.code = clientVersion.code;
            resp.visibleVersion = clientVersion.visibleVersion;
            resp.innerCode = clientVersion.innerCode;
            resp.packageSize = clientVersion.packageSize;
            resp.digest = clientVersion.digest;
            resp.uri = clientVersion.uri;
        }
        holder.value = resp;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
