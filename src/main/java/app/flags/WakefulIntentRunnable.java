/*
 * Deferred service task that checks, when run, whether its start id is the last pending request.
 */
package app.flags;

import android.content.Intent;

public final class WakefulIntentRunnable implements Runnable {

	public final AppService service;
	public final int startId;
	public final MeasurementLogger logger;
	public final Intent intent;

	public WakefulIntentRunnable(AppService service, final int startId, MeasurementLogger logger, Intent intent) {
		this.service = service;
		this.startId = startId;
		this.logger = logger;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Only in that case does it log and complete the wakeful intent. Otherwise run does
		// nothing.
		if (service.callbacks.finishIfLast(startId)) {
			logger.infoLog.log("Local AppMeasurementService processed last upload request. StartId", startId);
			service.getLogger().infoLog.log("Completed wakeful intent.");
			service.callbacks.completeWakefulIntent(intent);
		}
	}

}
