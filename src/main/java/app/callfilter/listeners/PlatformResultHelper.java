/*
 * Bundles several small callbacks in one class, with each shared constant fixing a kind code.
 * Which interface method the caller invokes decides the behaviour: apply reads the installer
 * package name from a Context, onComplete logs whether a review request succeeded, execute reads a
 * Cursor, parse reads a JSON object, and release does nothing. Only execute and parse look at
 * kind. apply and onComplete ignore it, so every constant behaves the same for those two.
 */
package app.callfilter.listeners;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.internal.model.BinaryImage;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.IOException;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import lifecycle.Cleanup;
import persistence.EventDatabase;
import reports.ReportJson;
import tasks.PendingTask;
import tasks.TaskCompleteListener;
import versions.ValueExtractor;

public final class PlatformResultHelper implements TaskCompleteListener, ValueExtractor, EventDatabase.Transaction, Cleanup.Releasable, ReportJson.EntryParser {
    /**
     * No constant uses kind 2. Kinds 4 and 5 both fall into execute's default branch and act the
     * same there.
     */
    public static final PlatformResultHelper INSTALLER_NAME = new PlatformResultHelper(0);
    public static final PlatformResultHelper BINARY_INFO_PARSER = new PlatformResultHelper(1);
    public static final PlatformResultHelper HAS_ROWS_CHECKER = new PlatformResultHelper(3);
    public static final PlatformResultHelper FIRST_LONG_READER = new PlatformResultHelper(4);
    public static final PlatformResultHelper CURSOR_LONG_READER = new PlatformResultHelper(5);
    public static final PlatformResultHelper OBJECT_PARSER = new PlatformResultHelper(6);
    public static final PlatformResultHelper NO_OP = new PlatformResultHelper(7);
    public final int kind;

    public PlatformResultHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object object) {
        Context context = (Context) object;
        // getInstallerPackageName returns null when no installer is recorded for the app. That
        // case is returned as an empty string instead of being passed to safeValue.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerPackageName != null ? FirebaseCommonRegistrar.safeValue(installerPackageName) : "";
    }

    @Override
    public void onComplete(PendingTask task) {
        Intrinsics.checkNotNullParameter(task, "task");
        // Only success or failure is logged. The task's result and its exception are never read
        // here.
        if (task.isSuccessful()) {
            Log.d("Screener", "In-app review request success");
        } else {
            Log.d("Screener", "In-app review request failed");
        }
    }

    @Override
    public Object execute(Object object) {
        int kind = this.kind;
        boolean hasRows = false;
        switch (kind) {
            case 3: {
                Cursor cursor = (Cursor) object;
                // Returns true when the cursor has at least one row and false otherwise, without
                // moving the cursor.
                return cursor.getCount() > 0 ? true : hasRows;
            }
            default: {
                Cursor cursor = (Cursor) object;
                // Every kind except 3 ends here. It advances one row and returns that row's first
                // column as a Long, or null when no further row exists.
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
            }
        }
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        switch (kind) {
            case 6:
                // Kind 6 hands the whole object to ReportJson.parseObject. Every other kind,
                // including BINARY_INFO_PARSER's 1, builds a BinaryImage below.
                return ReportJson.parseObject(reader);
            default: {
                reader.beginObject();
                Long baseAddress = null;
                Long size = null;
                String name = null;
                String uuid = null;
                // Fields may arrive in any order. Unknown names are skipped with skipValue, so
                // extra properties do not stop the parse.
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "name":
                            name = reader.nextString();
                            // Rejects a null name at once with the message Null name.
                            Objects.requireNonNull(name, "Null name");
                            continue;
                        case "size":
                            size = reader.nextLong();
                            continue;
                        case "uuid":
                            // The uuid is stored Base64-encoded.
                            byte[] bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                            uuid = new String(bytes, CrashlyticsReport.UTF_8);
                            continue;
                        case "baseAddress":
                            baseAddress = reader.nextLong();
                            continue;
                        default:
                            reader.skipValue();
                            continue;
                    }
                }
                reader.endObject();
                String missing;
                // Collects the names of missing required fields. For example, an object holding
                // only name yields " baseAddress size", and the exception lists both. uuid is
                // optional and may stay null.
                if (baseAddress == null) {
                    missing = " baseAddress";
                } else {
                    missing = "";
                }
                if (size == null) {
                    missing = missing + " size";
                }
                if (name == null) {
                    missing = missing + " name";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                return new BinaryImage(baseAddress, size, name, uuid, null);
            }
        }
    }

    @Override
    public void release() {
    }
}
