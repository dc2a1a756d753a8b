// Stand-in for Play services' freezing helper (shrunk name): a(Iterable) gives a frozen copy.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class g {
    public static <T> List<T> a(Iterable<T> items) {
        List<T> copy = new ArrayList<T>();
        for (T item : items) {
            // Copies items unfrozen, unlike the library.
            copy.add(item);
        }
        return copy;
    }
}
