/*
 * Shows a modal, non-cancelable loading dialog as an AlertDialog built around an inflated layout.
 * The layout holds a progress indicator, tinted with the accent color on Lollipop and newer, above
 * the loading message. Callers create it with newInstance and must dismiss it themselves.
 */
package com.branoza.BranoZaOneAndroid.view.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.utils.CompatibilityUtils;

public class LoadingDialogFragment extends AppCompatDialogFragment {
    /**
     * Create a new instance of the loading dialog fragment.
     *
     * @return a new loading dialog fragment
     */
    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog; only code that dismisses the
        // fragment can.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View contentView = View.inflate(getActivity(), R.layout.progress_dialog, null);

        // The indeterminate drawable is only tinted from API 21 up; older versions keep its
        // default color.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            ProgressBar progressBar = contentView.findViewById(R.id.progress_dialog_progress);
            int color = CompatibilityUtils.getColor(getActivity(), R.color.colorAccent);
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        TextView textView = contentView.findViewById(R.id.progress_dialog_message);
        textView.setText(R.string.loading);
        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .create();
    }
}
