package dorroro.sqy.tranveh.pushmun;

import android.view.View;
import android.view.animation.AnimationSet;

/** An animation that brings a view in or takes it out, as its direction says. */
public abstract class InOutAnimation extends AnimationSet {

	public enum Direction {
		IN, OUT
	}

	private Direction direction;

	public InOutAnimation(Direction direction, long duration, View view) {
		super(true);
		this.direction = direction;
		if (direction == Direction.IN)
			addInAnimation(view);
		else
			addOutAnimation(view);
		setDuration(duration);
	}

	public Direction getDirection() {
		return direction;
	}

	protected abstract void addInAnimation(View view);

	protected abstract void addOutAnimation(View view);
}
