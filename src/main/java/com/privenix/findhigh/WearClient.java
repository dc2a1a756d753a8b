/*
 * Wraps a Play services client for the Wearable API to send text paths to connected nodes and
 * route incoming data items and messages. The constructor registers this object for connection
 * callbacks, but connect must still be called. The data and message listeners are added only in
 * the connected callback and are removed in disconnect. Sending runs in an AsyncTask that looks up
 * connected nodes and messages each one. For each incoming event, only the first configured
 * handler runs, tried in the order factory, listener, then single task.
 */
package com.privenix.findhigh;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.data.g;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class WearClient implements f.b, f.c,
        DataApi.DataListener,
        MessageApi.MessageListener {

	private f client;

	private DataMapTask.DataMapTaskFactory dataMapTaskFactory;
	private DataMapTask dataMapTask;
	private DataMapListener dataMapListener;

	private StringTask.StringTaskFactory messageTaskFactory;
	private StringTask messageTask;
	private PathListener messageListener;

	/**
	 * Only builds the client; nothing is received until connect succeeds and the connected
	 * callback adds the listeners.
	 */
	public WearClient(Context ctx) {
		client = new f.a(ctx)
				.a(Wearable.API)
				.a((f.b)this)
				.a((f.c)this)
				.b();
	}

	public void setDataMapTaskFactory(DataMapTask.DataMapTaskFactory dataMapTaskFactory) {
		this.dataMapTaskFactory = dataMapTaskFactory;
	}

	public void setDataMapTask(DataMapTask dataMapTask) {
		this.dataMapTask = dataMapTask;
	}

	public void setDataMapListener(DataMapListener dataMapListener) {
		this.dataMapListener = dataMapListener;
	}

	public void setMessageTaskFactory(StringTask.StringTaskFactory messageTaskFactory) {
		this.messageTaskFactory = messageTaskFactory;
	}

	public void setMessageTask(StringTask messageTask) {
		this.messageTask = messageTask;
	}

	public void setMessageListener(PathListener messageListener) {
		this.messageListener = messageListener;
	}

	public void connect() {
		// connect to the Google API client
		client.b();
	}

	public void disconnect() {
		// Listeners are removed before the client disconnects, so no callbacks arrive on a closed
		// client.
		Wearable.DataApi.removeListener(client, this);
		Wearable.MessageApi.removeListener(client, this);
		client.c();
	}

	/*
	 * Send data to all connected nodes (shouldn't be more than one node.. i.e. phone(mobile) <---> watch(wear) )
	 */
	public void broadcast(final String path, final byte[] data) {
		// Node lookup and sending run in doInBackground, off the caller's thread.
		new SendTask().execute(path, data);
	}

	private void sendMessage(final String nodeId, final String path, final byte[] data) {
		Wearable.MessageApi.sendMessage(client, nodeId, path, data)
				.a(new k<MessageApi.SendMessageResult>() {
					@Override
					public void a(MessageApi.SendMessageResult result) {
						result.getStatus().c();
					}
				});
	}

	private class SendTask extends AsyncTask<Object, Void, Object> {
		protected Void sendAll(Object ... args) {
			Collection<String> nodes = connectedNodeIds();
			// One message per connected node id; with no connected nodes nothing is sent.
			for (String node : nodes) {
				sendMessage(node, (String)args[0], (byte[])args[1]);
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendAll(params);
		}
	}

	private Collection<String> connectedNodeIds() {
		// The set holds each node id only once.
		HashSet<String> set = new HashSet<String>();
		NodeApi.GetConnectedNodesResult nodes =
				Wearable.NodeApi.getConnectedNodes(client).a();
		for (Node node : nodes.getNodes()) {
			set.add(node.getId());
		}
		return set;
	}

	@Override
	public void a(Bundle bundle) {
		// Added on every connection, and matched by the removals in disconnect.
		Wearable.DataApi.addListener(client, this);
		Wearable.MessageApi.addListener(client, this);
	}

	@Override
	public void a(com.google.android.gms.common.b_2 connectionResult) {

	}

	@Override
	public void a(int cause) {

	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Iterator<DataEvent> events = g.a(dataEvents).iterator();
		while (events.hasNext()) {
			DataEvent event = events.next();
			// Only changed items are routed. The factory path creates a fresh task per event
			// because an AsyncTask instance can execute only once.
			if (event.getType() == DataEvent.TYPE_CHANGED) {
				boolean handled = false;
				DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
				if (dataMapTaskFactory != null) {
					dataMapTaskFactory.create().execute(dataMap);
					handled = true;
				}
				if (!handled && dataMapListener != null) {
					dataMapListener.handleDataMap(dataMap);
					handled = true;
				}
				if (!handled && dataMapTask != null) {
					dataMapTask.execute(dataMap);
				}
			} else if (event.getType() == DataEvent.TYPE_DELETED) {
				// ignored
			}
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Exceptions from any message handler are caught and dropped.
		try {
			boolean handled = false;
			if (messageTaskFactory != null) {
				messageTaskFactory.create().execute(messageEvent.getPath());
				handled = true;
			}
			if (!handled && messageListener != null) {
				messageListener.handlePath(messageEvent.getPath());
				handled = true;
			}
			if (!handled && messageTask != null) {
				messageTask.execute(messageEvent.getPath());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Callers subclass these to receive incoming data maps or message paths, and set them through
	 * the setters above.
	 */
	public static abstract class DataMapTask extends AsyncTask<DataMap, Void, DataMap> {
		public static abstract class DataMapTaskFactory {
			public abstract DataMapTask create();
		}
	}

	public static abstract class DataMapListener {
		public abstract void handleDataMap(DataMap dataMap);
	}

	public static abstract class StringTask extends AsyncTask<String, Void, String> {
		public static abstract class StringTaskFactory {
			public abstract StringTask create();
		}
	}

	public static abstract class PathListener {
		public abstract void handlePath(String path);
	}
}
