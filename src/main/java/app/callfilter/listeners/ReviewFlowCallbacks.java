/*
 * Holds two untyped references whose meaning depends on which interface method runs, so one class
 * serves three unrelated callbacks. onComplete treats them as a review manager and the help
 * activity, and launches the review flow once the review-info request succeeds. execute treats
 * them as an event database and a delivery context, loads that context's stored events and
 * attaches their metadata. call treats them as an uploader and an Iterable and records every item.
 * Each instance must be built with the pair that matches the method it will serve, because every
 * method casts without checking.
 */
package app.callfilter.listeners;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import callfilter.app.HelpUsActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import persistence.EventDatabase;
import persistence.SimpleStoredEvent;
import persistence.StoredEvent;
import readers.EventRowReader;
import readers.MetadataRowReader;
import runtime.DeliveryContext;
import runtime.EventRecord;
import synchronization.SyncGuard;
import tasks.PendingTask;
import tasks.TaskCompleteListener;
import tasks.TaskRunners;
import upload.EventUploader;

public final class ReviewFlowCallbacks
implements TaskCompleteListener,
SyncGuard.Work,
EventDatabase.Transaction {
    public final Object first;
    public final Object second;

    public ReviewFlowCallbacks(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public void onComplete(PendingTask task) {
        ReviewManager manager = (ReviewManager) this.first;
        HelpUsActivity helpUsActivity = (HelpUsActivity) this.second;
        Intrinsics.checkNotNullParameter(manager, "$manager");
        Intrinsics.checkNotNullParameter(helpUsActivity, "this$0");
        Intrinsics.checkNotNullParameter(task, "request");
        // On failure the exception is logged and nothing else happens, so no review screen
        // appears.
        if (task.isSuccessful()) {
            Object result = task.getResult();
            Intrinsics.checkNotNullExpressionValue(result, "request.result");
            // The successful result is the ReviewInfo that launching the flow needs. The null
            // checks above throw first if the manager, the activity or the task is null.
            PendingTask flowTask = manager.launchReviewFlow(helpUsActivity, (ReviewInfo) result);
            ReviewTaskCallbacks listener = ReviewTaskCallbacks.LAUNCH_FLOW;
            Objects.requireNonNull(flowTask);
            // Attaches two listeners to the flow task: LAUNCH_FLOW, which runs on the default
            // runner, and PlatformResultHelper's onComplete. That onComplete ignores kind and only
            // logs whether the task succeeded.
            flowTask.addListener(TaskRunners.DEFAULT, listener);
            flowTask.addOnCompleteListener(PlatformResultHelper.INSTALLER_NAME);
        } else {
            Log.d("Screener", Intrinsics.stringPlus("In-app review request failed (2), reason=", task.getException()));
        }
    }

    @Override
    public Object execute(Object object) {
        EventDatabase eventDatabase = (EventDatabase) this.first;
        DeliveryContext context = (DeliveryContext) this.second;
        SQLiteDatabase database = (SQLiteDatabase) object;
        Objects.requireNonNull(eventDatabase);
        ArrayList arrayList = new ArrayList<>();
        // When the context has no stored id, no event query runs and the list stays empty.
        Long contextId = eventDatabase.findContextId(database, context);
        int index = 0;
        if (contextId != null) {
            // Queries at most the configured limit of rows. The cursor goes to an EventRowReader
            // that is given arrayList and the context.
            EventDatabase.withCursor(database.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(eventDatabase.config.getQueryLimit())), new EventRowReader(eventDatabase, arrayList, context));
        }
        HashMap map = new HashMap<>();
        // Collect the metadata of all loaded events in one query.
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (; index < arrayList.size(); ++index) {
            builder.append(((StoredEvent) arrayList.get(index)).getId());
            if (index < arrayList.size() - 1) {
                builder.append(',');
            }
        }
        builder.append(')');
        // The loop below reads map as an event id mapped to a set of Metadata.
        EventDatabase.withCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, builder.toString(), null, null, null, null), new MetadataRowReader(map, 6));
        // Replace each event that has metadata with a copy carrying it.
        ListIterator iterator = arrayList.listIterator();
        while (iterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) iterator.next();
            // Events that have no metadata stay in the list exactly as they were loaded.
            if (!map.containsKey(storedEvent.getId())) {
                continue;
            }
            // Stored events are replaced, not changed in place. The record is copied through its
            // builder, the metadata is added, and a new SimpleStoredEvent with the same id and
            // context takes the old slot through iterator.set, which keeps the list order.
            EventRecord.Builder eventBuilder = storedEvent.getEvent().toBuilder();
            for (EventDatabase.Metadata metadata : (Set<EventDatabase.Metadata>) map.get(storedEvent.getId())) {
                eventBuilder.addMetadata(metadata.name, metadata.value);
            }
            long id = storedEvent.getId();
            DeliveryContext eventContext = storedEvent.getContext();
            EventRecord event = eventBuilder.build();
            iterator.set(new SimpleStoredEvent(id, eventContext, event));
        }
        // This list, possibly empty, is the callback's result.
        return arrayList;
    }

    @Override
    public Object call() {
        EventUploader uploader = (EventUploader) this.first;
        Iterable iterable = (Iterable) this.second;
        // Records every item in the uploader's store and returns null, because this work produces
        // no value.
        uploader.store.recordAll(iterable);
        return null;
    }
}
