/*
 * Touch events add to one Path, and onDraw paints it with a single shared Paint. A signed flag is
 * set by drawing and reset by clear, and it answers isEmpty. getBitmap renders the same path onto
 * a fresh bitmap, so the saved image matches the screen.
 */
package com.prinevel.claimsapp.Forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the user signs on with a finger. The strokes are kept as one Path.
 */
public class SignatureView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean signed = false;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint.setColor(Color.rgb(20, 20, 40));
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		// The width is three density-independent pixels, for example 6 pixels on a screen of
		// density 2.
		this.paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			// Each touch starts a new subpath, so separate strokes are not joined. Returning true
			// keeps the following move and up events coming to this view.
			this.path.moveTo(event.getX(), event.getY());
			return true;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Points the system batched since the last event are added first, so a fast stroke
			// keeps its curve instead of becoming one straight segment. An up with no movement
			// still adds a point, which marks the pad signed.
			for (int index = 0; index < event.getHistorySize(); index++)
				this.path.lineTo(event.getHistoricalX(index), event.getHistoricalY(index));
			this.path.lineTo(event.getX(), event.getY());
			this.signed = true;
			this.invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(this.path, this.paint);
	}

	/**
	 * Removes every stroke.
	 */
	public void clear() {
		this.path.reset();
		this.signed = false;
		this.invalidate();
	}

	public boolean isEmpty() {
		return !this.signed;
	}

	/**
	 * The strokes on a white background, at the view's size.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A new ARGB_8888 bitmap starts transparent and JPEG keeps no alpha, so this white fill
		// sets the saved background.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(this.path, this.paint);
		return bitmap;
	}
}
