/*
 * Draws an image with a count badge in its upper-right area. The badge is a white-ringed red
 * circle with the number in white. setValue stores the count and triggers a redraw, and onDraw
 * paints the badge over the image only when the count is positive.
 */
package com.ixvelix.prayer.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvelix.prayer.GlobalApplication;
import com.ixvelix.prayer.helper.Lo;

public class ShapeImageView extends ImageView {

    private final Lo logger = new Lo(this);

    private Path path;

    private String text = "";
    /**
     * Until setValue is called, the badge shows 5.
     */
    private int value = 5;
    private float density;
    private Paint paint, paint_text;
    private Context context;

    public ShapeImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Zero or a negative value hides the badge on the next redraw, because onDraw skips all badge
     * drawing when value is not positive.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Density is read on every draw so that all badge sizes below scale from dp to pixels.
        density = GlobalApplication.context.getResources().getDisplayMetrics().density;

        if (value > 0) {
            // For example, at density 2.0 the radius is (int) 17.0 = 17 px and the outline is
            // (int) 2.9 = 2 px, so the outer circle has radius 19 px.
            int radius = (int) (8.5f * density);
            int outline = (int) (1.45f * density);

            int bitmap_width = radius + outline;
            // The badge centre sits at 85% of the width and 20% of the height. On a 100×100 px
            // view that is (85, 20).
            int cx = (int) (getWidth() * 0.85);
            int cy = (int) (getHeight() * 0.20);

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(bitmap_width * 2, bitmap_width * 2, conf);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffffffff);
            // The white circle is drawn first and the smaller red one on top, which leaves a white
            // ring of width outline around the red disc.
            canvas.drawCircle(cx, cy, bitmap_width, paint);

            paint.setColor(0xffe61720);
            canvas.drawCircle(cx, cy, radius, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffffff);
            paint.setTextSize(11 * density);
            paint.setSubpixelText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawBitmap(bitmap, cx, cy, paint);

            // Counts above 9 show as "9+" so the text fits inside the circle. Because text is
            // centre-aligned, cx is the text's horizontal middle. The y value is the text
            // baseline, so it is pushed 4 dp below cy to bring the digits roughly to the vertical
            // centre.
            canvas.drawText(
                    (value > 9) ? "9+" : String.valueOf(value),
                    cx,
                    cy + 4 * density,
                    paint
            );
        }
    }
}
