/*
 * A ListView that lets the user drag a row to a new position. On ACTION_DOWN near the left of a
 * row, onInterceptTouchEvent copies the row into a bitmap and shows it in a separate window added
 * through WindowManager. onTouchEvent then moves that window with the finger, resizes rows to open
 * a gap at the candidate position, scrolls near the edges, and on release reports the move to
 * DropListener.drop and restores row heights. deleteMode, read from shared preferences, adds
 * fading or sideways movement, plus a fling or far-right release that ends a drag without
 * dropping. Both handlers share dragView and dragBitmap, which removeDragView releases.
 */
package com.sydarix.appitise.utils.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elgin.appitise.R;

public class TouchInterceptor extends ListView {
	ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	/**
	 * The adapter position where the dragged row would land if released now.
	 */
	private int dropPosition;
	private int srcPosition;
	/**
	 * Distance from the touch to the top of the touched row, which keeps the floating copy aligned
	 * under the finger.
	 */
	private int touchOffsetY;
	/**
	 * Screen y minus view y; adding it turns list coordinates into window coordinates for the
	 * floating copy.
	 */
	private int touchOffsetRawY;
	private int normalHeight;
	/**
	 * Subtracted from the copy's top so the drop target is found half a row above it.
	 */
	private int halfNormalHeight;
	private int expandedHeight;
	private Bitmap dragBitmap;
	private GestureDetector gestureDetector;

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragListener dragListener;

	/**
	 * 1 enables fading and far-right discard on release, 0 enables horizontal following and fling
	 * discard, and any other value enables neither.
	 */
	private int deleteMode = -1;
	private int lowerScrollBound;
	private int upperScrollBound;
	private int listHeight;
	private final int touchSlop;

	/**
	 * Reused for every hit and drawing rect, so touch handling does not allocate.
	 */
	Rect tempRect = new Rect();

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = context.getSharedPreferences("Music", Context.MODE_PRIVATE);
		// Read once here, so later changes to the stored preference are not seen by an existing
		// view.
		deleteMode = prefs.getInt("deletemode", -1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Resources res = getResources();
		normalHeight = res.getDimensionPixelSize(R.dimen.normal_height);
		halfNormalHeight = normalHeight / 2;
		expandedHeight = res.getDimensionPixelSize(R.dimen.expanded_height);
	}

