/*
 * Abstract base that, on platforms older than Honeycomb, installs itself as the layout inflater's
 * factory during onCreate, so that onCreateView asks the subclass's createView first and falls
 * back to the superclass. It also rejects request codes above 16 bits for
 * startIntentSenderForResult, unless requestFromFragment is set or the code is -1.
 */
package android.support.v4.b;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
abstract class h extends ag {

    /**
     * While true, startIntentSenderForResult skips the 16-bit check, so it must be set before that
     * call to let a wider code through.
     */
    boolean requestFromFragment;

    static void checkRequestCode(int requestCode) {
        // Any bit above the low 16 fails: 0xFFFF (65535) passes, 0x10000 (65536) throws, and every
        // negative code throws because its high bits are set.
        if ((requestCode&0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is only set if none exists yet, and before super.onCreate, so views inflated
        // during creation already pass through onCreateView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(this);
        }

        super.onCreate(savedInstanceState);
    }

    abstract View createView(View view, String name, Context context, AttributeSet attrs);
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = createView(null, name, context, attrs);
        if (v == null) {
            v = super.onCreateView(name, context, attrs);
        }
        return v;
    }
    
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        // -1 is exempt from the check, as are requests flagged as coming from a fragment.
        if (!requestFromFragment && requestCode != -1) {
            checkRequestCode(requestCode);
        }
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
                flagsValues, extraFlags);
    }

}
