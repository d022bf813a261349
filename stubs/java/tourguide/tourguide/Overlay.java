// Stand-in for TourGuide's Overlay.
package tourguide.tourguide;

import android.graphics.Color;

/**
 * The dimmed layer TourGuide lays over the window around the view it points out.
 */
public class Overlay {

	int mBackgroundColor = Color.parseColor("#55000000");
}
