package com.framework.library.util;

/**
 * Framework constants.
 */
public class Constants {

	/**
	 * The kinds of outside app Controller.openApp opens.
	 */
	public enum AppType {
		/**
		 * BROWSER views a url. CHOOSER_IMAGE offers the image pickers together with the camera.
		 */
		BROWSER, CHOOSER_IMAGE
	}
}
