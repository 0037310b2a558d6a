/*
 * Downloads one file through Android's DownloadManager and reports the outcome to a
 * DownloadListener. start registers a receiver for completed downloads, enqueues the request and
 * keeps its id. When a completion broadcast carries that id, the receiver unregisters itself and
 * passes the result of query, built by parseCursor, to the listener. manager is set only in start,
 * so cancel and query need start to have run first.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;

public class DownloadTask {

	private String url;
	private String title;
	private long downloadId;
	private AppSession context;
	private DownloadListener listener;
	private DownloadManager manager;

	public DownloadTask(String url, String title, AppSession context,DownloadListener listener) {
		this.url = url;
		this.context = context;
		this.title = title;
		this.listener = listener;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Broadcasts for other downloads, or with no id (-1), do not match downloadId and are
			// ignored.
			long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		     if (downloadId == extraDownloadId)
		     {
		    	 // Unregistering on the first match means the listener is called at most once per
		    	 // start.
		    	 DownloadTask.this.context.game.unregisterReceiver(this);
		    	 listener.onDownloadStatus(query());
		     }
			
		}
	};

	private DownloadResult parseCursor(Cursor cursor) {
		DownloadResult result;
			
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
		String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

		switch(status) {
		case DownloadManager.STATUS_PAUSED:
			result = new DownloadResult(path, DownloadState.PAUSED);
			break;
		case DownloadManager.STATUS_PENDING:
			result = new DownloadResult(path, DownloadState.PENDING);
			break;
		case DownloadManager.STATUS_RUNNING:
			result = new DownloadResult(path, DownloadState.RUNNING);
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			result = new DownloadResult(path, DownloadState.SUCCESS);
			break;
		case DownloadManager.STATUS_FAILED:
			result = new DownloadResult(path, DownloadState.FAILED);
			break;
		// Any status value outside the five known ones maps to UNKNOWN.
		default:
			result = new DownloadResult(path, DownloadState.UNKNOWN);
		};
		
		return result;
	}

	public void start() {
		manager = (DownloadManager) context.game.getSystemService(Context.DOWNLOAD_SERVICE);
	
		Uri Download_Uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered before enqueue, so the completion broadcast for this id cannot arrive before
		// the receiver exists.
		context.game.registerReceiver(receiver, intentFilter);
				
		// Wi-Fi or mobile data is allowed, but not roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		
		//Set Title of Request
		request.setTitle(title);
		 
		//Set Description of Request
		request.setDescription("Android Data download using DownloadManager.");
		
	    //Set Destination of Request
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
		
		downloadId = manager.enqueue(request);
	}
	
	public void cancel() {
		// remove stops the download and deletes any file it has already saved.
		manager.remove(downloadId);
	}
	
	public DownloadResult query() {
		
		DownloadResult result;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
			
		Cursor c = manager.query(query);
		// An id with no row, for example after cancel removed it, yields UNKNOWN with an empty
		// path.
		if(c.moveToFirst()) {
			result = parseCursor(c);	
		} else {
			result = new DownloadResult("", DownloadState.UNKNOWN);
		}
		c.close();
		
		return result;
	}
}
