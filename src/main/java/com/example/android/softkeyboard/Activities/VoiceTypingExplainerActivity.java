/*
 * Shows the microphone button only while RECORD_AUDIO is not granted, and checks again after each
 * permission result. askPermission does nothing when the permission is already held, so neither
 * the button nor the start extra asks for a granted permission.
 */
package com.example.android.softkeyboard.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.android.softkeyboard.R;

/**
 * Explains voice typing. Started with "ask_permission" it asks for the microphone at once; its
 * button asks for it too while it is not granted.
 */
public class VoiceTypingExplainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_typing_explainer);
        findViewById(R.id.btn_allow_microphone).setOnClickListener(v -> askPermission());
        // Runs before any request, so the button starts in the right state, for example hidden
        // when the screen reopens after a grant.
        updateButton();
        if (getIntent().getBooleanExtra("ask_permission", false)) askPermission();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermission() {
        if (!hasPermission()) {
            // Request code 1 is not checked in the result callback. Any result refreshes the
            // button.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    private void updateButton() {
        findViewById(R.id.btn_allow_microphone).setVisibility(hasPermission() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        updateButton();
    }
}
