package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture-lock pattern pad. The finger joins dots; a dot skipped over on a straight line
 * between two chosen dots is chosen too. When the finger lifts, the chosen dots are reported in
 * order through {@link OnPatternListener#onPatternDetected(List)}.
 */
public class ShapeLocker extends View {

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> cells);
	}

	/** One dot of the pad; row and column run 0..2. */
	public static class Cell {
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					CELLS[r][c] = new Cell(r, c);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final boolean[][] chosen = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress;
	private float touchX = -1;
	private float touchY = -1;
	private int idleColor = Color.WHITE;
	private int correctColor = Color.parseColor("#33B5E5");
	private int wrongColor = Color.RED;

	public ShapeLocker(Context context) {
		this(context, null);
	}

	public ShapeLocker(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/** Colours for a light background: grey dots, blue pattern. */
	public void loadLightTheme() {
		idleColor = Color.parseColor("#BBBBBB");
		correctColor = Color.parseColor("#1E90FF");
		wrongColor = Color.parseColor("#E53935");
		invalidate();
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				chosen[r][c] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (280 * getResources().getDisplayMetrics().density);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		// The pad stays square.
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
	}

	/** The dot whose hit circle (a third of a cell wide) holds the point, or null. */
	private Cell hitCell(float x, float y) {
		float hit = cellSize() / 3;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (Math.abs(x - centerX(c)) <= hit && Math.abs(y - centerY(r)) <= hit) {
					return Cell.CELLS[r][c];
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// A dot lying exactly halfway on the line from the last dot is taken first.
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.row - last.row;
			int dc = cell.column - last.column;
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
				Cell middle = Cell.CELLS[last.row + dr / 2][last.column + dc / 2];
				if (!chosen[middle.row][middle.column]) {
					addOne(middle);
				}
			}
		}
		addOne(cell);
	}

	private void addOne(Cell cell) {
		chosen[cell.row][cell.column] = true;
		pattern.add(cell);
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			inProgress = true;
			tryAdd(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Points between two move events are sampled so a fast swipe still crosses each dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				tryAdd(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			tryAdd(x, y);
			break;
		case MotionEvent.ACTION_UP:
			inProgress = false;
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			break;
		default:
			break;
		}
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	private void tryAdd(float x, float y) {
		Cell cell = hitCell(x, y);
		if (cell != null && !chosen[cell.row][cell.column]) {
			if (pattern.isEmpty() && listener != null) {
				listener.onPatternStart();
			}
			addCell(cell);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellSize();
		int activeColor = displayMode == DisplayMode.Wrong ? wrongColor : correctColor;
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(cell / 40);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				boolean on = chosen[r][c];
				dotPaint.setStyle(Paint.Style.STROKE);
				dotPaint.setColor(on ? activeColor : idleColor);
				canvas.drawCircle(centerX(c), centerY(r), cell / 3, dotPaint);
				dotPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(c), centerY(r), on ? cell / 9 : cell / 14, dotPaint);
			}
		}
		if (pattern.isEmpty()) {
			return;
		}
		path.reset();
		for (int i = 0; i < pattern.size(); i++) {
			Cell p = pattern.get(i);
			if (i == 0) {
				path.moveTo(centerX(p.column), centerY(p.row));
			} else {
				path.lineTo(centerX(p.column), centerY(p.row));
			}
		}
		if (inProgress) {
			path.lineTo(touchX, touchY);
		}
		linePaint.setColor(activeColor);
		linePaint.setAlpha(160);
		linePaint.setStrokeWidth(cell / 12);
		canvas.drawPath(path, linePaint);
	}
}
