// Stand-in for the support library's notification compat (shrunk name): c is the builder, handing
// on to the framework's Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.content.Context;

public class y {
    public static class c {
        private final Notification.Builder builder;

        public c(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public c a(int smallIcon) { builder.setSmallIcon(smallIcon); return this; }

        public c a(CharSequence title) { builder.setContentTitle(title); return this; }

        public c b(CharSequence text) { builder.setContentText(text); return this; }

        public c a(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        public c c(int color) { builder.setColor(color); return this; }

        public Notification a() { return builder.build(); }
    }
}
