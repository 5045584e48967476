package com.toraysoft.widget.locuspsw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for the toraysoft pattern-lock view: a 3x3 grid of cells (numbered 0 to 8,
 * row by row) that the user links by drawing. A touch starts a pattern (onLocusStart); lifting
 * the finger ends it: fewer than MIN_CELLS cells report onLocusError(ERROR_TOO_SHORT), otherwise
 * onLocusComplete gets the cell numbers in drawing order, e.g. "0124". The pattern stays drawn
 * until reset or the next touch. A disabled view ignores touches.
 */
public class LocusPassword extends View {
	public static final int MIN_CELLS = 4;
	public static final int ERROR_TOO_SHORT = 5001;

	public interface OnLocusCompleteListener {
		void onLocusComplete(String raw);

		void onLocusError(int code);

		void onLocusStart();
	}

	final List<Integer> cells = new ArrayList<Integer>();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float touchX, touchY;
	boolean drawing;
	OnLocusCompleteListener listener;

	public LocusPassword(Context context) {
		this(context, null);
	}

	public LocusPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnLocusCompleteListener(OnLocusCompleteListener listener) {
		this.listener = listener;
	}

	/** Clears the drawn pattern. */
	public void reset() {
		cells.clear();
		drawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int preferred = (int) (280 * getResources().getDisplayMetrics().density);
		int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	float centerX(int cell) {
		return (cell % 3 + 0.5f) * cellSize();
	}

	float centerY(int cell) {
		return (cell / 3 + 0.5f) * cellSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cells.clear();
			drawing = true;
			if (listener != null) {
				listener.onLocusStart();
			}
			addCellAtTouch();
			break;
		case MotionEvent.ACTION_MOVE:
			addCellAtTouch();
			break;
		case MotionEvent.ACTION_UP:
			addCellAtTouch();
			drawing = false;
			if (listener != null) {
				if (cells.size() < MIN_CELLS) {
					listener.onLocusError(ERROR_TOO_SHORT);
				} else {
					StringBuilder raw = new StringBuilder();
					for (int cell : cells) {
						raw.append(cell);
					}
					listener.onLocusComplete(raw.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		invalidate();
		return true;
	}

	private void addCellAtTouch() {
		float radius = cellSize() * 0.3f;
		for (int cell = 0; cell < 9; cell++) {
			if (!cells.contains(cell) && Math.hypot(touchX - centerX(cell), touchY - centerY(cell)) <= radius) {
				cells.add(cell);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cellSize() * 0.3f;
		for (int cell = 0; cell < 9; cell++) {
			paint.setStyle(cells.contains(cell) ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(cells.contains(cell) ? Color.rgb(0x2b, 0xa2, 0x45) : Color.GRAY);
			canvas.drawCircle(centerX(cell), centerY(cell), radius, paint);
		}
		paint.setColor(Color.rgb(0x2b, 0xa2, 0x45));
		for (int i = 1; i < cells.size(); i++) {
			canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)), centerX(cells.get(i)), centerY(cells.get(i)), paint);
		}
		if (drawing && !cells.isEmpty()) {
			int last = cells.get(cells.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
	}
}
