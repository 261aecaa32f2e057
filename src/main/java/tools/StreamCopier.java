/*
 * Copies an InputStream into an OutputStream on a background thread in 1 KB chunks while a
 * cancellable progress dialog is shown. When the copy finishes, it closes both streams and calls
 * the callback only if no IOException occurred. The constructor builds a spinner dialog that
 * onPreExecute shows. recreateDialog swaps in a horizontal dialog bound to a new Context while the
 * task still runs. Cancelling either dialog cancels the task, after which onCancelled closes the
 * streams instead of onPostExecute. The task takes ownership of both streams.
 */
package tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import interfaces.ICommandDoneCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tortevan.es.core.R;

/**
 * This class copy input stream to output.
 */
public class StreamCopier extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private InputStream input;
    private OutputStream output;
    private ProgressDialog downloadProgressDialog;
    private ICommandDoneCallback callBack;
    /**
     * Volatile because the dialog listener and onCancelled write it on the UI thread;
     * recreateDialog reads it to avoid showing a dialog for a cancelled copy.
     */
    private volatile boolean running = true;

    /**
     * Stores the new context, so later dialogs use it; the new dialog is determinate with range
     * 0..100 and is shown at once, replacing the reference without dismissing the old one.
     */
    public void recreateDialog(Context context){
        this.context = context;
        if (this.running) {
            downloadProgressDialog = new ProgressDialog(this.context);
            downloadProgressDialog.setMessage(this.context.getString(R.string.loading));
            downloadProgressDialog.setIndeterminate(false);
            downloadProgressDialog.setMax(100);
            downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgressDialog.setCancelable(true);
            downloadProgressDialog.setCanceledOnTouchOutside(false);
            downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // cancel(true) may interrupt the worker, and the loop in doInBackground also
                    // checks isCancelled after each read.
                    StreamCopier.this.cancel(true);
                    StreamCopier.this.running = false;
                }
            });
            downloadProgressDialog.show();
        }
    }
    /**
     * Dismisses only the dialog, leaving the copy running; a later recreateDialog can attach a new
     * one.
     */
    public void hideDialog(){
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
    }
    public StreamCopier(Context context, InputStream input, OutputStream output, ICommandDoneCallback cbk) {
        this.context = context;
        this.input = input;
        this.output = output;
        this.callBack = cbk;

        downloadProgressDialog = new ProgressDialog(this.context);
        downloadProgressDialog.setMessage(this.context.getString(R.string.loading));
        downloadProgressDialog.setIndeterminate(true);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadProgressDialog.setCancelable(true);
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                StreamCopier.this.cancel(true);
                StreamCopier.this.running = false;
            }
        });
    }
    @Override
    protected void onCancelled() {
        this.running = false;
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
        try {
            this.input.close();
            this.output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        byte[] b = new byte[1024];
        int cnt;
        try {
            // The read happens before the isCancelled check, so a chunk read after cancellation is
            // dropped rather than written.
            while ((cnt = this.input.read(b)) != -1 && !isCancelled()) {
                this.output.write(b, 0, cnt);
            }
            // Reached both at end of stream and when the loop stops on cancellation; in the latter
            // case AsyncTask routes to onCancelled.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.downloadProgressDialog != null){
            this.downloadProgressDialog.show();
            this.downloadProgressDialog.setProgress(0);
        }
    }
    @Override
    protected void onPostExecute(Boolean isComplete) {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
        try {
            this.input.close();
            this.output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A false result from an IOException closes the streams without notifying the callback.
        if (isComplete) {
            if (this.callBack != null) {
                this.callBack.onCommandDone();
            }
        }
    }

    public void setCallBack(ICommandDoneCallback cbk) {
        this.callBack = cbk;
    }
}
