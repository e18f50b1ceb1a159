package app.flags;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzks;
import com.google.android.gms.measurement.internal.zzp;
import com.google.android.gms.tasks.RuntimeExecutionException;

import common.Checks;
import marker.ArgsMarker;
import support.BundleTask;
import tasks.ContinuationRunner;
import tasks.DefaultExecutors;
import tasks.TaskCompletion;
import tasks.TaskHandle;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/** Runs one of several small tasks as a {@link Runnable}, chosen by the task type.
 * */
@SuppressWarnings("WeakerAccess")
public final class TaskRunnable implements Runnable {

	public final int taskType;
	public final Object firstArg;
	public final Object secondArg;

	public TaskRunnable(Object firstArg, Object secondArg, int taskType) {
		this.taskType = taskType;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
	}

	/** Same as the other constructor, but takes the two arguments in swapped order. */
	public TaskRunnable(Object secondArg, Object firstArg, int taskType, ArgsMarker marker) {
		this.taskType = taskType;
		this.secondArg = secondArg;
		this.firstArg = firstArg;
	}

	@Override
	public final void run() {
		// Each case casts the two arguments to the types it expects, so a constructor call must
		// pair the task type with matching argument types.
		switch (taskType) {
			case 0:
			{
				((SessionHolder) firstArg).manager.ensureStarted();
				MeasurementWorker worker = ((SessionHolder) firstArg).manager;
				zzp info = (zzp) secondArg;
				// Must run on the measurement executor and after the worker is ready; an empty
				// field n fails the check before onInfo.
				worker.getExecutor().checkCurrent();
				worker.checkReady();
				Checks.checkNotEmpty(info.n);
				worker.onInfo(info);
				break;
			}
			case 1:
			{
				ConditionalProperties properties = (ConditionalProperties) firstArg;
				Bundle bundle = (Bundle) secondArg;
				properties.checkCurrent();
				properties.checkInitialized();
				Objects.requireNonNull(bundle, "null reference");
				String name = bundle.getString("name");
				Checks.checkNotEmpty(name);
				// With measurement disabled the property is left in place and only logged.
				if (!properties.measurement.isEnabled()) {
					properties.measurement.getLogger().infoLog.log("Conditional property not cleared since app measurement is disabled");
				} else {
					// The property carries only the name, so the clear request matches on name and
					// app id.
					zzks property = new zzks(name, 0L, null, "");
					zzau expiredEvent;
					try {
						expiredEvent = properties.measurement.getUtils()
								.createEvent(bundle.getString("app_id"), bundle.getString("expired_event_name"),
								bundle.getBundle("expired_event_params"), "", bundle.getLong("creation_timestamp"), true,
								true);
					} catch (IllegalArgumentException e) {
						// If the expired event cannot be built, nothing is cleared and no further
						// step runs.
						return;
					}
					zzab conditionalProperty = new zzab(bundle.getString("app_id"), "", property, bundle.getLong("creation_timestamp"),
							bundle.getBoolean("active"), bundle.getString("trigger_event_name"), null,
							bundle.getLong("trigger_timeout"), null, bundle.getLong("time_to_live"), expiredEvent);
					properties.measurement.getConnector().clearConditionalProperty(conditionalProperty);
				}
				break;
			}
			case 2:
			{
                // The waiter is expected to wait on this same reference; notify in finally wakes
                // it even when the config read throws, leaving the reference unchanged.
                synchronized (((AtomicReference<?>) secondArg)) {
                    try {
                        ((AtomicReference<Object>) secondArg).set(
                                ((ConditionalProperties) firstArg).measurement.config.getInt(
                                        ((ConditionalProperties) firstArg).measurement.getAppInfo().getAppId(),
                                        FlagRegistry.DEFAULT_TEST_BUNDLE_INTEGER));
                    } finally {
                        ((AtomicReference<Object>) secondArg).notify();
                    }
                }
                break;
			}
			case 3:
			{
				ServiceConnector connector = (ServiceConnector) firstArg;
				MeasurementService service = connector.service;
				// Without a bound service the launch data is dropped, not queued.
				if (service == null) {
					connector.measurement.getLogger().errorLog.log("Discarding data. Failed to send app launch");
				} else {
					try {
						// Local store is marked launched only after the service call succeeds; a
						// RemoteException skips marking, pending data and the disconnect schedule.
						Objects.requireNonNull((zzp) secondArg, "null reference");
						service.sendAppLaunch((zzp) secondArg);
						((ServiceConnector) firstArg).measurement.getLocalStore().markAppLaunched();
						((ServiceConnector) firstArg).sendPendingData(service, null, (zzp) secondArg);
						((ServiceConnector) firstArg).scheduleDisconnect();
					} catch (RemoteException e) {
						((ServiceConnector) firstArg).measurement.getLogger().errorLog.log("Failed to send app launch to the service", e);
					}
				}
				break;
			}
			case 4:
			{
                // Clears the connecting flag under the state's lock, and only an unconnected
                // connector takes the new service, so a second callback is ignored.
                synchronized (((ConnectionState) firstArg)) {
                    ((ConnectionState) firstArg).connecting = false;
                    if (!((ConnectionState) firstArg).connector.isConnected()) {
                        ((ConnectionState) firstArg).connector.measurement.getLogger().debugLog.log("Connected to remote service");
                        ServiceConnector connector = ((ConnectionState) firstArg).connector;
                        MeasurementService service = (MeasurementService) secondArg;
                        connector.checkCurrent();
                        Objects.requireNonNull(service, "null reference");
                        connector.service = service;
                        connector.scheduleDisconnect();
                        // The service is set before flushing so queued work sees a live
                        // connection.
                        connector.flushQueue();
                    }
                }
                break;
			}
			case 5:
			{
				TaskHandle next;
				try {
					next = ((ContinuationRunner) firstArg).continuation.then(((TaskHandle) secondArg).getResult());
				} catch (RuntimeExecutionException e) {
					// A wrapped checked cause is unwrapped so the completion reports the original
					// exception; anything else is reported as the wrapper itself.
					if (e.getCause() instanceof Exception) {
						ContinuationRunner runner = (ContinuationRunner) firstArg;
						Exception cause = (Exception) e.getCause();
						runner.completion.setException(cause);
						return;
					}
					((ContinuationRunner) firstArg).completion.setException(e);
					return;
				} catch (CancellationException e) {
					((ContinuationRunner) firstArg).completion.setCanceled();
					return;
				} catch (Exception e) {
					((ContinuationRunner) firstArg).completion.setException(e);
					return;
				}
				// A continuation must return a task; null is turned into a NullPointerException
				// failure.
				if (next == null) {
					ContinuationRunner runner = (ContinuationRunner) firstArg;
					NullPointerException error = new NullPointerException("Continuation returned null");
					runner.completion.setException(error);
				} else {
					Executor executor = DefaultExecutors.LISTENER_EXECUTOR;
					// The runner listens for success, failure and cancel, so the outer completion
					// follows whichever way the next task ends.
					next.addOnSuccessListener(executor, (ContinuationRunner) firstArg);
					next.addOnFailureListener(executor, (ContinuationRunner) firstArg);
					next.addOnCanceledListener(executor, (ContinuationRunner) firstArg);
				}
				break;
			}
			case 6:
			{
				// Non-Exception throwables are wrapped because the completion only accepts an
				// Exception.
				try {
					((TaskCompletion) secondArg).setResult(((Callable<?>) firstArg).call());
				} catch (Exception e) {
					((TaskCompletion) secondArg).setException(e);
				} catch (Throwable e) {
					((TaskCompletion) secondArg).setException(new RuntimeException(e));
				}
				break;
			}
			default:
			{
				com.google.android.play.core.assetpacks.s_2 assetPackService = (com.google.android.play.core.assetpacks.s_2) secondArg;
				Bundle bundle = (Bundle) firstArg;
				com.google.android.play.core.assetpacks.c1 callRunner = assetPackService.g;
				Objects.requireNonNull(callRunner);
				// The extractor loop only starts when the call runner returns true for this
				// bundle.
				if ((Boolean) callRunner.c(new BundleTask(callRunner, bundle))) {
					com.google.android.play.core.assetpacks.q0_2 extractor = assetPackService.h;
					Objects.requireNonNull(extractor);
					androidx.appcompat.app.n_2 log = com.google.android.play.core.assetpacks.q0_2.k;
					log.a("Run extractor loop");
					// The compare-and-set lets only one thread run the loop; others log and
					// return, and the flag is reset when the queue runs dry.
					if (extractor.j.compareAndSet(false, true)) {
						while (true) {
							com.google.android.play.core.assetpacks.v0_2 task;
							try {
								task = extractor.i.a();
							} catch (com.google.android.play.core.assetpacks.p0_2 error) {
								com.google.android.play.core.assetpacks.q0_2.k.e("Error while getting next extraction task: %s",
										error.getMessage());
								// A negative n means no session to fail, so only the message is
								// logged; the loop then ends as if the queue were empty.
								if (error.n >= 0) {
									((com.google.android.play.core.assetpacks.l2_2) extractor.h.a()).j(error.n);
									extractor.a(error.n, error);
								}
								task = null;
							}
							if (task == null) {
								break;
							}
							try {
								if (task instanceof com.google.android.play.core.assetpacks.j0_2) {
									extractor.b.a((com.google.android.play.core.assetpacks.j0_2) task);
									continue;
								}
								if (task instanceof com.google.android.play.core.assetpacks.c2_2) {
									extractor.c.a((com.google.android.play.core.assetpacks.c2_2) task);
									continue;
								}
								if (task instanceof com.google.android.play.core.assetpacks.l1_2) {
									extractor.d.a((com.google.android.play.core.assetpacks.l1_2) task);
									continue;
								}
								if (task instanceof com.google.android.play.core.assetpacks.o1_2) {
									extractor.e.a((com.google.android.play.core.assetpacks.o1_2) task);
									continue;
								}
								if (task instanceof com.google.android.play.core.assetpacks.t1_2) {
									extractor.f.a((com.google.android.play.core.assetpacks.t1_2) task);
									continue;
								}
								if (task instanceof com.google.android.play.core.assetpacks.v1_2) {
									extractor.g.a((com.google.android.play.core.assetpacks.v1_2) task);
									continue;
								}
								com.google.android.play.core.assetpacks.q0_2.k.e("Unknown task type: %s",
										task.getClass().getName());
							} catch (Exception e) {
								com.google.android.play.core.assetpacks.q0_2.k.e("Error during extraction task: %s",
										e.getMessage());
								((com.google.android.play.core.assetpacks.l2_2) extractor.h.a()).j(task.n);
								extractor.a(task.n, e);
							}
						}
						extractor.j.set(false);
						return;
					}
					log.h("runLoop already looping; return");
				}
				break;
			}
		}
	}

}
