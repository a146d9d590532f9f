/*
 * Keeps a button's visibility in step with the InOutAnimation it runs.
 */
package dorroro.sqy.tranveh.pushmun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

/** A button that an InOutAnimation shows (IN) or hides (OUT). */
public class InOutImageButton extends ImageButton {

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		// Visibility is set as soon as the animation starts. The button therefore stays shown
		// after an IN and hidden after an OUT once the animation ends. Animations of any other
		// kind leave visibility alone.
		if (animation instanceof InOutAnimation)
			setVisibility(((InOutAnimation) animation).getDirection() == InOutAnimation.Direction.IN ? View.VISIBLE
					: View.INVISIBLE);
	}
}
