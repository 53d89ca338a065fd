/*
 * Socket work runs on background threads. One single-thread writer opens, writes to and closes
 * sockets in the order it is given them, and each opened socket gets its own reader thread.
 * linkLost and message handling run on the main looper. A generation counter ties each socket to
 * the attempt that opened it, and any connect result, received message or failure carrying an
 * older value is dropped. Outgoing messages wait in pendingMessages until acknowledgedByServer
 * flushes them through the writer. The connected flag and the server instance fields are set from
 * outside through the setters.
 */
package com.ixdaria.multiplayer;

import android.os.Handler;
import android.os.Looper;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.handler.MessageHandler;
import com.ixdaria.notification.NotificationCenter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TCP link to a room or game server. connect() opens the socket off the main thread and sends
 * the join message; the server's "send data" joinServerAccepted (SendDataMessageHandler) makes the
 * connection connected and acknowledged, and messages sent before that wait until then. Every
 * received message goes to the "DelegatingMessageHandler" on the main looper. A link lost while
 * connected is tried again once (reconnecting); if that fails, or on disconnect(), a
 * "ServerDidDisconnectNotification" is posted; a connect that fails posts
 * "ServerConnectionFailedNotification". Both have this connection as object.
 */
public class ServerConnection {
    private static final Logger logger = LoggerFactory.getLogger("ServerConnection");
    /**
     * If the server doesn't accept the TCP connect within 10 s, open() gets an IOException and the
     * attempt fails like any other.
     */
    private static final int ConnectTimeoutMillis = 10000;

    private final String serverType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one daemon thread, connects, writes and closes run one at a time in submission order,
     * so a close queued by closeSocket runs after writes queued before it. Being a daemon thread,
     * it doesn't keep the process alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ServerConnectionWriter");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Holds messages sent before the server's acknowledgement. It is guarded by its own monitor,
     * not by this, and disconnect(false) clears it.
     */
    private final List<GameMessage> pendingMessages = new ArrayList<>();

    private MessageHandler messageHandler;
    private NotificationCenter notificationCenter;
    private MessageFactory messageFactory;

    private String host;
    private int port;
    private Socket socket;
    private DataOutputStream out;
    /**
     * Raised by every open() and closeSocket(), and a socket, reader or failure tagged with an
     * older value is ignored. Example: connect() raises it to 1 in closeSocket and to 2 in open,
     * so the reader tagged 2 is cut off once a later closeSocket raises it to 3.
     */
    private int generation;

    private boolean connected;
    private boolean connecting;
    private boolean reconnecting;
    private boolean switchingServers;
    private boolean acknowledged;

    /**
     * Only stored here, through the setters below.
     */
    private String serverInstanceUuid;
    private String serverInstancePublicHost;
    private int serverInstancePublicPort;

