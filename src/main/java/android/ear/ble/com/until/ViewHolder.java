/*
 * Holds the views of one list row and switches which of them show, and which progress bar moves,
 * according to the side mode in Untils.WRITE_MODEL. Every field starts null and must be assigned
 * by the code that builds the row before setModel or setProgress is called, or those calls throw
 * NullPointerException.
 */
package android.ear.ble.com.until;

import android.ear.ble.com.view.ProgressView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
    public RelativeLayout m_relativeLayout = null;
    public Button m_upButton = null;
    public Button m_downButton = null;
    public ProgressView m_leftProgressView = null;
    public ProgressView m_rightProgressView = null;
    public TextView m_leftTextView = null;
    public TextView m_rightTextView = null;

    public ViewHolder() {

    }

    /**
     * LEFT and RIGHT both hide the two text views and the left bar, leaving the right bar as the
     * only one shown; BOTH shows them all. The right bar's visibility is never changed here, and a
     * null model changes nothing.
     */
    public void setModel(Untils.WRITE_MODEL model) {
        if (model == Untils.WRITE_MODEL.LEFT) {
            m_leftTextView.setVisibility(View.INVISIBLE);
            m_rightTextView.setVisibility(View.INVISIBLE);
            m_leftProgressView.setVisibility(View.INVISIBLE);
        } else if (model == Untils.WRITE_MODEL.BOTH) {
            m_leftTextView.setVisibility(View.VISIBLE);
            m_rightTextView.setVisibility(View.VISIBLE);
            m_leftProgressView.setVisibility(View.VISIBLE);
        } else if (model == Untils.WRITE_MODEL.RIGHT) {
            m_leftTextView.setVisibility(View.INVISIBLE);
            m_rightTextView.setVisibility(View.INVISIBLE);
            m_leftProgressView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * In the single-side modes the right bar is the one on screen, so LEFT and RIGHT both drive
     * it; BOTH moves the two bars to the same value.
     */
    public void setProgress(float value, Untils.WRITE_MODEL model) {
        if (model == Untils.WRITE_MODEL.LEFT) {
            m_rightProgressView.setProgress(value);
        } else if (model == Untils.WRITE_MODEL.BOTH) {
            m_leftProgressView.setProgress(value);
            m_rightProgressView.setProgress(value);
        } else if (model == Untils.WRITE_MODEL.RIGHT) {
            m_rightProgressView.setProgress(value);
        }
    }


    /**
     * Matches the two-argument form except in BOTH mode, where isFirst true sets the left bar and
     * false the right, so two calls can give the sides different values.
     */
    public void setProgress(float value, Untils.WRITE_MODEL model, boolean isFirst) {
        if (model == Untils.WRITE_MODEL.LEFT) {
            m_rightProgressView.setProgress(value);
        } else if (model == Untils.WRITE_MODEL.BOTH) {
            if (isFirst)
                m_leftProgressView.setProgress(value);
            else
                m_rightProgressView.setProgress(value);
        } else if (model == Untils.WRITE_MODEL.RIGHT) {
            m_rightProgressView.setProgress(value);
        }
    }
}
