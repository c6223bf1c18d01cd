/*
 * Timer task that checks network availability on each run and posts the online or offline runnable
 * through the settings' runOnUiThread. Both runnables reach the settings through this task's
 * field.
 */
package com.quatevo.wallpaper.nature;

import com.quatevo.leengl.util.NetworkUtils;

import java.util.TimerTask;

class SettingsUpdateTask extends TimerTask
{
	final NatureSettings settings;

	SettingsUpdateTask(NatureSettings settings){
		this.settings = settings;
	}

	@Override
	public void run()
	{
		if(NetworkUtils.isNetworkAvailable())
			settings.runOnUiThread(new OnlineUpdateRunnable(this));
		else
			settings.runOnUiThread(new OfflineUpdateRunnable(this));
	}
}
