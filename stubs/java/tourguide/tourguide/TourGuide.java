// Stand-in for TourGuide.
package tourguide.tourguide;

/**
 * The app keeps a TourGuide field but never creates one, so this stand-in never shows an overlay
 * and cleanUp has nothing to remove.
 */
public class TourGuide {

	public void cleanUp() {
	}
}
