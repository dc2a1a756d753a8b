// Stand-in for Play services' NodeApi: the connected nodes are the other connected clients.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getLocalNode, which Play services' NodeApi offers.
 */
public class NodeApi {
    public interface GetConnectedNodesResult {
        Status getStatus();

        List<Node> getNodes();
    }

    public g<GetConnectedNodesResult> getConnectedNodes(f client) {
        final List<Node> nodes = new ArrayList<Node>();
        for (f other : f.connected) {
            if (other != client) nodes.add(new Node(other.nodeId));
        }
        return new g<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            public Status getStatus() {
                return new Status(true);
            }

            public List<Node> getNodes() {
                return nodes;
            }
        });
    }
}
