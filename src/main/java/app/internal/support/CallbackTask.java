/*
 * Runs one of three calls on a measurement service as a ServiceTask, chosen by kind. Kind 0 sends
 * a Bundle payload with the task's timestamp to setConditionalUserProperty. Kind 1 asks for the
 * cached app instance id to be sent to a BundleReceiver. Any other kind reports the payload
 * activity as stopped, using the task's event time. The owner is either the MeasurementClient or
 * the LifecycleCallbacks whose client holds the service, so each branch casts it to match its
 * kind.
 */
package app.internal.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

import wrapping.ValueWrapper;

public final class CallbackTask extends ServiceTask {
    public final Object owner;
    public final int kind;
    public final Object payload;
    /**
     * The payload must match the kind: a Bundle for 0, a BundleReceiver for 1.
     */
    public CallbackTask(MeasurementClient client, Object payload, int kind) {
        super(client, true);
        this.kind = kind;
        this.owner = client;
        this.payload = payload;
    }

    public CallbackTask(LifecycleCallbacks callbacks, Activity activity) {
        super(callbacks.client, true);
        this.kind = 2;
        this.owner = callbacks;
        this.payload = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        switch (this.kind) {
            case 0:
                MeasurementService service = ((MeasurementClient) this.owner).service;
                Objects.requireNonNull(service, "null reference");
                service.setConditionalUserProperty((Bundle) this.payload, this.timestamp);
                return;
            case 1:
                MeasurementService service2 = ((MeasurementClient) this.owner).service;
                Objects.requireNonNull(service2, "null reference");
                service2.getCachedAppInstanceId((BundleReceiver) this.payload);
                return;
            default:
                MeasurementService service3 = ((LifecycleCallbacks) this.owner).client.service;
                Objects.requireNonNull(service3, "null reference");
                ValueWrapper<Activity> activityWrapper = new ValueWrapper<>((Activity) this.payload);
                long time = this.eventTime;
                service3.onActivityStopped(activityWrapper, time);
        }
    }

    /**
     * Only kind 1 has a receiver waiting for a reply, so it gets a null result; the other kinds
     * need no cleanup.
     */
    @Override
    public void cleanup() {
        switch (this.kind) {
            case 1:
                ((BundleReceiver) this.payload).deliverResult(null);
                return;
            default:
                return;
        }
    }
}
