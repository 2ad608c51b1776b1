/*
 * Plays its child animations one after another instead of together, feeding each frame only to the
 * current child and moving on when that child reports no more frames. It tracks its own start, end
 * and listener instead of relying on AnimationSet's. Its duration only sets the minimum time
 * before it may finish. reset rewinds to the first child so the series can be started again.
 */
package com.sydarix.appitise.models.about.map;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

public class SeriesAnimation extends AnimationSet
{
	private List animations = new ArrayList();
	private int index = 0;
	private Animation current;
	private long duration = 0;
	private boolean ended = false;
	private boolean started = false;
	private AnimationListener listener;

	public SeriesAnimation()
	{
		super(false);
		// This zero-length pause goes only to the parent set, never into the list that is played.
		Animation zero = new PauseAnimation();
		zero.setDuration(0);
		super.addAnimation(zero);
	}
	
	@Override
	public void addAnimation(Animation animation)
	{
		this.animations.add(animation);
		super.addAnimation(animation);
	}
	
	@Override
	public long getDuration()
	{
		return this.duration;
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation)
	{
		boolean more = false;
		// This local shadows the field and records whether the current child has begun.
		boolean started = false;
		
		// On the first frame, the series takes the frame time as its start.
		if (this.getStartTime() == AnimationSet.START_ON_FIRST_FRAME)
			this.setStartTime(currentTime);

		List animations = this.animations;
		int size = animations.size();
		int index = this.index;
		boolean done = false;

		outTransformation.clear();

		// Each child starts at the frame that picks it up, ignoring any start offset.
		if ((this.current == null) && (index < size)) {
			this.current = (Animation) animations.get(index);
			this.current.setStartOffset(0);
			this.current.setStartTime(currentTime);
		}

		if (this.current != null) {
			Animation a = this.current;
			started = a.hasStarted();
			more = a.getTransformation(currentTime, outTransformation);
		}

		// When a child finishes, the series moves on but still asks for another frame, unless
		// every child has run and more than the duration has passed since the start. With an empty
		// list, the first frame already moves past the end.
		if (!more) {
			this.current = null;
			index++;
			this.index = index;
			if (index >= size && currentTime - getStartTime() > getDuration()) {
				done = true;
				more = false;
			} else {
				more = true;
			}
		}

		if (started && !this.started)
		{
			if (this.listener != null)
				this.listener.onAnimationStart(this);
			this.started = true;
		}
		
		// The listener fires once, when done first turns true; reset clears ended for the next
		// run.
		if (done != this.ended)
		{
			if (this.listener != null)
				this.listener.onAnimationEnd(this);
			this.ended = done;
		}
		
		return more;
	}
	
	@Override
	public boolean hasEnded()
	{
		return this.ended;
	}
	
	@Override
	public boolean hasStarted()
	{
		return this.started;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		this.ended = false;
		this.started = false;
		
		this.index = 0;
		this.current = null;
	}
	
	@Override
	public void setAnimationListener(AnimationListener listener)
	{
		// Kept in a field so this class fires the listener itself, bypassing the parent set's
		// listener handling.
		this.listener = listener;	
	}
	
	@Override
	public void setDuration(long durationMillis)
	{
		// Stored here instead of passed to the parent, so the children keep their own durations.
		this.duration = durationMillis;
	}
}
