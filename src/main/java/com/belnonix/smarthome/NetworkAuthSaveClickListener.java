/*
 * Click handler that trims the entered cloud auth code and writes the trimmed text back to the
 * field. It then either warns that the code is empty or starts CloudDriveTask with it on the
 * shared thread pool.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

class NetworkAuthSaveClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkAuthSaveClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing while the progress bar shows, so a running task is not doubled.
		if(!activity.progressBar.isShown()) {
			String authcode = activity.cloudAuthText.getText().toString().trim();
			activity.cloudAuthText.setText(authcode);
			if(authcode.isEmpty()) {
				Toast.makeText(activity.appContext, R.string.cloud_empty_auth,
						Toast.LENGTH_SHORT).show();
			} else {
				new CloudDriveTask(activity).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
						authcode });
			}
		}
	}
}
