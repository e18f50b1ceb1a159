// Stands in for Crashlytics' stack trace trimming interface that app.callfilter.Intrinsics implements (not served).
package com.google.firebase.crashlytics.internal.stacktrace

/** Trims repeated frames out of a stack trace. */
interface StackTraceTrimmingStrategy {
    fun getTrimmedStackTrace(stackTraceElements: Array<StackTraceElement>): Array<StackTraceElement>
}
