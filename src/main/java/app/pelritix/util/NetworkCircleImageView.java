/*
 * Draws a network-loaded image clipped to the largest circle that fits centred inside the padding.
 */
package app.pelritix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.mopub.volley.toolbox.NetworkImageView;

/**
 * Volley's NetworkImageView drawing its image clipped to a circle; inflated from XML.
 */
public class NetworkCircleImageView extends NetworkImageView {

    private final Path circlePath = new Path();

    public NetworkCircleImageView(Context context) {
        super(context);
    }

    public NetworkCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes exclude padding. Example: a 100x80 view with 10 padding on every side gives 80x60,
        // so the circle has radius 30 and is centred at (50, 40).
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Reset so each frame draws a single circle instead of adding to the last one.
        circlePath.reset();
        circlePath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
