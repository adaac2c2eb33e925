/*
 * One-button tip dialog. onCreate sets a title-less layout, wires the sure button to run the
 * optional listener and then dismiss, and keeps the title view. setTitle writes to that kept view.
 * Because the views exist only after onCreate has run, setTitle must be called after the dialog
 * has been shown.
 */
package android.ear.ble.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

public class BleTipDialog extends Dialog {

    public interface BleTipDialogListener
    {
        void sure();
    }

    private  Context m_context=null;
    private  BleTipDialogListener  m_bleTipDialogListener=null;
    private Button m_sureButton=null;
    private TextView m_titleTextView=null;

    public BleTipDialog(Context context) {
        super(context);
        m_context = context;
    }

    public BleTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        m_context = context;
    }

    public BleTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        m_context = context;
    }

    public BleTipDialog(Context context, int themeResId, int buttonId)
    {
        super(context, themeResId);
        m_context = context;
    }

    public void setBleTipDialogListener(BleTipDialogListener bleTipDialogListener){
        m_bleTipDialogListener = bleTipDialogListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ble_tip_dialog);

        m_sureButton = (Button)findViewById(R.id.sure_button);
        m_sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional. The dialog closes either way, after the callback
                // returns.
                if(m_bleTipDialogListener != null){
                    m_bleTipDialogListener.sure();
                }
                dismiss();
            }
        });

        m_titleTextView =(TextView)findViewById(R.id.title_textview);
    }

    /**
     * With a String argument, this overload is picked over Dialog's CharSequence setTitle. It
     * writes to the layout's own title view, since the window title bar is removed.
     */
    public void setTitle(String title)
    {
        m_titleTextView.setText(title);
    }
}
