/*
 * Shows the terms layout with a back button that finishes this screen, returning to whichever
 * screen opened it.
 */
package com.brasanor.linked.app;

import android.os.Bundle;
import android.view.View;

public class TermsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
