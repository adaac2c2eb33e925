/*
 * Title-less progress dialog that shows the connect_dialog layout and makes its loading indicator
 * visible as soon as it is created. It has no buttons or listener, so callers dismiss it.
 */
package android.ear.ble.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelbebex.ble.blue.R;

public class ConnectDialog extends Dialog {

    public ConnectDialog(Context context) {
        super(context);
    }

    public ConnectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConnectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connect_dialog);
        startAnim();
    }

    /**
     * Called from onCreate after setContentView, because findViewById needs the layout in place.
     */
    void startAnim(){
        findViewById(R.id.avloadingIndicatorView).setVisibility(View.VISIBLE);
    }
}
