/*
 * Dialog fragment that starts a microphone recording to an .m4a file as soon as its dialog is
 * built, and gives the listener one result string. startRecording sets recorder and audioPath
 * together. stopRecording stops, releases and clears the recorder. cancelRecording deletes a kept
 * file before reporting "cancel". setContent must be called before the dialog is shown, since the
 * output folder is resolved from that context.
 */
package com.elvivio.zjt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elvivio.zjt.R;
import com.elvivio.zjt.utils.L;
import com.qs.aliface.utils.FilePathUtil;

import java.io.File;

/**
 * Records audio while shown. Confirm hands the recorded file's path to the listener; cancel,
 * back or a failed start hands "cancel".
 */
public class RecordAudioDialog extends DialogFragment {
    /**
     * Used only to find the external files folder for the recording.
     */
    private Context context;
    private setOnDismissListener listener;
    private MediaRecorder recorder;
    private String audioPath;

    public interface setOnDismissListener {
        void OnDismissListener(String audioPath);
    }

    public void setOnDismissListener(setOnDismissListener listener) {
        this.listener = listener;
    }

    public void setContent(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recording starts before the message is chosen, so audioPath already tells success: null
        // means the start failed.
        startRecording();
        return new AlertDialog.Builder(requireContext())
                .setMessage(audioPath == null ? "录音失败" : "正在录音…")
                .setPositiveButton(R.string.rc_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gives "cancel" instead of the path when the recorder never started or
                        // when stop threw because nothing was captured.
                        finish(stopRecording() ? audioPath : "cancel");
                    }
                })
                .setNegativeButton(R.string.rc_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelRecording();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside the dialog also discards the recording and reports "cancel".
        cancelRecording();
    }

    private void startRecording() {
        File dir = new File(FilePathUtil.getExternalFilesDir(context, "/elvivio_audio"));
        dir.mkdirs();
        // The file is named by the current time in milliseconds.
        String path = new File(dir, System.currentTimeMillis() + ".m4a").getPath();
        recorder = new MediaRecorder();
        // MediaRecorder needs source, format, encoder and output file set in this order before
        // prepare and start; any failure releases it and leaves audioPath null.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            audioPath = path;
        } catch (Exception e) {
            L.e("RecordAudioDialog", "start failed " + e);
            recorder.release();
            recorder = null;
            audioPath = null;
        }
    }

    /** True when a recording was stopped and kept. */
    private boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        boolean kept = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded
            kept = false;
        }
        // Release runs whether or not stop threw, and clearing recorder makes a later stop return
        // false at once.
        recorder.release();
        recorder = null;
        return kept;
    }

    private void cancelRecording() {
        if (stopRecording()) {
            // Only a recording that stopped cleanly is deleted here.
            new File(audioPath).delete();
        }
        finish("cancel");
    }

    private void finish(String result) {
        if (listener != null) {
            listener.OnDismissListener(result);
        }
    }
}
