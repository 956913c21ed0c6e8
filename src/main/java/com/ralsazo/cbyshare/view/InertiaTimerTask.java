package com.ralsazo.cbyshare.view;

import java.util.TimerTask;

/**
 * Inertia Timer Task.
 * 
 */
final class InertiaTimerTask extends TimerTask {

	// Properties
	final float velocityY;
	final WheelView wheelView;

	float currentVelocity;

	// Constructor
	InertiaTimerTask(WheelView wheelview, float velocityY) {
		super();
		this.wheelView = wheelview;
		this.velocityY = velocityY;
		// Integer.MAX_VALUE marks "not yet started" so the first run seeds the velocity.
		currentVelocity = Integer.MAX_VALUE;
	}

	// Overridden Methods
	@Override
	public final void run() {
		if (currentVelocity == Integer.MAX_VALUE) {
			// First inertia, set the velocity value.
			if (Math.abs(velocityY) > 2000F) {
				if (velocityY > 0.0F) {
					currentVelocity = 2000F;
				} else {
					currentVelocity = -2000F;
				}
			} else {
				currentVelocity = velocityY;
			}
		}

		// Velocity has nearly run out.
		if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {

			// Stop timer task.
			wheelView.cancelFuture();

			// Send validate command(fix the position of current item that
			// receives touch event.
			wheelView.handler.sendEmptyMessage(WheelView.MSG_SNAP);
			// Stops once speed is within 20; since each tick subtracts 20, this ends the glide.
			return;
		}

		// Scroll distance for this tick
		final int deltaValue = (int) (currentVelocity * 10F / 1000F);

		wheelView.totalScrollY = wheelView.totalScrollY - deltaValue;

		if (!wheelView.isLoop) {
			// Check if reach to end
			// Fix the item that receives touch event.
			float itemHeight = wheelView.itemHeightOuter;

			// Top
			if (wheelView.totalScrollY <= (int) (-wheelView.initPosition * itemHeight)) {
				// On hitting the top bound, scroll is pinned and a small positive velocity is set
				// so the next ticks settle and stop.
				currentVelocity = 40F;
				wheelView.totalScrollY = (int) (-wheelView.initPosition * itemHeight);
			}
			// Bottom
			else if (wheelView.totalScrollY >= (int) ((wheelView.items.size() - 1
					- wheelView.initPosition) * itemHeight)) {
				wheelView.totalScrollY = (int) ((wheelView.items.size() - 1
						- wheelView.initPosition) * itemHeight);
				currentVelocity = -40F;
			}
		}

		// Glide
		if (currentVelocity < 0.0F) {
			// Linear deceleration of 20 per tick toward zero, in either direction.
			currentVelocity = currentVelocity + 20F;
		} else {
			currentVelocity = currentVelocity - 20F;
		}

		wheelView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
	}
}
