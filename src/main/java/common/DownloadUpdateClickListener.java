/*
 * On click, runs the update download on a background thread and stores the finished file's path in
 * the shared reference. It then opens the package installer on the main thread. Both buttons stay
 * disabled for the whole download, so a second click cannot start another.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialogs.PromptDialog;
import app.util.AppUtils;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import core.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The update dialog's download button: AppUtils.downloadUpdate runs off the main thread (it shows
 * the progress bar and checks the MD5), then the installer opens for the file. On failure the
 * buttons come back so the user can retry or close.
 */
public final class DownloadUpdateClickListener implements View.OnClickListener {
    /**
     * Shared with whoever built the listener, so the path of the last downloaded file is visible
     * outside this class.
     */
    public final AtomicReference<String> currentApkPath;
    public final Activity activity;
    public final UpdateDialogHolder holder;
    public final PromptDialog dialog;
    public final Button btnUpdate;
    public final Button btnLater;
    public final String downloadPath;
    public final String md5;
    public final LinearProgressIndicator progressIndicator;

    public DownloadUpdateClickListener(AtomicReference<String> currentApkPath, Activity activity, UpdateDialogHolder holder, PromptDialog dialog,
                                       Button btnUpdate, Button btnLater, String downloadPath, String md5, LinearProgressIndicator progressIndicator) {
        this.currentApkPath = currentApkPath;
        this.activity = activity;
        this.holder = holder;
        this.dialog = dialog;
        this.btnUpdate = btnUpdate;
        this.btnLater = btnLater;
        this.downloadPath = downloadPath;
        this.md5 = md5;
        this.progressIndicator = progressIndicator;
    }

    @Override
    public final void onClick(View v) {
        btnUpdate.setEnabled(false);
        btnLater.setEnabled(false);
        new Thread(() -> {
            try {
                File apk = AppUtils.downloadUpdate(activity, downloadPath, md5, progressIndicator);
                // Set before posting, so install, which runs later on the main thread, reads this
                // file's path.
                currentApkPath.set(apk.getAbsolutePath());
                activity.runOnUiThread(this::install);
            } catch (IOException | RuntimeException e) {
                // Logged with its stack trace first. The UI work is posted because this code runs
                // on the worker thread.
                AppLog.error("Update", "Update download failed", e);
                activity.runOnUiThread(() -> {
                    btnUpdate.setEnabled(true);
                    btnLater.setEnabled(true);
                    // getMessage can be null, which shows as "Download failed: null".
                    Toast.makeText(activity, "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }, "UpdateDownload").start();
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Shares the file as a content URI through the FileProvider whose authority is the package
        // name plus ".fileprovider". That provider must be declared and must cover the file's
        // directory, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(currentApkPath.get())),
                "application/vnd.android.package-archive");
        // NEW_TASK permits the start from this context, and the read grant lets the installer open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        dialog.dismiss();
        activity.startActivity(intent);
    }
}
