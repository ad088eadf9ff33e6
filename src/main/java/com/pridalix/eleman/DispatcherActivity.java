/*
 * Shows the dispatcher layout, then finishes itself and starts MainActivity, so it only passes
 * control on and does not stay open.
 */
package com.pridalix.eleman;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DispatcherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatcher);

        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }
}
