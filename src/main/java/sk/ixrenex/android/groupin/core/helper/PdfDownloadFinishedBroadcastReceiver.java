/*
 * Reacts to a finished download by looking up its row in the system DownloadManager, using the id
 * from the broadcast extras. When that download succeeded, it asks an installed app to view the
 * local file as a PDF. A failed or unmatched download ends without any action, and the query
 * cursor is closed on every path.
 */
package sk.ixrenex.android.groupin.core.helper;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import roboguice.util.Ln;

public class PdfDownloadFinishedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		final Bundle extras = intent.getExtras();

		Cursor cursor = null;
		final DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

		try {
			cursor = downloadManager.query(query);

			// An empty cursor means no download row matches the id, so nothing happens.
			if (cursor.moveToFirst()) {
				final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					final String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
					final String localFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					final String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					final int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

					Ln.d("title: %s, localFileName: %s, localUri: %s, totalBytes: %d", title, localFileName, localUri, totalSize);

					final Intent openIntent = new Intent();
					openIntent.setAction(Intent.ACTION_VIEW);
					openIntent.setDataAndType(Uri.parse(localUri), "application/pdf");
					// Needed because the activity is started from a receiver's context, which is
					// not an activity.
					openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						context.startActivity(openIntent);
					} catch (ActivityNotFoundException e) {
						// No PDF viewer on this device; the file stays in Downloads.
						Ln.w(e, "No activity opens %s", localUri);
					}
				}
			}
		}
		finally {
			// The finally block closes the cursor even when the query or the viewer launch throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
