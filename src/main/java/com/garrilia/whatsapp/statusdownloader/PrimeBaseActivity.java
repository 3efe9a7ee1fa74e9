/*
 * Base activity giving subclasses a short toast helper that catches and prints any exception, so a
 * failed toast never crashes the screen.
 */
package com.garrilia.whatsapp.statusdownloader;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class PrimeBaseActivity extends AppCompatActivity {

    protected void showToast(String errorMessage) {
        try {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
