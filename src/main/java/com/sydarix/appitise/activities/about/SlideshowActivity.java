/*
 * Cycles an about page's slides by cross-fading two stacked image views on a timer. A handler
 * posts advanceTask after each slide's display time; showNextSlide loads the next bitmap and
 * starts the fade, and onAnimationEnd swaps the views and schedules the next advance unless
 * paused. onStart and onResume start the timer, and onPause and onStop cancel it.
 */
package com.sydarix.appitise.activities.about;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.AboutPageSlide;
import com.elgin.appitise.R;

import java.util.List;

public class SlideshowActivity extends BrandedBaseActivity implements
		Animation.AnimationListener {
	private AboutPage page;
	private List slides;
	private Handler handler = new Handler();
	private Runnable advanceTask;
	private int slideIndex;
	private ImageView topImage;
	private ImageView bottomImage;
	private boolean paused;
	private AboutPageSlide currentSlide;
	private AboutPageSlide nextSlide;

	/**
	 * Removing first keeps a single pending advance, since onStart and onResume both call this;
	 * 2.5 seconds per slide gives a 2500 ms delay.
	 */
	private void scheduleAdvance() {
		paused = false;
		handler.removeCallbacks(advanceTask);
		handler.postDelayed(advanceTask, (long) (page.getSecondsPerSlide()*1000.0));
	}

	/**
	 * Setting paused also stops onAnimationEnd from rescheduling if a fade ends after the pause.
	 */
	private void cancelAdvance() {
		paused = true;
		handler.removeCallbacks(advanceTask);
	}

	protected final void showNextSlide() {
		final ImageView currentView;
		final ImageView nextView;
		float startAlpha = 1.0f;
		float endAlpha = 0.0f;
		if (topImage.getVisibility() == View.VISIBLE) {
			currentView = topImage;
			nextView = bottomImage;
		} else {
			nextView = topImage;
			// the fade always runs on the top image
			currentView = topImage;
			startAlpha = 0.0f;
			endAlpha = 1.0f;
		}

		// Wraps to the first slide: with three slides, index 2 advances to 0.
		slideIndex++;
		if (slideIndex >= slides.size()) {
			slideIndex = 0;
		}
		// The slide leaving the screen; its bitmap is recycled once the fade ends.
		currentSlide = nextSlide;
		nextSlide = (AboutPageSlide) slides.get(slideIndex);
		nextView.setImageBitmap(nextSlide.getBitmap(AppManager.getInstance().getScreenSize().x,AppManager.getInstance().getScreenSize().y));
		// Seconds become milliseconds, e.g. 0.5 gives 500.
		final long dur = (long) (page.getSlideTransition()*1000.0);

		final Animation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setAnimationListener(this);
		anim.setRepeatCount(0);
		anim.setDuration(dur);
		currentView.startAnimation(anim);

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		{
			// The view showing the new slide comes to the front and becomes topImage; the other
			// view is emptied for the next slide.
			bottomImage.getParent().bringChildToFront(bottomImage);
			ImageView swap = bottomImage;
			bottomImage = topImage;
			topImage = swap;
			bottomImage.setImageDrawable(null);
			// With a single slide the outgoing slide is the one now shown, so it is kept.
			if (currentSlide != null && currentSlide != nextSlide) {
				currentSlide.recycleBitmap();
			}
			if (paused == false) {
				scheduleAdvance();
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResource(R.layout.slideshow);
		Bundle bundle = getIntent().getExtras();
		page = (AboutPage) bundle.get("page");
		// views
		topImage = (ImageView) findViewById(R.id.slideshow_top);
		bottomImage = (ImageView) findViewById(R.id.slideshow_bottom);
		slideIndex = 0;
		slides = page.getSlides();
		currentSlide = null;
		// get(0) requires at least one slide.
		nextSlide = (AboutPageSlide) slides.get(slideIndex);
		topImage.setImageBitmap(nextSlide.getBitmap(AppManager.getInstance().getScreenSize().x,AppManager.getInstance().getScreenSize().y));
		advanceTask =new Runnable() {
			
			@Override
			public void run() {
				showNextSlide();
				
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelAdvance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scheduleAdvance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		scheduleAdvance();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelAdvance();
	}
}
