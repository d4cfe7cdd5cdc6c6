/*
 * Clips a Volley network image to a rounded rectangle before the parent draws it. onDraw rebuilds
 * the clip path from the current size on every draw, so a resize needs no extra handling.
 */
package com.torrevio.torrevio.model.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn with rounded corners, or as a circle once setCircular(true).
 */
public class RoundedCornerNetworkImageView extends NetworkImageView {

    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();
    private boolean mCircular;

    public RoundedCornerNetworkImageView(Context context) {
        super(context);
    }

    public RoundedCornerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        // When circular, the radius is half the shorter side, which makes a square view a circle;
        // a 100x60 view gets 30. Otherwise the corners are 8dp, which is 16 pixels at density 2.
        float radius = mCircular ? Math.min(getWidth(), getHeight()) / 2f
                : 8 * getResources().getDisplayMetrics().density;
        mClip.reset();
        mClip.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
