// Stand-in for Play services' API client (shrunk name) and the heart of an in-process wearable data
// layer: every connected client is a node with its own id, holding the message listeners added to it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.MessageApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class f {
    public static final List<f> connected = new CopyOnWriteArrayList<f>();
    private static final AtomicInteger nodes = new AtomicInteger();
    public final List<MessageApi.MessageListener> messageListeners = new CopyOnWriteArrayList<MessageApi.MessageListener>();
    public final String nodeId = "node" + nodes.incrementAndGet();
    private final List<b> callbacks;

    f(List<b> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Connects and calls each onConnected before returning, whereas the library connects
     * asynchronously and reports later on the main thread.
     */
    public void b() {
        if (connected.contains(this)) return;
        connected.add(this);
        for (b callback : callbacks) {
            callback.a(new Bundle());
        }
    }

    public void c() {
        connected.remove(this);
        messageListeners.clear();
    }

    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    public interface c {
        void a(com.google.android.gms.common.b_2 result);
    }

    public static class a {
        private final List<b> callbacks = new ArrayList<b>();

        public a(Context context) {
        }

        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        public a a(b callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * Drops the failure listener, since connecting here never fails.
         */
        public a a(c listener) {
            return this;
        }

        public f b() {
            return new f(callbacks);
        }
    }
}
