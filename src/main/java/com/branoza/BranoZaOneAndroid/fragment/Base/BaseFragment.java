package com.branoza.BranoZaOneAndroid.fragment.Base;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.view.dialog.LoadingDialogFragment;

/**
 * Base of the app's fragments: short messages, the modal loading dialog and common alerts.
 */
public abstract class BaseFragment extends Fragment {

    private LoadingDialogFragment loadingDialog;

    protected void toastMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // Shows one loading dialog at a time; a second call while it is up does nothing.
    protected void showLoadingDialog() {
        if (loadingDialog != null || !isAdded()) {
            return;
        }
        loadingDialog = LoadingDialogFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
    }

    // Removing the dialog fragment closes its dialog, also when its adding has not run yet.
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && isAdded()) {
            getChildFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
        }
        loadingDialog = null;
    }

    protected void showNoNetworkDialog() {
        if (getContext() == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.no_internet_connection)
                .setPositiveButton("OK", null)
                .show();
    }

    protected void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .show();
    }
}
