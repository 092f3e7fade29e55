/*
 * Lays out children left to right and wraps to a new row when their summed widths exceed the
 * available width. onMeasure computes each child's rectangle and stores it in childRects keyed by
 * the child view. onLayout only applies those stored rectangles, so it relies on a measure pass
 * having run first.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.mellenia.jindianname.AppUtils;

import java.util.Hashtable;

public class AutoWrapLinearlayout extends LinearLayout {

	int curLeft;
	int curTop;
	int curRight;
	int curBottom;

	// 记录子view位子的对象
	Hashtable childRects;

	public AutoWrapLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		childRects = new Hashtable();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int specWidth = MeasureSpec.getSize(widthMeasureSpec);

		View child;
		int tempw = 0;
		int preHeight = 0;
		int rowHeight = 0;
		int lastRow = 0;
		final int childCount = getChildCount();
		curLeft = 0;
		curRight = 0;
		curTop = AppUtils.dpToPx(getContext(), 1.0f);
		curBottom = 0;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			// 测量每一个孩子
			child.measure(0, 0);
			int cwidth = child.getMeasuredWidth();
			int cheight = child.getMeasuredHeight();
			tempw += cwidth;
			ChildRect cr = new ChildRect();
			// The left edge is the left padding plus the widths of earlier children in this row,
			// each followed by 1px.
			curLeft = getChildLeft(i - lastRow, i);
			curRight = curLeft + child.getMeasuredWidth();
			// 当前行放不下时换行
			if (tempw > specWidth) {
				// A wrapped child starts at 0 rather than the left padding, and tempw restarts at
				// its width.
				curLeft = 0;
				curRight = curLeft + child.getMeasuredWidth();
				// The new row's top uses the tallest child of the row above.
				curTop = preHeight + rowHeight + AppUtils.dpToPx(getContext(), 1.0f);
				lastRow = i;
				tempw = cwidth;
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, cheight);
			curBottom = curTop + child.getMeasuredHeight();
			preHeight = curTop;
			cr.left = curLeft;
			cr.top = curTop;
			cr.right = curRight;
			cr.bottom = curBottom;
			childRects.put(child, cr);
		}

		// The height is the bottom of the last child placed, or 0 with no children.
		setMeasuredDimension(specWidth, curBottom);

	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new LinearLayout.LayoutParams(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			ChildRect cr = (ChildRect) childRects.get(child);
			if (cr != null) {
				child.layout(cr.left, cr.top, cr.right, cr.bottom);
			} else {
				Log.i("MyLayout", "error");
			}
		}
	}

	// 递归累加同一行中前 i 个子view的宽度，得到第 n 个子view的左边位置
	public int getChildLeft(int i, int n) {
		// Example: padding 8, row widths 40 and 50 give getChildLeft(2, 2) = 8 + 40 + 1 + 50 + 1 =
		// 100.
		if (i > 0) {
			return getChildLeft(i - 1, n-1) + getChildAt(n-1).getMeasuredWidth() + 1;
		} else {
			return getPaddingLeft();
		}
	}

	// 记录子view的四个位置的类
	private class ChildRect {
		int left;
		int top;
		int right;
		int bottom;
	}

}
