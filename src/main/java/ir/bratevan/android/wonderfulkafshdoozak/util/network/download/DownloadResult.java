/*
 * Holds a download's local file path and state; only the constructors set them, and the
 * no-argument one leaves both null.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.download;

public class DownloadResult {

	private String path;
	private DownloadState state;
	
	public DownloadResult() {
	}
	
	public DownloadResult(String path, DownloadState state) {

	 this.path = path;
	 this.state = state;
		
	}

	public String getPath() {
		return path;
	}
	
	public DownloadState getState() {
		return state;
	}
	
}
