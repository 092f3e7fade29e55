// Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework): a plain vertical wheel written from
// BornTimeDialog's calls; not the real library.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows offset items above and below the selected one. A drag or fling settles on the nearest item;
 * its index goes to the listener when the finger lifts. setSelectedIndex does not call the listener.
 */
public class WheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private OnItemSelectListener listener;
    private int offset = 1;
    private int selectedIndex;
    private int itemHeight;
    private int normalColor = Color.GRAY;
    private int focusColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    // scroll position in px; item i is centred when pos == i * itemHeight
    private float pos;
    private float lastY;
    private long lastMoveTime;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16f);
    }

    public void setItems(List<?> list) {
        items.clear();
        for (Object item : list) {
            items.add(String.valueOf(item));
        }
        setSelectedIndex(selectedIndex);
        requestLayout();
    }

    public void setItems(Object[] array) {
        setItems(Arrays.asList(array));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        scroller.forceFinished(true);
        pos = selectedIndex * itemHeight;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /** Text size in sp; the row height follows it. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        itemHeight = Math.max(1, Math.round(paint.getTextSize() * 2));
        pos = selectedIndex * itemHeight;
        requestLayout();
    }

    /** Number of items shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        requestLayout();
    }

    public void setTextColor(int normal, int focus) {
        normalColor = normal;
        focusColor = focus;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, paint.measureText(item));
        }
        int w = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int h = itemHeight * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = itemHeight / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, cy - half, getWidth(), cy - half, paint);
        canvas.drawLine(0, cy + half, getWidth(), cy + half, paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int centre = Math.round(pos / itemHeight);
        for (int i = Math.max(0, centre - offset - 1); i <= Math.min(items.size() - 1, centre + offset + 1); i++) {
            float y = cy + i * itemHeight - pos;
            paint.setColor(i == centre ? focusColor : normalColor);
            canvas.drawText(items.get(i), cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pos = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pos = Math.max(0, Math.min(pos + lastY - event.getY(), (items.size() - 1) * itemHeight));
                lastY = event.getY();
                lastMoveTime = event.getEventTime();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                // a fling (release within 100 ms of moving) runs on for a fifth of a second at the
                // release speed
                float velocity = tracker.getYVelocity();
                if (event.getActionMasked() != MotionEvent.ACTION_UP || event.getEventTime() - lastMoveTime > 100
                        || Float.isNaN(velocity)) {
                    velocity = 0;
                }
                tracker.recycle();
                tracker = null;
                settle(Math.round((pos - velocity * 0.2f) / itemHeight));
                break;
        }
        return true;
    }

    private void settle(int index) {
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        int from = Math.round(pos);
        scroller.startScroll(0, from, 0, selectedIndex * itemHeight - from, 300);
        postInvalidateOnAnimation();
        if (listener != null) {
            listener.onSelected(selectedIndex);
        }
    }
}
