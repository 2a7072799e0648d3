/*
 * Gives each activity one progress dialog, made on first show and reused after that; showLoading
 * and hideLoading are other names for show and dismiss. ApiManager dismisses the dialog when a
 * reply or a failure comes back.
 */
package hk.com.lanberel.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import hk.com.lanberel.res.R;

/**
 * An activity with one progress dialog, shown while a request is out.
 */
public class ExtendedActivity extends Activity {
    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        // The dialog cannot be cancelled by the user, so it stays up until dismissProgressDialog
        // runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Called before any show, or when already hidden, this does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }
}
