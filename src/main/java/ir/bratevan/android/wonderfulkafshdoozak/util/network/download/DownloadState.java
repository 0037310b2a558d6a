/*
 * Download states mapped from DownloadManager status codes; UNKNOWN covers anything else.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.download;

public enum DownloadState {

	SUCCESS, RUNNING, FAILED, PENDING, PAUSED, UNKNOWN;
	
}
