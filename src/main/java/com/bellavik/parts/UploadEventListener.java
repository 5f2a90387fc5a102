/*
 * A listener for upload events whose handler ignores every event.
 */
package com.bellavik.parts;

public class UploadEventListener implements XPDatasheetUploader.UploadClassListener{
	
	@Override
	public void handleUploadEvent(UploadEvent event) {
	}


}
