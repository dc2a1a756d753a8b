// Stand-in for Play services' MessageApi: sendMessage delivers to the listeners of the connected
// node with that id, on the main thread, and its result says whether that node was there.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult {
        Status getStatus();
    }

    /**
     * Returns nothing, where Play services' addListener gives a PendingResult<Status>.
     */
    public void addListener(f client, MessageListener listener) {
        client.messageListeners.add(listener);
    }

    public void removeListener(f client, MessageListener listener) {
        client.messageListeners.remove(listener);
    }

    public g<SendMessageResult> sendMessage(f client, String nodeId, String path, byte[] data) {
        boolean found = false;
        final MessageEvent event = new MessageEvent(path, data);
        for (f node : f.connected) {
            if (!node.nodeId.equals(nodeId)) continue;
            found = true;
            for (final MessageListener listener : node.messageListeners) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onMessageReceived(event);
                    }
                });
            }
        }
        final Status status = new Status(found);
        return new g<SendMessageResult>(new SendMessageResult() {
            public Status getStatus() {
                return status;
            }
        });
    }
}
