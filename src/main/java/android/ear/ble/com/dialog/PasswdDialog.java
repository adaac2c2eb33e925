/*
 * Minimal title-less dialog that only sets the passwd_dialog layout in onCreate. It wires no views
 * or listeners, so anything on that layout gets no behavior from this class.
 */
package android.ear.ble.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.pelbebex.ble.blue.R;

public class PasswdDialog extends Dialog {

    public PasswdDialog(Context context) {
        super(context);
    }

    public PasswdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PasswdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passwd_dialog);
    }
}
