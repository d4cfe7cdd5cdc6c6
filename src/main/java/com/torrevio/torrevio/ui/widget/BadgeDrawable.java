/*
 * A Drawable that paints a red circle holding a white, bold, centred count in the top-right corner
 * of its bounds. setCount formats the text, decides whether anything shows and asks to be redrawn.
 * draw sizes the circle from the current bounds on every pass. Alpha reaches both paints, while a
 * colour filter reaches only the circle.
 */
package com.torrevio.torrevio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A red circle with a count in the top-right corner of its bounds; nothing is drawn for zero.
 */
public class BadgeDrawable extends android.graphics.drawable.Drawable {

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private String mCount = "";
    private boolean mWillDraw;

    public BadgeDrawable(Context context) {
        mBadgePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The text is 11 sp, converted to pixels with the screen's scaled density so that it
        // follows the user's font-size setting.
        mTextPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCount(int count) {
        // Counts above 99 all show as "99+", so the text is at most three characters.
        mCount = count > 99 ? "99+" : Integer.toString(count);
        // Zero and negative counts hide the badge entirely.
        mWillDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side, so the circle spans half of it. For 48×40
        // bounds the radius is 10 and the centre sits 10 px in from the right and 10 px down from
        // the top.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextBounds);
        // The glyphs are measured to raise the baseline by half their height, which centres the
        // text vertically on cy; the paint's CENTER alignment already centres it horizontally.
        canvas.drawText(mCount, cx, cy + mTextBounds.height() / 2f, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBadgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
