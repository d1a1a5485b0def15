package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for a ProGuard-renamed support-library activity base class, which no registry serves
 * under this name. Here it is a plain subclass of Activity; the screen's action bar comes from the
 * framework theme.
 */
public class b extends Activity {
}
