/*
 * Extends Gallery so that a fling moves exactly one item and each touch release reports the
 * selected position through two listener interfaces. onFling and onTouchEvent post one of two
 * runnables with a 500 ms delay. The runnables read the current selection through the gallery
 * self-reference and call dispatchCompleteFling or dispatchClickItem. The moved flag is cleared on
 * ACTION_DOWN and set during ACTION_MOVE, and on release it decides which of the two the delayed
 * callback reports. Both listeners are optional, and a dispatch does nothing while its listener is
 * null.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;


public class MyGallery extends Gallery {

	public static interface OnCompleteFlingListener {
		public void onCompleteFling(int index);
	}

	public static interface OnClickItemListener {
		public void onClickItem(int index);
	}

	private Context context;
	public MyGallery gallery;
	private boolean flingEnabled = true;
	/**
	 * Set once a drag exceeds 10 px; it picks the fling-complete callback over the click callback
	 * on release.
	 */
	private boolean moved = false;

	private OnCompleteFlingListener onCompleteFlingListener;
	private OnClickItemListener onClickItemListener;


	/**=======================================================
	 * [1] Life Cycle
	 =========================================================*/
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gallery = this;
		init();
	}

	private boolean snapEnabled=true;
	/**
	 * A value of 0 means no move has been recorded yet, so a touch exactly at x = 0 counts as
	 * unset.
	 */
	private int firstX=0;
	private int lastX=0;

	public void init(){
		setSoundEffectsEnabled(false);
		setHapticFeedbackEnabled(false);
		setSpacing(0);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Reports a completed fling for the selection at run time; nothing is reported while
	 * flingEnabled is false.
	 */
	Runnable itemSelectedRunnable = new Runnable() {
		@Override
		public void run() {
			if(flingEnabled && gallery != null) {
				gallery.dispatchCompleteFling(gallery.getSelectedItemPosition());
			}
		}
	};

	Runnable flingCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			if(gallery != null) {
				gallery.dispatchClickItem(gallery.getSelectedItemPosition());
			}
		}
	};

	public void dispatchClickItem(int index) {
		if(onClickItemListener != null) {
			onClickItemListener.onClickItem(index);
		}
	}

	public void dispatchCompleteFling(int index) {
		if(onCompleteFlingListener != null) {
			onCompleteFlingListener.onCompleteFling(index);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(flingEnabled){
			int keyCode;
			// A rightward drag maps to the left D-pad key, which steps to the previous item.
			// Velocity is ignored, so each fling moves one item.
			if (e2.getX() > e1.getX()) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			if(keyCode != 0) {
				onKeyDown(keyCode, null);
				postDelayed(itemSelectedRunnable, 500);
			}
			// super.onFling is never called here, so the Gallery's own momentum scroll does not
			// run.
			return true;
		}else return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int xDiff;
		int action = ev.getAction();
		switch (action){
		case MotionEvent.ACTION_DOWN:
			moved= false;
			firstX=0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The difference uses the lastX from the previous event. For example, moves at x 100,
			// 95, 88 and 80 give differences 0, 5 and 12, and the move at 80 sets moved.
			if (lastX != 0 && firstX != 0) {
				xDiff = firstX - lastX;
				if (Math.abs(xDiff) > 10) {
					moved = true;
				}
			}
			lastX = (int) ev.getX();
			if (firstX == 0) {
				firstX = lastX;
			}
			if (!flingEnabled) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The listener is called right away with the current selection, and again later if the
			// delayed runnable is the fling one.
			dispatchCompleteFling(super.getSelectedItemPosition());
			// Each release queues a new callback, so a second quick gesture adds another delayed
			// call and does not replace the first.
			postDelayed(moved ? itemSelectedRunnable : flingCompleteRunnable, 500);
			firstX=0;
			lastX=0;
			if(!flingEnabled) {
				return super.onTouchEvent(ev);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnClickItemgListener(OnClickItemListener listener) {
		onClickItemListener = listener;
	}

	public void setOnCompleteFlingListener(OnCompleteFlingListener listener) {
		onCompleteFlingListener = listener;
	}

}
