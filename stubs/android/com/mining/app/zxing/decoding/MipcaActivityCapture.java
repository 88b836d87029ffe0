/*
 * Stand-in for the QR-code scanner screen (com.mining.app.zxing, a camera + zxing capture activity not served by
 * any registry here). The lock screen starts it with no extras and reads no result. This plain screen says
 * that no camera scan runs here; back closes it.
 */
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MipcaActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets no result, unlike the real scanner, which returns the decoded text.
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫一扫\n(no camera scanner on this machine)");
        setContentView(text);
    }
}
