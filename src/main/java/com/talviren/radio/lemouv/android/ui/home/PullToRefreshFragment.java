/*
 * Base for list fragments that reload when the user drags down at the very top of the list. The
 * touch listener detects the pull and calls launchRefresh, which marks the state as refreshing,
 * calls the subclass's refreshView and starts a frame animation. Subclasses call
 * setRefreshCompleted as data arrive, and after getRefreshToCount completions the animation is
 * hidden and the state returns to idle. lastRefreshTime, stamped when the animation starts, both
 * spaces pulls apart and keeps the animation on screen for at least REFRESH_DELAY ms.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talviren.radio.lemouv.android.ui.common.FragmentWithPlayer;

import java.util.Date;

public abstract class PullToRefreshFragment extends FragmentWithPlayer
{
	public interface HeaderVisibilityHelper
	{
		public void init (int headerHeight) ;
		public boolean isHeaderVisible () ;
		public void showHeader () ;
		public void waitBeforeHide () ;
		public void hideHeader () ;
		public boolean canRefreshView () ;
	}

	static final int REFRESH_STATE_IDLE = 0 ;
	static final int REFRESH_STATE_REFRESHING = 1 ;
	/**
	 * TOUCH_DELAY is the time after a triggered pull during which moves are ignored; REFRESH_DELAY
	 * is both the minimum gap between pulls and the minimum animation time, in ms.
	 */
	static final long TOUCH_DELAY = 350 ;
	static final long REFRESH_DELAY = 1500 ;
	long lastRefreshTime = -1 ;
	private int refreshState = REFRESH_STATE_IDLE ;
	/**
	 * Completions since refreshView last reset it to 0.
	 */
	public int refreshCount = 0 ;
	/**
	 * True from a pull until the animation is hidden; it gates the scroll back to the top.
	 */
	boolean manualRefresh = false ;

	// ----------
	// Controllers
	// ----------
	public View.OnTouchListener listViewOnTouchListener = new View.OnTouchListener() {

		float lastPositionY = -1 ;
		float lastPositionX = -1 ;
		long timeHeaderShowned = -1 ;


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumeEvent = false ;

			long timeStamp = new Date().getTime() ;

			// Deltas from the last recorded touch. For example, previous y 200 and now 215 gives
			// 15, above the 10 px threshold for a pull.
			float translationY = (event.getY() - lastPositionY) ;
			float translationX = (event.getX() - lastPositionX) ;

			// For TOUCH_DELAY ms after a pull fires, events pass through unconsumed and the last
			// position is not updated.
			if (timeStamp - timeHeaderShowned >= TOUCH_DELAY) {


				if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

					// While refreshing, every vertical move is consumed, so the list does not
					// scroll under the animation.
					if (Math.abs(translationY) > 0 && getRefreshState() == PullToRefreshFragment.REFRESH_STATE_REFRESHING)
						return true ;

					if (translationY > 0.0f && getCurrentListView().getFirstVisiblePosition() == 0) {

						View topRow = getCurrentListView().getChildAt(0);
						// A pull only counts when the list is at its very top: it has no rows, or
						// its first row sits at y 0.
						if (topRow == null
								|| topRow != null && topRow.getY() == 0) {


							if (translationY > 10f
									&& refreshState == REFRESH_STATE_IDLE
									&& timeStamp - lastRefreshTime > REFRESH_DELAY) {
								timeHeaderShowned = new Date().getTime();

								// ----- Launch Refresh -----------------
								launchRefresh();
								// The event is consumed, and the position is left unrecorded.
								return true;
							}
						}
					}

				}

				lastPositionY = event.getY();
				lastPositionX = event.getX();
			}

			return consumeEvent ;
		}
	} ;

	public int getRefreshState() {
		return refreshState ;
	}

	/**
	 * onPreExecute scrolls to the top on the UI thread. The background step sleeps out the rest of
	 * REFRESH_DELAY since the animation started (started 400 ms ago means sleeping 1100 ms; never
	 * started, lastRefreshTime -1, means no sleep). onPostExecute then counts one completion on
	 * the UI thread.
	 */
	protected void setRefreshCompleted ()
	{
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				ensureTopListViewIsVisible() ;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// --------
				// Show animation for a constant time to show to user something is actually changing.
				// --------
				try {
					long currentTime = new Date().getTime() ;
					long diffTime = currentTime - lastRefreshTime ;
					if (diffTime < REFRESH_DELAY)
						Thread.sleep(REFRESH_DELAY - diffTime) ;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				refreshCount++ ;
				// The check is equality, so completions beyond the target do not hide the
				// animation again.
				if (refreshCount == getRefreshToCount())
				{
					hideRefreshAnimation() ;
					refreshState = REFRESH_STATE_IDLE ;
				}
			}
		}.execute((Void) null);
	}

	public void showRefreshAnimation ()
	{
		// The refresh view's drawable must be an AnimationDrawable, or this cast fails.
		AnimationDrawable frameAnimation = (AnimationDrawable) getRefreshView().getDrawable();
		frameAnimation.setCallback(getRefreshView());
		frameAnimation.setVisible(true, true);
		getRefreshView().setVisibility(View.VISIBLE);

		// This stamp drives both the pull spacing in the touch listener and the minimum display
		// time in setRefreshCompleted.
		lastRefreshTime = new Date().getTime() ;
		frameAnimation.start() ;
	}

	public void hideRefreshAnimation ()
	{
		AnimationDrawable frameAnimation = (AnimationDrawable) getRefreshView().getDrawable();
		frameAnimation.stop() ;

		getRefreshView().setVisibility(View.GONE);
		manualRefresh = false ;
	}

	public abstract ImageView getRefreshView() ;

	private void launchRefresh ()
	{
		refreshState = REFRESH_STATE_REFRESHING ;
		manualRefresh = true ;
		ensureTopListViewIsVisible() ;
		refreshView();
		showRefreshAnimation() ;

	}

	private void ensureTopListViewIsVisible ()
	{
		if (getCurrentListView() != null
				&& manualRefresh
				&& getCurrentListView().getCount() != 0
				&& getCurrentListView().getFirstVisiblePosition() == 0)
		{
			getCurrentListView().smoothScrollToPosition(0);
		}
	}
	public abstract ListView getCurrentListView() ;
	public abstract void refreshView() ;
	public abstract int getRefreshToCount() ;
}
