/*
 * An image view clipped to a rounded rectangle whose corner radius is half its shorter side. A
 * square view becomes a circle, and a 200x100 view becomes a pill shape with 50-pixel round ends.
 */
package com.branoza.BranoZaOneAndroid.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a circle (a rectangle with fully rounded corners).
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is rebuilt on every draw so it follows the current size instead of piling up
        // shapes from earlier sizes.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The clip is applied before the image is drawn, so nothing outside the rounded shape gets
        // painted.
        super.onDraw(canvas);
    }
}
