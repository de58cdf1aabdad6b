/*
 * Plays a 200 ms swap between the current provider icon and the tapped one. The current icon fades
 * out, the tapped icon fades in showing the old current image, and the overlay, showing the tapped
 * image, slides toward the main icon while growing by scaleRatio. When it ends the main icon takes
 * the tapped image and the overlay is hidden and moved back. Each instance runs once, since the
 * end and cancel handlers drop its animator set and views.
 */
package sands.mapCoordinates.android.widgets.mapProviders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ProviderSwitchAnimator {
	private int translationX;
	private AnimatorSet animatorSet;
	private ImageView fromView;
	private ImageView toView;
	private ImageView overlayView;
	private MapProvidersIconsLayout.IconSizes sizes;

	public ProviderSwitchAnimator(ImageView fromView, ImageView toView, ImageView overlayView, MapProvidersIconsLayout.IconSizes sizes) {
		this.fromView = fromView;
		this.toView = toView;
		this.overlayView = overlayView;
		this.sizes = sizes;
		buildAnimators();
	}

	private void buildAnimators() {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(fromView, View.ALPHA, 1f, 0f);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(toView, View.ALPHA, 0f, 1f);

		// The padding is added because the tapped icon's image sits that far right of its left
		// edge; with fromView at 0, toView at 100 px and 20 px padding, the overlay shifts by -120
		// px.
		int toX = toView.getLeft() + sizes.padding;
		int fromX = fromView.getLeft();
		translationX = fromX - toX;
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_X, translationX);
		// scaleRatio grows the overlay from the secondary size to the main size, 65 dp over 40 dp
		// giving 1.625.
		PropertyValuesHolder pvhScX = PropertyValuesHolder
				.ofFloat(View.SCALE_X, sizes.scaleRatio);
		PropertyValuesHolder pvhScY = PropertyValuesHolder
				.ofFloat(View.SCALE_Y, sizes.scaleRatio);
		ObjectAnimator translate = ObjectAnimator.ofPropertyValuesHolder(overlayView,
				pvhX, pvhScX, pvhScY);

		Drawable originDrawable = fromView.getDrawable();
		Drawable destinationDrawable = toView.getDrawable();

		// animate
		animatorSet = new AnimatorSet();
		// The set's duration is applied to all three child animators.
		animatorSet.setDuration(200);
		animatorSet.addListener(new SwitchAnimatorListener(originDrawable, destinationDrawable));
		animatorSet.playTogether(fadeIn, translate, fadeOut);
	}

	public void start() {
		animatorSet.start();
	}

	/**
	 * After this, start() can no longer be called on the same instance.
	 */
	private void reset() {
		animatorSet.removeAllListeners();
		animatorSet = null;
		fromView = null;
		toView = null;
		overlayView = null;
	}

	private class SwitchAnimatorListener implements Animator.AnimatorListener {
		private Drawable fromDrawable;
		private Drawable toDrawable;

		public SwitchAnimatorListener(Drawable fromDrawable, Drawable toDrawable) {
			this.fromDrawable = fromDrawable;
			this.toDrawable = toDrawable;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			// the overlay shows the destination drawable, the tapped view the origin one
			overlayView.setVisibility(View.VISIBLE);
			// This way, once the fades finish, the tapped slot already shows the previous current
			// icon.
			overlayView.setImageDrawable(toDrawable);
			toView.setImageDrawable(fromDrawable);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			overlayView.setVisibility(View.INVISIBLE);
			// The fade-out left the main icon transparent, so its alpha is restored before it
			// takes the new image.
			fromView.setAlpha(1f);
			fromView.setImageDrawable(toDrawable);

			// return the overlay to origin
			overlayView.setScaleX(1);
			overlayView.setScaleY(1);
			// The translate animator ends at translationX, so subtracting it puts the overlay back
			// at 0.
			overlayView.setTranslationX(overlayView.getTranslationX() - translationX);

			reset();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			reset();
		}
	}
}
