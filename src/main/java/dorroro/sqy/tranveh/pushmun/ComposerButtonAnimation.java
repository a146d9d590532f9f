package dorroro.sqy.tranveh.pushmun;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Slides a composer button out from the row's photo (IN) or back under it (OUT), fading as it goes. */
public class ComposerButtonAnimation extends InOutAnimation {

	public ComposerButtonAnimation(Direction direction, long duration, View view) {
		super(direction, duration, view);
	}

	@Override
	protected void addInAnimation(View view) {
		addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, 0, 0, 0, 0));
		addAnimation(new AlphaAnimation(0, 1));
	}

	@Override
	protected void addOutAnimation(View view) {
		addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, 0, 0, 0, 0));
		addAnimation(new AlphaAnimation(1, 0));
	}
}
