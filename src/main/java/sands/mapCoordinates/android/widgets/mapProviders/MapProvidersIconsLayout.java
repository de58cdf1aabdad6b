package sands.mapCoordinates.android.widgets.mapProviders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.res.AppResources.Drawables;
import sands.mapCoordinates.res.AppResources.Ids;

/**
 * This is a composite layout, that has two ImageViews
 * showing the icons of the current and of the second map provider.
 * Usage is very simple just assign icons to switch with {@link MapProvider#getIconResource()}
 * then set that list of items with {@link #setProviders(List)}
 * Further, you can select a {@link MapProvider} with {@link #setCurrentMapProvider(MapProvider)}
 * or by passing it to {@link #selectProvider(MapProvider, boolean)}
 *
 * You can listen to the provider changed event with {@link #setOnProviderChangedListener(ProviderChangedListener)}
 * ,which invokes the given {@link ProviderChangedListener#onProviderChanged(MapProvider)} callback method
 * when the second icon is tapped.
 */
public class MapProvidersIconsLayout extends RelativeLayout
		implements View.OnClickListener, IconsView  {

	/**
	 * Sizes are computed once here and shared with every ProviderSwitchAnimator, so the layout and
	 * the animation always agree on dimensions.
	 */
	private IconSizes sizes;
	private ImageView overlay;
	/**
	 * Index 0 is the main (current) icon and index 1 the second icon; the presenter's provider
	 * order is mirrored onto this list.
	 */
	private ArrayList<ImageView> icons;
	private MapProvidersPresenter presenter;

	public MapProvidersIconsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Initialize the view components
	 */
	private void initViews() {
		sizes = new IconSizes();
		// The presenter is created before the icons exist, so it must not touch the view from its
		// constructor.
		presenter = new MapProvidersPresenter(this);

		ImageView wrappingInOutImageView = new ImageView(getContext());
		wrappingInOutImageView.setId(Ids.current_map_provider_image_view_id);
		wrappingInOutImageView
				.setImageResource(Drawables.ic_map_provider_icon_placeholder);
		ImageView secondProviderImageView = new ImageView(getContext());
		secondProviderImageView.setId(Ids.second_map_provider_image_view_id);
		secondProviderImageView
				.setImageResource(Drawables.ic_map_provider_icon_placeholder);
		secondProviderImageView.setPadding(sizes.padding, 0, 0, sizes.padding);
		// Only the second icon is clickable; tapping the main icon does nothing.
		secondProviderImageView.setOnClickListener(this);

		// The order of these two adds defines the indexes used by the presenter, so it must stay
		// main first, second next.
		icons = new ArrayList<ImageView>(2);
		icons.add(wrappingInOutImageView);
		icons.add(secondProviderImageView);

		// init the overlay
		overlay = new ImageView(getContext());
		overlay.setImageResource(Drawables.ic_map_provider_icon_placeholder);
		overlay.setVisibility(GONE);
		// A top-left pivot makes the overlay grow towards the bottom and the inner side while
		// scaling up to the main icon's size.
		overlay.setPivotX(0);
		overlay.setPivotY(0);

		// add our stuff
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(
				sizes.mainSize, sizes.mainSize);
		// The main icon sits at the default top-left corner; the other two views are pinned to the
		// right edge.
		addView(wrappingInOutImageView, layoutParams);

		layoutParams = new LayoutParams(sizes.overlaySize, sizes.overlaySize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// for API 17+ this is for RTL
		if (Build.VERSION.SDK_INT >= 17) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		}
		addView(secondProviderImageView, layoutParams);

		layoutParams = new LayoutParams(sizes.secondarySize, sizes.secondarySize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// for API 17+ this is for RTL
		if (Build.VERSION.SDK_INT >= 17) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		}
		// The overlay is added last so it is drawn above both icons while it travels.
		addView(overlay, layoutParams);

		// for layout purposes
		if (isInEditMode()) {
			wrappingInOutImageView
					.setImageResource(Drawables.ic_google_maps_icon_2015);
			secondProviderImageView
					.setImageResource(Drawables.ic_open_street_maps_icon_2015);
			// Index 0 is the front already, so this only pushes the presenter's icon resources
			// without moving anything.
			presenter.selectIndex(0, false, false);
		}
	}

	/**
	 * Each switch builds a new animator. That animator clears its own references when it ends, so
	 * it cannot be started again.
	 */
	private void animateSwitch(ImageView iconWeTap) {
		ProviderSwitchAnimator animator =
				new ProviderSwitchAnimator(getCurrentProviderImageView(), iconWeTap, overlay, sizes);
		animator.start();
	}

	private ImageView getCurrentProviderImageView() {
		return getProviderImageView(0);
	}

	private ImageView getSecondProviderImageView() {
		return getProviderImageView(1);
	}

	Drawable getCurrentProviderImage() {
		return getCurrentProviderImageView().getDrawable();
	}

	Drawable getSecondProviderImage() {
		return getSecondProviderImageView().getDrawable();
	}

	private ImageView getProviderImageView(int index) {
		return icons.get(index);
	}

	/**
	 * Set a list of {@link MapProvider}s
	 */
	public void setProviders(List<MapProvider> providers) {
		presenter.setProviders(providers);
	}

	/**
	 * Set the map provider to be selected. Simply the corresponding image will be set as the main icon , no callback invocation.
	 */
	public void setCurrentMapProvider(MapProvider item) {
		selectProvider(item, false);
	}

	/**
	 * Set the map provider to be selected, optionally with an animation.
	 * The listener given with {@link #setOnProviderChangedListener(ProviderChangedListener)} is not invoked.
	 */
	public void selectProvider(MapProvider item, boolean animate) {
		presenter.selectProvider(item, false, animate);
	}

	public void setOnProviderChangedListener(ProviderChangedListener listener) {
		presenter.setListener(listener);
	}

	@Override
	public void animateIcon(int index) {
		ImageView view = getProviderImageView(index);
		animateSwitch(view);
	}

	@Override
	public void setIconResources(int[] res) {
		// Entries past the icon count are ignored. Icons without a matching entry keep their
		// current image, so an empty array changes nothing.
		if (res == null) {
			return;
		}
		int size = icons.size();
		int lengthOfRes = res.length;
		for (int i = 0; i < size; i++) {
			if (i < lengthOfRes) {
				icons.get(i).setImageResource(res[i]);
			}
		}
	}

	@Override
	public void resetIcons() {
		setIconResources(new int[]{
				Drawables.ic_map_provider_icon_placeholder,
				Drawables.ic_map_provider_icon_placeholder
		});
	}

	// ---------- UI event handling ------------//
	@Override
	public void onClick(View v) {
		if ((v instanceof ImageView)) {
			// Only the second icon listens, so this is normally 1. A tap selects it, animates the
			// switch and notifies the listener.
			int index = icons.indexOf(v);
			presenter.selectIndex(index, true, true);
		}
	}

	class IconSizes {
		int mainSize;
		int secondarySize;
		int overlaySize;
		int padding;
		float scaleRatio;

		IconSizes() {
			computeSizes();
		}

		private void computeSizes() {
			mainSize = AppUtils.dpToPx(65);
			secondarySize = AppUtils.dpToPx(40);
			overlaySize = AppUtils.dpToPx(60);
			padding = AppUtils.dpToPx(20);
			// this is the scale we need in order to make the overlay
			// icon have the same size as the main image
			scaleRatio = (float) mainSize / (float) secondarySize;
		}
	}

	/**
	 * Called only after a user tap; the selection setters on the layout never invoke it.
	 */
	public interface ProviderChangedListener {
		void onProviderChanged(MapProvider item);
	}
}
