/*
 * Watches its own height and treats a drop or rise of more than 100 dp at unchanged width as the
 * soft keyboard showing or hiding, calling whichever listener is set. Either listener may be
 * absent, and each setter replaces the one before it.
 */
package app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Empty full-screen overlay that reports the soft keyboard opening and closing. Added over a
 * screen that resizes for the keyboard, it shrinks when the keyboard shows and grows back when it
 * hides; it takes no touches.
 */
public class KeyboardAwareLayout extends FrameLayout {

	public interface OnKeyboardShownListener {
		void onKeyboardShown();
	}

	public interface OnKeyboardHiddenListener {
		void onKeyboardHidden();
	}

	/** Height change that counts as the keyboard, in dp. */
	private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

	private OnKeyboardShownListener shownListener;
	private OnKeyboardHiddenListener hiddenListener;

	public KeyboardAwareLayout(Context context) {
		super(context);
	}

	public KeyboardAwareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnShownKeyboard(OnKeyboardShownListener listener) {
		shownListener = listener;
	}

	public void setOnHiddenKeyboard(OnKeyboardHiddenListener listener) {
		hiddenListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) and width changes such as a rotation are not keyboard moves.
		if (oldh == 0 || w != oldw) {
			return;
		}
		// Example: at density 3.0 the threshold is 300 px, so a height change from 1800 to 1100 px
		// counts as the keyboard showing; smaller changes are ignored.
		int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// A change equal to or below the threshold fires neither listener.
		if (oldh - h > threshold) {
			if (shownListener != null) {
				shownListener.onKeyboardShown();
			}
		} else if (h - oldh > threshold) {
			if (hiddenListener != null) {
				hiddenListener.onKeyboardHidden();
			}
		}
	}
}
