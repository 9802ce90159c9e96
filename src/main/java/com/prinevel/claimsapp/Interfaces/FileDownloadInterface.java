package com.prinevel.claimsapp.Interfaces;

import java.io.File;

/**
 * Download outcome callbacks: success passes the saved file, failure only the requested path.
 */
public interface FileDownloadInterface {
	// called when file has been successfully downloaded
	public void downloadDidFinish(File downloadedFile);
	
	// called when file download fails
	public void downloadDidFail(String path);
}
