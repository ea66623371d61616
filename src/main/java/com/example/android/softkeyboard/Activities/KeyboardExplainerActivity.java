package com.example.android.softkeyboard.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.android.softkeyboard.R;

/**
 * Explains how to type Malayalam with the keyboard, with a field to try it in.
 */
public class KeyboardExplainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_explainer);
        // Done only closes this screen. Nothing is saved.
        findViewById(R.id.btn_explainer_done).setOnClickListener(v -> finish());
    }
}
