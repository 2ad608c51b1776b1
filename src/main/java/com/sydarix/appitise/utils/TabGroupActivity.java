package com.sydarix.appitise.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ViewAnimator;

import com.sydarix.appitise.CustomMenu;
import com.elgin.appitise.R;

import java.util.ArrayList;

/**
 * Extend this class to maintain a set of activities in a tab-like manner.  The
 * {@link TabGroupActivity} handles launching these activities, animating transitions
 * between them, and managing the 'back' behaviour of the 'back' button.
 */
public class TabGroupActivity extends ActivityGroup {

	/**
	 * Ids of the child activities in launch order; the last entry is the one on screen.
	 */
	protected ArrayList tabHistory;
	private ViewAnimator tabAnimator;
	private boolean backKeyPressed;  // Keep track of when the 'Back' Key is pressed.

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		tabAnimator = new ViewAnimator(getBaseContext());
		tabAnimator.setAnimateFirstView(false);
		setContentView(tabAnimator);

		if (tabHistory == null) {
			tabHistory = new ArrayList();
		}
	}

	// Show the Activity that is at the top of this Group's history stack.
	private void showTopActivity() {

		LocalActivityManager actMan = getLocalActivityManager();
		// Requires a non-empty history; an empty list throws IndexOutOfBoundsException here.
		int location = tabHistory.size() - 1;  // 0-indexing
		String targetActId = (String) tabHistory.get(location);

		Intent intent = actMan.getActivity(targetActId).getIntent();

		// Causes the Activity to be created / retrieved from history.
		getLocalActivityManager().startActivity(targetActId, intent);

		// Now we can get a handle to the Window.
		if (actMan.getActivity(targetActId).getWindow() != null) {
			showWindow(actMan.getActivity(targetActId).getWindow(), true, true);
		} else {
			showWindow(actMan.startActivity(targetActId, intent), false, true);
		}
	}

	// Add a Window to the tabAnimator.  If particular behaviour is desired
	// (eg. specific animations), then that logic should be added here.
	// If animate == true, then the Window is animated forward or backward
	// based on the value of animateBack (if animate == false, the 
	// animateBack value is irrelevant).
	private void showWindow(Window wind, boolean animate, boolean animateBack) {

		View root = wind.getDecorView();

		if (animate) {
			if (animateBack) {
				tabAnimator.setInAnimation(this, R.anim.view_transition_in_right);
				tabAnimator.setOutAnimation(this, R.anim.view_transition_out_right);
				// Going back uses the given window only when the animator no longer holds it (a
				// start without animation drops the earlier children); it goes in before the
				// current child. The current child is removed after stepping to the previous one,
				// so the animator's children stay in step with tabHistory.
				root = tabAnimator.getCurrentView();
				if (wind.getDecorView().getParent() != tabAnimator) {
					tabAnimator.addView(wind.getDecorView(), tabAnimator.getDisplayedChild());
				}
				tabAnimator.showPrevious();
				tabAnimator.removeView(root);						
			} else {
				tabAnimator.setInAnimation(this, R.anim.view_transition_in_left);
				tabAnimator.setOutAnimation(this, R.anim.view_transition_out_left);
				// A View can have only one parent. addView throws IllegalStateException if the
				// decor view is still attached elsewhere.
				if (root.getParent() != null) {
					((ViewGroup)root.getParent()).removeView(root);
				}
				tabAnimator.addView(root);                
				tabAnimator.showNext();
			}
		} else {
			// Without animation, the window replaces every child and becomes child 0.
			tabAnimator.removeAllViews();
			tabAnimator.addView(root);
			tabAnimator.setDisplayedChild(0);
		}
	}

	/**
	 * A wrapper around the 4 argument version of startTabActivity, never animates, 
	 * and always starts a new instance of the Activity. 
	 * 
	 * @param actId the unique ID for the {@link Activity} to start
	 * @param intent the Intent to pass around
	 */
	public final void startTab(String actId, Intent intent) {
		startTabActivity(actId, intent, true, false);
	}

	/**
	 * This method will start the {@link Activity} specified by the given Intent and add it
	 * to the history stack of this {@link TabGroupActivity}.
	 * 
	 * @param actId The unique ID for the {@link Activity}
	 * @param intent The Intent
	 * @param newInstance true to begin a new instance of the Activity or false to reuse an
	 *                    existing instance if possible
	 * @param showBackAnimation true to enable the animated sliding into the Activity
	 */
	public final void startTabActivity(String actId, Intent intent,
			boolean newInstance, boolean showBackAnimation) {

		intent.putExtra("dvgActionId", actId);
		Activity act = null;

		if (!newInstance) {
			act = getLocalActivityManager().getActivity(actId);
		}

		if (act != null) {

			// remove(Object) drops the existing entry before it is re-added, so the reused id
			// moves to the top without appearing twice.
			tabHistory.remove(actId);
			tabHistory.add(actId);

			Intent i = act.getIntent();
			// The new extras are merged into the activity's existing intent and overwrite any keys
			// they share.
			i.putExtras(intent);

			getLocalActivityManager().startActivity(actId, i);

			showWindow(act.getWindow(), showBackAnimation, false);				

		} else {

			// The time suffix gives each launch its own id, e.g. "detail" becomes "detail:12345",
			// so a new instance doesn't replace an older one in the manager.
			String newId = actId + ":" + System.currentTimeMillis();
			intent.putExtra("dvgActionId", newId);
			Window wind = getLocalActivityManager().startActivity(newId,
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			// The id enters the history only when a window was produced.
			if (wind != null) {
				tabHistory.add(newId);
				showWindow(wind, showBackAnimation, false);
			}
		}
	}

	/**
	 * Gets whether an {@link Activity} can be popped off when the back key is pressed.
	 * Activities in the history stack with this set to true will be destroyed and
	 * removed before the back key transition animation.
	 * 
	 * @return whether the back key can destroy the current Activity
	 */
	protected boolean canPopActivity(String activityId) {
		// By default, back destroys every activity it leaves.
		return true;
	}

	/**
	 * Removes all activities and clears the history.
	 */
	public final void clearTabs() {
		getLocalActivityManager().removeAllActivities();
		tabHistory.clear();
	}

	/**
	 * Do not override this method.  See canPopActivity() for details on how
	 * to give an Activity a backstack behaviour.
	 */
	@Override
	public void onBackPressed() {

		// For pressing back to work, there must be at least 2
		// Activities in the history (one to go back to, one to
		// return the navigation status at the front of the tabHistory
		// stack).
		if (tabHistory.size() > 1) {

			Activity topAct = getLocalActivityManager().getActivity(
					(String) tabHistory.get(tabHistory.size() - 1));

			// If we can pop the top Activity off, then do so, else
			// just bring the Nth Activity around again.
			if (canPopActivity((String) tabHistory.get(tabHistory.size() - 1))) {
				// Finishing a child reaches finishFromChild, which destroys it, pops it from the
				// history and shows the one below.
				topAct.finish();
			} else {
				// The activity is only dropped from the history; it stays alive in the manager.
				int count = tabHistory.size() - 1;  // 0-indexing
				tabHistory.remove(count);
				showTopActivity();
			}

		} else {
			finish();
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		final LocalActivityManager actMan = getLocalActivityManager();
		final int location = tabHistory.size() - 1;  // 0-indexing

		// With one entry or none there is nothing to go back to, so the whole group closes.
		if (location <= 0) {
			finish();
		} else {
			actMan.destroyActivity((String) tabHistory.get(location), true);
			tabHistory.remove(location);
			showTopActivity();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		Activity act = this.getCurrentActivity();
		
		// The child's buildMenu result decides whether the menu is shown.
		if(act != null && CustomMenu.class.isAssignableFrom(act.getClass())) {
			return ((CustomMenu)act).buildMenu(menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Activity act = this.getCurrentActivity();
		if(act != null && CustomMenu.class.isAssignableFrom(act.getClass())) {
			if(((CustomMenu)act).selectMenuItem(item)) {
				return true;
			}
		}

		// Items not handled by a CustomMenu activity go to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed;

		// Back is consumed on key down but acted on at key up. An up without a matching down goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backKeyPressed = true;
			consumed = true;
		} else {
			backKeyPressed = false;
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean consumed;

		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
			backKeyPressed = false;
			onBackPressed();
			consumed = true;
		} else {
			backKeyPressed = false;
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}
}
