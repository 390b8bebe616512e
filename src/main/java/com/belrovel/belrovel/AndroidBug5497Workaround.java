package com.belrovel.belrovel;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full-screen activities, adjustResize does not shrink the content when the soft keyboard
 * opens. This resizes the activity's content view to the visible height whenever the layout
 * changes, so the WebView's input fields stay above the keyboard.
 */
public class AndroidBug5497Workaround {

	private final View content;
	private final ViewGroup.LayoutParams params;
	private int usableHeightBefore;

	public static void assistActivity(Activity activity) {
		// The instance is not kept here; the listener registered in the constructor holds it for
		// as long as the view tree lives.
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		params = content.getLayoutParams();
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				resizeIfNeeded();
			}
		});
	}

	private void resizeIfNeeded() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int usableHeight = visible.bottom - visible.top;
		// Layout passes come often; acting only when the visible height changed stops the
		// requestLayout below from setting off endless passes.
		if (usableHeight != usableHeightBefore) {
			int fullHeight = content.getRootView().getHeight();
			// E.g. a 1920 px root with 1000 px visible hides 920 px, more than 480, so the height
			// becomes 1000.
			int hidden = fullHeight - usableHeight;
			// More than a quarter of the screen hidden means the keyboard is showing.
			params.height = hidden > fullHeight / 4 ? fullHeight - hidden : ViewGroup.LayoutParams.MATCH_PARENT;
			content.requestLayout();
			usableHeightBefore = usableHeight;
		}
	}
}
