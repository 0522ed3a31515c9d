/*
 * Stand-in for the support library's activity base (packed name android.support.v4.b.ag): the
 * platform Activity already has every member that h overrides or calls.
 */
package android.support.v4.b;

import android.app.Activity;

public abstract class ag extends Activity {
}
