/*
 * Runnable that the update task posts when no network is available; it starts the clock updates on
 * the shared settings.
 */
package com.quatevo.wallpaper.nature;

class OfflineUpdateRunnable implements Runnable{
	final SettingsUpdateTask timerTask;

	OfflineUpdateRunnable(SettingsUpdateTask timerTask){
		this.timerTask = timerTask;
	}

	@Override
	public void run()
	{
		this.timerTask.settings.startClockUpdates();
	}
}
