package dorroro.sqy.tranveh.myview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

/** A popup that gives its button back the background it had when the popup is dismissed. */
public class MyPopupWindow extends PopupWindow {
	private ImageButton button;
	private Drawable background;

	public MyPopupWindow(View contentView, int width, int height, ImageButton button) {
		super(contentView, width, height);
		this.button = button;
		background = button.getBackground();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		button.setBackground(background);
	}
}