	/**
	 * Returns the adapter position of the visible child whose hit rect holds the point, scanning
	 * from the last child to the first, or -1. For y above the list, it retries one row lower and
	 * returns the position before, for example y=-10 with normalHeight 60 looks at y=50 and turns
	 * position 7 into 6; a result of 0 or -1 falls through to the direct scan.
	 */
	private int findPosition(int x, int y) {
		if (y < 0) {
			int pos = findPosition(x, y + normalHeight);
			if (pos > 0) {
				return pos - 1;
			}
		}

		Rect frame = tempRect;
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return i + getFirstVisiblePosition();
			}
		}
		return -1;
	}

	/**
	 * Detaches the floating window and recycles the bitmap. Each part is skipped when already
	 * null, so repeated calls do nothing more.
	 */
	final void removeDragView() {
		if (dragView != null) {
			dragView.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	/**
	 * Sets every child back to normalHeight and visible. When index i runs past the existing
	 * children, reset=true first re-sets the adapter so all rows are rebound, then restores the
	 * first visible position and its top offset so the scroll does not jump. layoutChildren may
	 * then create more children, and the loop stops only when none appears at i.
	 */
	final void resetChildHeights(boolean reset) {
		for (int i = 0;; i++) {
			View v = getChildAt(i);
			if (v == null) {
				if (reset) {
					int firstPos = getFirstVisiblePosition();
					int top = getChildAt(0).getTop();
					setAdapter(getAdapter());
					setSelectionFromTop(firstPos, top);
				}
				layoutChildren(); // force children to be recreated where needed
				v = getChildAt(i);
				if (v == null) {
					break;
				}
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = normalHeight;
			v.setLayoutParams(params);
			v.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The fling detector is built lazily, only once a remove listener exists and deleteMode is
		// 0, and it is then kept for the view's life.
		if (removeListener != null && gestureDetector == null) {
			if (deleteMode == 0)
				gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
					{
						boolean result = false;
						if(dragView != null)
						{
							result = true;
							// Velocity is in pixels per second, and the release x must pass
							// two-thirds of the dragged copy's width. For example, with a width of
							// 600 the release must be past x=400.
							if(velocityX > 1000)
							{
								Rect r = tempRect;
								dragView.getDrawingRect(r);
								if(e2.getX() > r.right * 2 / 3)
								{
					    		// fast fling right with release near the right edge of the dragged item
									removeDragView();
									resetChildHeights(true);
								}
							}
						}
						return result;
					}
				});
		}
		// Dragging is active only when a drag or drop listener is set.
		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int itemnum = pointToPosition(x, y);
					if (itemnum == AdapterView.INVALID_POSITION)
						break;
					// pointToPosition gives an adapter position, and subtracting the first visible
					// position turns it into a child index. The row must be a ViewGroup that
					// contains R.id.icon.
					ViewGroup item = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());
					// Example: a touch at y=130 on a row whose top is 100 gives touchOffsetY 30;
					// rawY 430 gives touchOffsetRawY 300, so the window y is 130 - 30 + 300 = 400,
					// the row's top on screen.
					touchOffsetY = y - item.getTop();
					touchOffsetRawY = (int) ev.getRawY() - y;
					View dragger = item.findViewById(R.id.icon);
					Rect r = tempRect;
					dragger.getDrawingRect(r);
					// The dragger icon itself is quite small, so pretend the touch area is bigger
					if (x < r.right * 2) {
						item.setDrawingCacheEnabled(true);
						// Create a copy of the drawing cache
						Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
						// Clears any floating copy left from an earlier drag before the new one is
						// added.
						removeDragView();
						dragLayoutParams = new WindowManager.LayoutParams();
						dragLayoutParams.gravity = Gravity.TOP;
						dragLayoutParams.x = 0;
						dragLayoutParams.y = y - touchOffsetY + touchOffsetRawY;

						dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
						// Not focusable and not touchable, so the touches keep reaching this list;
						// the layout flags let y be given in full-screen coordinates.
						dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
						dragLayoutParams.format = PixelFormat.TRANSLUCENT;
						dragLayoutParams.windowAnimations = 0;
						Context context = getContext();
						ImageView v = new ImageView(context);
						int backGroundColor = context.getResources().getColor(R.color.dragndrop_background);
						v.setBackgroundColor(backGroundColor);
						v.setImageBitmap(bitmap);
						dragBitmap = bitmap;

						windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						windowManager.addView(v, dragLayoutParams);
						dragView = v;
						// The drop target starts at the source row.
						dropPosition = srcPosition = itemnum;
						listHeight = getHeight();
						// The scroll bounds are widened around the start point, so a drag that
						// begins near an edge does not scroll at once. With listHeight 900, y=100
						// and touchSlop 16, upper = min(84, 300) = 84 and lower = max(116, 600) =
						// 600.
						upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
						lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
						// The down is not intercepted; the drag state is now set up for
						// onTouchEvent.
						return false;
					}
					// A touch outside the dragger area clears any floating copy.
					removeDragView();
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action;
		// Every event goes to the fling detector before the drag handling below.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		// While a floating copy exists, this branch handles and consumes every event.
		if ((dragListener != null || dropListener != null) && dragView != null) {
			action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Rect r = tempRect;
					// The rect is read before removeDragView sets dragView to null.
					dragView.getDrawingRect(r);
					removeDragView();

					// Example: with a width of 400, a release past x=300 discards the drop.
					if (deleteMode == 1 && ev.getX() > (r.right * 3 / 4)) {
						// dragged far to the right: rebuild the list without dropping
						resetChildHeights(true);
					} else {
						// The drop is reported only when the target is a valid adapter position.
						if (dropListener != null && dropPosition >= 0 && dropPosition < getCount()) {
							dropListener.drop(srcPosition, dropPosition);
						}
						resetChildHeights(false);
					}
					break;

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					// Alpha falls linearly from 1 at the midpoint to 0 at the right edge. With a
					// width of 400 and x=300, alpha is (400 - 300) / 200 = 0.5.
					if (deleteMode == 1) {
						int fullWidth = dragView.getWidth();
						int midPoint = fullWidth / 2;
						float alpha = 1.0f;
						if (x > midPoint) {
							alpha = ((float) (fullWidth - x)) / ((float) midPoint);
						}
						dragLayoutParams.alpha = alpha;
					}
					// Only in mode 0 does the copy follow the finger sideways; otherwise x stays
					// 0.
					if (deleteMode == 0) {
						dragLayoutParams.x = x;
					}
					dragLayoutParams.y = y - touchOffsetY + touchOffsetRawY;
					windowManager.updateViewLayout(dragView, dragLayoutParams);

					// Example: y=400, touchOffsetY 30 and halfNormalHeight 30 give 340, half a row
					// above the copy's top.
					int dragPosition = y - touchOffsetY - halfNormalHeight;
					int position = findPosition(0, dragPosition);

					if (position >= 0) {
						// Rows at or above the source gain one, so the drop lands after the row
						// that was found. Rows below keep their index because the source row's
						// removal shifts them up. With source 2, finding row 1 gives 2 and finding
						// row 4 gives 4.
						if (position <= srcPosition)
							position++;
					} else if (dragPosition < 0) {
						position = 0;
					}
					if (position >= 0) {
						// Rows are resized only on the first event or when the target changes.
						if (action == MotionEvent.ACTION_DOWN || position != dropPosition) {
							dropPosition = position;

							// Child index of the row to expand; +1 when dropping below the source,
							// because the collapsed source still takes a child slot.
							int numVisible = dropPosition - getFirstVisiblePosition();
							if (dropPosition > srcPosition)
								numVisible++;
							View src = getChildAt(srcPosition - getFirstVisiblePosition());
							for (int i = 0;; i++) {
								View v = getChildAt(i);
								if (v == null)
									break;
								int height = normalHeight;
								int visibility = View.VISIBLE;
								if (v.equals(src)) {
									// The source row is hidden in place when the target is its own
									// position; otherwise it is shrunk to 1 pixel.
									if (dropPosition == srcPosition) {
										visibility = View.INVISIBLE;
									} else {
										height = 1;
									}
								} else if (i == numVisible && dropPosition < getCount() - 1) {
									height = expandedHeight;
								}
								ViewGroup.LayoutParams params = v.getLayoutParams();
								params.height = height;
								v.setLayoutParams(params);
								v.setVisibility(visibility);
							}
						}
						// Once the finger has moved out of the start zone, the bounds go back to
						// the list's thirds.
						if (y >= listHeight / 3) {
							upperScrollBound = listHeight / 3;
						}
						if (y <= listHeight * 2 / 3) {
							lowerScrollBound = listHeight * 2 / 3;
						}
						int speed = 0;
						// Example: with listHeight 900 and lowerScrollBound 600, y above 750
						// scrolls by 16 and y between 601 and 750 by 4.
						if (y > lowerScrollBound) {
							// scroll the list up a bit
							speed = y > (listHeight + lowerScrollBound) / 2 ? 16 : 4;
						} else if (y < upperScrollBound) {
							// scroll the list down a bit
							speed = y < upperScrollBound / 2 ? -16 : -4;
						}
						if (speed != 0) {
							// A reference row at the middle of the list; moving its top by speed
							// scrolls the list.
							int ref = pointToPosition(0, listHeight / 2);
							if (ref == AdapterView.INVALID_POSITION) {
								//we hit a divider or an invisible view, check somewhere else
								ref = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
							}
							View v = getChildAt(ref - getFirstVisiblePosition());
							if (v != null) {
								int pos = v.getTop();
								setSelectionFromTop(ref, pos - speed);
							}
						}
					}
					break;
			}
			// The event is consumed, so ListView's own scrolling does not run during a drag.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Together with a drop listener, enables dragging of items.
	 */
	public void setDragListener(DragListener l) {
		this.dragListener = l;
	}

	/**
	 * Enables dragging of items; the listener is told the source and
	 * target positions when an item is dropped.
	 */
	public void setDropListener(DropListener l) {
		this.dropListener = l;
	}

	/**
	 * A non-null remove listener enables fling detection when the delete
	 * mode is 0.
	 *
	 * @param l
	 *            the RemoveListener
	 */
	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	/**
	 * Has no methods; a non-null instance only switches dragging on.
	 */
	public interface DragListener {
	}

	public interface DropListener {
		/**
		 * Called when an item should be dropped.
		 * 
		 * @param from
		 *            the position inside the list where this item has been previously
		 * @param to
		 *            the position inside the list where this item should move to
		 */
		void drop(int from, int to);
	}

	public interface RemoveListener {
	}

}
