// Stand-in for the support library's permission check (shrunk name), handing on to the framework.
package android.support.v4.a;

import android.content.Context;
import android.os.Process;

public class a {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
