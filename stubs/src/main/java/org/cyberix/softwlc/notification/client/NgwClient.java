// Stand-in for the notification gateway client library: the gateway client. The gateway is kept in
// this JVM (see Outbox), so a connection is accepted only to a host that is this machine; any other
// host is refused like a gateway that is not there. Nothing is sent out of the machine.
package org.cyberix.softwlc.notification.client;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.function.Consumer;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.api.AbstractStatsRequest;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.exception.NgwException.ErrorCode;
import org.cyberix.softwlc.notification.stats.StatsResponse;

public class NgwClient {
    private final String host;
    private final int port;
    private final String clientName;
    private volatile boolean connected;

    public NgwClient(String host, int port, String clientName) {
        this.host = host;
        this.port = port;
        this.clientName = clientName;
    }

    public void connectToServer() throws NgwException {
        final boolean local;
        try {
            InetAddress address = InetAddress.getByName(host);
            local = address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            throw new NgwException(ErrorCode.CONNECTION, "Cannot connect to notification gateway " + host + ":" + port + ": " + e, e);
        }
        if (!local) {
            throw new NgwException(ErrorCode.CONNECTION, "No notification gateway at " + host + ":" + port,
                    new ConnectException("Connection refused: " + host + ":" + port));
        }
        connected = true;
    }

    public <R> R sendSyncRequest(AbstractRequest<R> request) throws NgwException {
        if (!connected) {
            throw new NgwException(ErrorCode.CONNECTION, clientName + " is not connected to the notification gateway",
                    new ConnectException("Not connected: " + host + ":" + port));
        }
        return request.execute(Outbox.get());
    }

    public <K, V> StatsResponse<K, V> sendSyncRequest(AbstractStatsRequest<K, V> request) throws NgwException {
        return sendSyncRequest((AbstractRequest<StatsResponse<K, V>>) request);
    }

    /**
     * Hands the request to the gateway and passes the outcome to the callback; a rejected request
     * reaches the callback as an error, only a lost connection is thrown.
     */
    public <Q extends AbstractRequest<R>, R> ResponseContext<Q, R> sendRequest(Q request, Consumer<ResponseContext<Q, R>> callback)
            throws NgwException {
        // The callback runs on the calling thread before sendRequest returns, whereas the gateway
        // client's send answers asynchronously. Code after the call may therefore already see the
        // callback's effects.
        ResponseContext<Q, R> context;
        try {
            context = new ResponseContext<>(request, sendSyncRequest(request));
        } catch (NgwException e) {
            if (e.getCode() == ErrorCode.CONNECTION) {
                throw e;
            }
            context = new ResponseContext<>(request, e);
        }
        callback.accept(context);
        return context;
    }
}