    /**
     * @param serverType "RoomServer" or "GameServer", as the join message and the server's answer name it
     */
    public ServerConnection(String serverType) {
        this.serverType = serverType;
        // Requests the three collaborators by their registered names; the third argument names the
        // field to fill.
        DependencyInjector.requestInjection(this, "DelegatingMessageHandler", "messageHandler");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "MessageFactory", "messageFactory");
    }

    public void connect(String host, int port) {
        // Drops any earlier socket first, and the raised generation makes that attempt's late
        // results stale.
        closeSocket();
        this.host = host;
        this.port = port;
        connecting = true;
        open(false);
    }

    private void open(final boolean reconnect) {
        // This attempt's tag. It is compared again under the lock once the socket connects,
        // because connect() or disconnect() may have run in the meantime.
        final int myGeneration = ++generation;
        // Created here and written as the first bytes on the new socket, before the reader starts.
        final GameMessage joinMessage = messageFactory.createJoinServerMessage(serverType);
        writer.execute(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host, port), ConnectTimeoutMillis);
                DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                // If a newer connect or close happened while this one was connecting, the socket
                // is closed without being published, so out never points at a superseded socket.
                synchronized (this) {
                    if (myGeneration != generation) {
                        s.close();
                        return;
                    }
                    socket = s;
                    out = o;
                }
                // Written outside the lock. A failure here reaches the catch and is reported as a
                // lost link.
                joinMessage.writeTo(o);
                startReading(s, myGeneration);
            } catch (IOException e) {
                logger.debug("Connecting to {}:{} failed", host, port, e);
                mainHandler.post(() -> linkLost(myGeneration));
            }
        });
    }

    private void startReading(final Socket s, final int myGeneration) {
        // One reader thread per socket, named after the server type. It blocks in readFrom and
        // hands each message to the main looper.
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (true) {
                    final GameMessage message = GameMessage.readFrom(in);
                    mainHandler.post(() -> {
                        // Checked when the main looper runs the message, not when it is read, so
                        // messages still queued after the link is closed are dropped.
                        if (myGeneration == generation) {
                            message.setServerConnection(this);
                            messageHandler.handle(message);
                        }
                    });
                }
            } catch (IOException e) {
                mainHandler.post(() -> linkLost(myGeneration));
            }
        }, serverType + "Reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * On the main looper, when the socket of this generation failed or closed.
     */
    private void linkLost(int myGeneration) {
        // Report from a socket that has already been replaced or closed.
        if (myGeneration != generation) {
            return;
        }
        closeSocket();
        // The first loss while connected starts one reconnect and clears acknowledged, so new
        // messages queue. A loss during that reconnect ends the link. A loss before ever
        // connecting reports the failed connect. Example: connected, link drops, reopen fails;
        // disconnect(false) then sees connected still true and posts
        // ServerDidDisconnectNotification.
        if (connected && !reconnecting) {
            reconnecting = true;
            acknowledged = false;
            open(true);
        } else if (reconnecting) {
            reconnecting = false;
            disconnect(false);
        } else if (connecting) {
            connecting = false;
            notificationCenter.postNotification("ServerConnectionFailedNotification", this, null);
        }
    }

    public void disconnect() {
        disconnect(false);
    }

    /**
     * Closes the link. With reconnect true it opens it again at once to the same address (a quiet
     * switch); otherwise it ends and, if it was up, posts "ServerDidDisconnectNotification".
     */
    public void disconnect(boolean reconnect) {
        // Read before the flags are cleared, so the notification goes out only for a link that had
        // been connected.
        boolean wasConnected = connected;
        closeSocket();
        connected = false;
        acknowledged = false;
        reconnecting = false;
        // A quiet switch keeps pendingMessages and posts nothing, and open sends a fresh join on
        // the new socket.
        if (reconnect) {
            connecting = true;
            open(false);
        } else {
            connecting = false;
            // Dropped on a real disconnect so they aren't sent over a later connection.
            synchronized (pendingMessages) {
                pendingMessages.clear();
            }
            if (wasConnected) {
                notificationCenter.postNotification("ServerDidDisconnectNotification", this, null);
            }
        }
    }

    private void closeSocket() {
        final Socket s;
        synchronized (this) {
            // Raised before socket is cleared, so an open() still finishing sees a newer
            // generation and closes its own socket.
            generation++;
            s = socket;
            socket = null;
            out = null;
        }
        if (s != null) {
            // The close runs on the writer after any writes already queued for this socket, and
            // the reader then fails out of its loop.
            writer.execute(() -> {
                try {
                    s.close();
                } catch (IOException e) {
                    logger.debug("Closing failed", e);
                }
            });
        }
    }

    /**
     * Sends now when the server has accepted this client, else once it has.
     */
    public void sendMessage(GameMessage message) {
        // While unacknowledged, including during a reconnect, messages queue in the order they
        // were sent.
        if (acknowledged) {
            write(message);
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    private void write(final GameMessage message) {
        // The stream is taken now, so a message sent just before disconnect() still goes out.
        final DataOutputStream o;
        synchronized (this) {
            o = out;
        }
        writer.execute(() -> {
            // A null stream means no socket was published when the message was handed over, so the
            // message is logged and lost, not queued.
            if (o == null) {
                logger.warn("Not connected; dropped {}", message.getName());
                return;
            }
            try {
                message.writeTo(o);
            } catch (IOException e) {
                logger.debug("Sending {} failed", message.getName(), e);
            }
        });
    }

    /**
     * The server accepted the join: messages held until now go out.
     */
    public void acknowledgedByServer() {
        acknowledged = true;
        List<GameMessage> messages;
        synchronized (pendingMessages) {
            // Copied and cleared under the lock, then written outside it. Each write() goes to the
            // single writer, so the original order is kept.
            messages = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
        }
        for (GameMessage message : messages) {
            write(message);
        }
    }

    public void reconnectSucceeded() {
        // Ending the reconnect state first means a later loss counts as a fresh first loss and
        // gets its own reconnect.
        reconnecting = false;
        acknowledgedByServer();
    }

    public String getServerType() {
        return serverType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isSwitchingServers() {
        return switchingServers;
    }

    public void setSwitchingServers(boolean switchingServers) {
        this.switchingServers = switchingServers;
    }

    public String getServerInstanceUuid() {
        return serverInstanceUuid;
    }

    public void setServerInstanceUuid(String serverInstanceUuid) {
        this.serverInstanceUuid = serverInstanceUuid;
    }

    public String getServerInstancePublicHost() {
        return serverInstancePublicHost;
    }

    public void setServerInstancePublicHost(String serverInstancePublicHost) {
        this.serverInstancePublicHost = serverInstancePublicHost;
    }

    public int getServerInstancePublicPort() {
        return serverInstancePublicPort;
    }

    public void setServerInstancePublicPort(int serverInstancePublicPort) {
        this.serverInstancePublicPort = serverInstancePublicPort;
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setMessageFactory(MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }
}
