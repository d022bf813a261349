// Stand-in for the Box SDK's BoxApiFile.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;

/**
 * Makes the request that downloads a file into a target file.
 */
public class BoxApiFile {

	private final BoxSession session;

	public BoxApiFile(BoxSession session) {
		this.session = session;
	}

	public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String fileId) {
		return new BoxRequestsFile.DownloadFile(fileId, target, session);
	}
}
