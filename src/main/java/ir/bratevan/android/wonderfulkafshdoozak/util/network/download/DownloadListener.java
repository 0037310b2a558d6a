/*
 * Receives the final DownloadResult once DownloadTask sees its download complete.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.download;

public interface DownloadListener {

	void onDownloadStatus(DownloadResult result);
	
}
