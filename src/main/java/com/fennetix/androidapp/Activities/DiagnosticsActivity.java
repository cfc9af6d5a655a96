/*
 * A diagnostics screen with a domain field, buttons to generate, copy and clear a log, and a
 * scrolling output area. The three buttons get DiagnosticsClickListeners with codes 0, 1 and 2,
 * which work on the public fields here. The executor is created in onCreate and shut down in
 * onDestroy.
 */
package com.fennetix.androidapp.Activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennetix.androidapp.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.listeners.DiagnosticsClickListener;

import base.BaseActivity;

import core.AppPreferences;

public class DiagnosticsActivity extends BaseActivity {
    public Button clearLogButton;
    public TextView outputText;
    public ScrollView scrollView;
    public ExecutorService executor;
    public EditText domainInput;
    public Button generateLogButton;
    public Button copyButton;
    /**
     * Starts as an empty string, not null.
     */
    public String logOutput = "";

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_diagnostics);
        this.domainInput = (EditText) findViewById(R.id.domainET);
        this.generateLogButton = (Button) findViewById(R.id.genLogBTN);
        this.copyButton = (Button) findViewById(R.id.copyBTN);
        this.clearLogButton = (Button) findViewById(R.id.clearLogBTN);
        this.outputText = (TextView) findViewById(R.id.outTXT);
        this.scrollView = (ScrollView) findViewById(R.id.activity_diagnostics);
        // The executor has one thread, so tasks given to it run one at a time in the order they
        // are submitted.
        this.executor = Executors.newSingleThreadExecutor();
        // A non-empty saved "ac" preference fills in the domain field; an empty one leaves the
        // field as the layout set it.
        String string = AppPreferences.get(this).getString("ac", "");
        if (!string.isEmpty()) {
            this.domainInput.setText(string);
        }
        this.generateLogButton.setOnClickListener(new DiagnosticsClickListener(this, 0));
        this.copyButton.setOnClickListener(new DiagnosticsClickListener(this, 1));
        this.clearLogButton.setOnClickListener(new DiagnosticsClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            // shutdownNow interrupts a running task and drops queued ones, so no queued work runs
            // after the screen is destroyed.
            executorService.shutdownNow();
        }
    }
}
