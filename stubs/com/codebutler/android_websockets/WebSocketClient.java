// Stands in for the codebutler android-websockets client (not served): the members the chat room
// calls, with the work handed to the served Java-WebSocket client.
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

    /** Called on the socket thread. */
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final Listener mListener;
    private final org.java_websocket.client.WebSocketClient mClient;
    private boolean mStarted;
    // A failed connection ends in onError alone, as with the original client.
    private volatile boolean mFailed;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mListener = listener;
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) for (BasicNameValuePair header : extraHeaders) headers.put(header.getName(), header.getValue());
        mClient = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mFailed = false;
                mListener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                mListener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                mListener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!mFailed) mListener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                mFailed = true;
                mListener.onError(ex);
            }
        };
    }

    /** The first call opens the socket, a later one opens it again. */
    public synchronized void connect() {
        if (!mStarted) {
            mStarted = true;
            mClient.connect();
        } else {
            new Thread(mClient::reconnect).start();
        }
    }

    public boolean isConnected() {
        return mClient.isOpen();
    }

    public void disconnect() {
        mClient.close();
    }

    public void send(String message) {
        try {
            mClient.send(message);
        } catch (WebsocketNotConnectedException e) {
            mListener.onError(e);
        }
    }

    public void send(byte[] data) {
        try {
            mClient.send(data);
        } catch (WebsocketNotConnectedException e) {
            mListener.onError(e);
        }
    }
}
