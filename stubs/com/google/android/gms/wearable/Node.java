// Stand-in for Play services' Node.
package com.google.android.gms.wearable;

/**
 * Has no display name or nearby flag, unlike Play services' Node.
 */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
