/*
 * Frame layout that, after the normal measure pass, measures its child with id image again so that
 * the child's width is a whole multiple of the width of its background drawable and its height
 * equals the drawable's intrinsic height.
 */
package com.vellanex.Ucare.Report;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellanex.Ucare.R;

public class ReportBackground extends FrameLayout {

    public ReportBackground(Context context) {
        super(context);
    }

    public ReportBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final ImageView image = (ImageView) this.findViewById(R.id.image);
        if (image != null) {
            final Drawable drawable = image.getBackground();
            final int drawableWidth = drawable.getIntrinsicWidth();
            final int drawableHeight = drawable.getIntrinsicHeight();
            // Example: an available width of 1000 with a drawable 64 wide gives 1000 / 64 = 15
            // tiles, so the child is measured at 960.
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // round the width down to a whole number of background tiles
            parentWidth = (parentWidth / drawableWidth) * drawableWidth;

            // Only the child is measured again; the frame's own size stays as super.onMeasure()
            // set it, and the parent's measure modes are kept.
            image.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.getMode(widthMeasureSpec)),
                    MeasureSpec.makeMeasureSpec(drawableHeight, MeasureSpec.getMode(heightMeasureSpec)));
        }
    }
}
