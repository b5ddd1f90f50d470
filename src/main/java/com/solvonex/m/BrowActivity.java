/*
 * On creation, reads the launching intent's data string, discards it, and sets no content view.
 */
package com.solvonex.m;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BrowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getDataString();
    }

}
