package com.branoza.BranoZaOneAndroid.fragment.Root;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;

/**
 * Base of the screens shown in an activity's fragment container: inflates the subclass layout,
 * puts a logo in the toolbar and pushes further screens onto the back stack.
 */
public abstract class RootFragment extends BaseFragment {

    protected abstract int getFragmentViewResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentViewResId(), container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Called with the state saved by onSaveInstanceState when the screen is rebuilt.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void setTitleImage(int resId) {
        setTitleImage(resId, 40);
    }

    protected void setTitleImageSmall(int resId) {
        setTitleImage(resId, 28);
    }

    /**
     * Shows the image as the toolbar logo, scaled to the given height in dp, in place of the title.
     */
    private void setTitleImage(int resId, int heightDp) {
        Toolbar toolbar = requireActivity().findViewById(R.id.activity_fragment_toolbar);
        if (toolbar == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        int height = CommonUtils.dpToPx(requireActivity(), heightDp);
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        toolbar.setTitle("");
        toolbar.setLogo(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true)));
    }

    /**
     * Replaces this screen's container with the given fragment; Back returns to this screen.
     */
    protected void pushFragment(Fragment fragment) {
        getParentFragmentManager().beginTransaction()
                .replace(getId(), fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commit();
    }

    protected void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
