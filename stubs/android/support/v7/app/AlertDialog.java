/*
 * Stand-in for the support library's AlertDialog under its real name: the same dialog as "c",
 * whose builder keeps its own type through the chained calls.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends c {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends c.a {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder b(CharSequence message) {
            super.b(message);
            return this;
        }

        @Override
        public Builder a(DialogInterface.OnClickListener listener) {
            super.a(listener);
            return this;
        }

        @Override
        public Builder b(DialogInterface.OnClickListener listener) {
            super.b(listener);
            return this;
        }
    }
}
