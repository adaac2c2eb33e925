/*
 * Two-button confirm dialog. onCreate sets a title-less layout and wires the sure and cancel
 * buttons. Each button calls the matching method on the optional listener and then dismisses the
 * dialog. The listener is read only at click time, so it can be set before or after the dialog is
 * shown.
 */
package android.ear.ble.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelbebex.ble.blue.R;

public class BleTryDialog extends Dialog {

    private Context m_context=null;

    private Button  m_sureButton=null;
    private Button  m_cancelButton=null;
    private  BleTryDialogListener m_bleTryDialogListener=null;

    public BleTryDialog(Context context){
        super(context);
        m_context = context;
    }

    public BleTryDialog(Context context, int themeResId) {
        super(context, themeResId);
        m_context = context;
    }

    public BleTryDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        m_context = context;
    }

    public BleTryDialog(Context context, int themeResId, int buttonId)
    {
        super(context, themeResId);
        m_context = context;
    }

    public void setBleTryDialogListener(BleTryDialogListener bleTryDialogListener)
    {
        m_bleTryDialogListener = bleTryDialogListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ble_try_dialog);

        m_sureButton = (Button)findViewById(R.id.sure);
        m_cancelButton = (Button)findViewById(R.id.cancel);

        m_sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener just closes the dialog; sure runs before dismiss.
                if(m_bleTryDialogListener != null)
                    m_bleTryDialogListener.sure();
                dismiss();
            }
        });

        m_cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // This reports only the cancel button. A back press cancels through Dialog's own
                 // cancel path and never reaches the listener's cancel.
                 if(m_bleTryDialogListener != null)
                     m_bleTryDialogListener.cancel();
                 dismiss();
            }
        });

    }

    /**
     * Both methods are called just before the dialog dismisses itself.
     */
    public interface BleTryDialogListener
    {
        void sure();
        void cancel();
    }

}
