/*
 * Tints the given image button while a finger is down on it and clears the tint on release or
 * cancel.
 */
package it.torino.ciclopi.ui;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ImageButtonTouchListener implements View.OnTouchListener {

	private ImageButton currentButton = null;

	public ImageButtonTouchListener(ImageButton button) {
		this.currentButton = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: { // push
			currentButton.setColorFilter(0xFF80A0FF, PorterDuff.Mode.MULTIPLY);
			break;
		}

		case MotionEvent.ACTION_UP: // pop
		case MotionEvent.ACTION_CANCEL: {
			currentButton.setColorFilter(null);
			break;
		}
		}

		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}

}
