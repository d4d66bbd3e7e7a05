/*
 * Reads the event from the intent, titles the toolbar with its location name, and passes the event
 * and the plain "location" extra to the event menu fragment. TypefaceSpan is a nested span that
 * applies a font loaded from assets to the text it covers.
 */
package com.branoza.BranoZaOneAndroid.activity.RootPager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventMenuDetailsFragment;
import com.branoza.BranoZaOneAndroid.model.EventItem;

/**
 * Event menu of a membership, opened from the events list with the event and its location in the
 * intent extras.
 */
public class MainDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must supply this extra, because the toolbar title is read from it on the next
        // line.
        EventItem event = getIntent().getParcelableExtra("com.branoza.BranoZaOneAndroid.activity.EventMenuDetailsActivity.EVENT");
        setUpToolBar(event.locationName);
        if (savedInstanceState == null) {
            replaceFragment(EventMenuDetailsFragment.newInstance(event, getIntent().getStringExtra("location")));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sets the text's typeface to a font from the app's assets.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        public TypefaceSpan(Context context, String fontAsset) {
            // The font is loaded once here, and the same Typeface is applied both when text is
            // measured and when it is drawn, so measured widths match the drawn glyphs.
            mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontAsset);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }
}
