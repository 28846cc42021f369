/*
 * Draws one row marker for a route detail list on a transparent canvas: a hollow ring for a start,
 * end or transfer point, or a full-height vertical line with a transport icon at its centre for a
 * travel leg. A caller sets LineType, ColorFrom and ColorTo, and onDraw reads them each time the
 * view is drawn. Every size is taken from the canvas width, so the marker scales with the view.
 * Setting the fields does not by itself request a redraw.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.draralor.kikaku.jorudanstyle.R;

public class NorikaeDetailMarkerView extends ImageView {

    /**
     * Each constructor sets willNotDraw to false so that onDraw runs, and clears the background so
     * rows below show through.
     */
    public NorikaeDetailMarkerView(Context context, AttributeSet attr) {
        super(context, attr);
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public NorikaeDetailMarkerView(Context context, AttributeSet attr, int zero) {
        super(context, attr, zero);
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public NorikaeDetailMarkerView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Selects which shape onDraw paints; None and any unlisted value paint nothing.
     */
    public enum DrawLineType {
        None,
        Start,
        Line_Rail,
        Line_Bus,
        Line_walk,
        Line_Ferry,
        Line_car,
        Line_taxi,
        Line_bicycle,
        End,
        Norikae,
    }

    /**
     * ColorFrom colours the part above the centre and each leg line, while ColorTo colours the
     * start ring and the part below a transfer.
     */
    public DrawLineType LineType = DrawLineType.None;
    public int ColorFrom = Color.BLUE;
    public int ColorTo = Color.RED;


    @Override
    protected void onDraw(Canvas canvas) {
        // Clears any earlier pixels so a reused view never keeps the previous shape.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int hei = canvas.getHeight();
        int wid = canvas.getWidth();

        // For a 64 px wide view the stroke is 8, the outer circle radius is 16 and the white inner
        // radius is 8, which leaves an 8 px coloured ring.
        int strokwidth = wid / 8;
        Paint p = new Paint();

        switch (LineType) {
            //始点
            case Start:
                // A new Paint fills by default, so this is a solid disc; the white disc drawn last
                // punches the hole and hides the end of the line inside it, which is why it must
                // come after the line.
                p.setColor(ColorTo);
                canvas.drawCircle(wid / 2, hei / 2, wid / 4, p);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, hei / 2, wid / 2, hei, p);
                p.setColor(Color.WHITE);
                canvas.drawCircle(wid / 2, hei / 2, wid / 4 - strokwidth, p);
                break;
            //終点
            case End:
                // This is the mirror of Start: the line runs from the top edge down to the centre
                // in ColorFrom.
                p.setColor(ColorFrom);
                canvas.drawCircle(wid / 2, hei / 2, wid / 4, p);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei / 2, p);
                p.setColor(Color.WHITE);
                canvas.drawCircle(wid / 2, hei / 2, wid / 4 - strokwidth, p);
                break;
            //乗り換え
            case Norikae:
                // The upper half keeps the previous leg's colour and the ring and lower half take
                // the next leg's colour, so the colour changes at the transfer.
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei / 2, p);
                p.setColor(ColorTo);
                canvas.drawCircle(wid / 2, hei / 2, wid / 4, p);
                canvas.drawLine(wid / 2, hei / 2, wid / 2, hei, p);
                p.setColor(Color.WHITE);
                canvas.drawCircle(wid / 2, hei / 2, wid / 4 - strokwidth, p);
                break;
            case Line_Bus:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                // The line spans the whole height so that the rows above and below join into one
                // track.
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_bus);
                // The icon is stretched into a square of side wid/2 centred on the row, so wid 64
                // and hei 100 give Rect(16, 34, 48, 66).
                canvas.drawBitmap(wB, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case Line_Rail:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_rail);
                canvas.drawBitmap(wB1, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case Line_walk:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_walk);
                canvas.drawBitmap(wB2, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case Line_car:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB3 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_car);
                canvas.drawBitmap(wB3, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case Line_Ferry:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB4 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_ferry);

                canvas.drawBitmap(wB4, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case Line_taxi:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB5 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_taxi);

                canvas.drawBitmap(wB5, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case Line_bicycle:
                p.setColor(ColorFrom);
                p.setStrokeWidth(strokwidth);
                canvas.drawLine(wid / 2, 0, wid / 2, hei, p);
                Bitmap wB6 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_cycle);

                canvas.drawBitmap(wB6, null, new Rect(wid / 4, hei / 2 - wid / 4, wid * 3 / 4, hei / 2 + wid / 4), null);
                break;
            case None:
            default:
                break;
        }
    }
}
