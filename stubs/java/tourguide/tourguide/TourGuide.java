// Stand-in for TourGuide.
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Points out one view of an activity: playOn lays the overlay over the whole window, and cleanUp
 * takes it away. The technique only tells how the user is meant to go on (here, always a click on
 * the view), so it changes nothing.
 */
public class TourGuide {

	public enum Technique {
		Click, HorizontalLeft, HorizontalRight, VerticalUpward, VerticalDownward
	}

	private final Activity activity;
	private Overlay overlay;
	private View overlayView;

	private TourGuide(Activity activity) {
		this.activity = activity;
	}

	public static TourGuide init(Activity activity) {
		return new TourGuide(activity);
	}

	public TourGuide with(Technique technique) {
		return this;
	}

	public TourGuide setOverlay(Overlay overlay) {
		this.overlay = overlay;
		return this;
	}

	/**
	 * The overlay view takes no touches, so a touch on the pointed-out view still reaches it.
	 */
	public TourGuide playOn(View targetView) {
		if (overlay != null) {
			// Unlike TourGuide, this overlay has no hole around the target and shows no pointer.
			overlayView = new View(activity);
			overlayView.setBackgroundColor(overlay.mBackgroundColor);
			((ViewGroup) activity.getWindow().getDecorView()).addView(overlayView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return this;
	}

	public void cleanUp() {
		if (overlayView != null && overlayView.getParent() != null) {
			((ViewGroup) overlayView.getParent()).removeView(overlayView);
		}
		overlayView = null;
	}
}
