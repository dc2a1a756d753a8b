// Stand-in for the support library's activity base (shrunk name): a framework Activity whose
// fragment manager finds framework fragments by id.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;

public class i extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager();
    }

    public class FragmentManager {
        public Fragment a(int id) {
            // Unlike the library, this searches framework fragments.
            return getFragmentManager().findFragmentById(id);
        }
    }
}
