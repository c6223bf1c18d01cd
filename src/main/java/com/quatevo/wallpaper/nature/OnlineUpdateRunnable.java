/*
 * Runnable that the update task posts when the network is available; it asks the shared settings
 * to update day-time info.
 */
package com.quatevo.wallpaper.nature;

class OnlineUpdateRunnable implements Runnable{
	final SettingsUpdateTask timerTask;

	OnlineUpdateRunnable(SettingsUpdateTask timerTask){
		this.timerTask = timerTask;
	}

	@Override
	public void run()
	{
		this.timerTask.settings.updateDayTimeInfo();
	}
}
