/*
 * Declares an empty activity that adds nothing to Activity.
 */
package com.pelbebex.orange.timbre;

import android.app.Activity;

public class Test extends Activity {
}
