// Stand-in for the Box SDK's BoxDownload.
package com.box.androidsdk.content.models;

import java.io.File;

/**
 * The file a download was written to.
 */
public class BoxDownload {

	private final File outputFile;

	public BoxDownload(File outputFile) {
		this.outputFile = outputFile;
	}

	public File getOutputFile() {
		return outputFile;
	}
}
