/*
 * Bundles null-check and exception helpers with several unrelated instance services whose
 * behaviour is chosen by the single id field. The static checks build an exception, use
 * sanitizeStackTrace to drop every frame up to the last one from this class, and then throw it.
 * The instance methods read id in three ways: as a repeat cap when trimming stack traces, as a
 * variant switch for the split-loading interfaces, and as the JobScheduler job id for scheduling
 * and the pending-job lookup. unpackZip does not read id.
 */
package app.callfilter

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import callfilter.app.services.AutoUpdateService

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.zip.ZipInputStream

import splitcompat.ArchiveLoader
import splitcompat.DefaultSplitLoader
import splitcompat.ExtensionSplitLoader
import splitcompat.LoaderCollector
import splitcompat.OptimizedFileCheck
import splitcompat.ReflectiveCallException
import splitcompat.Reflection
import splitcompat.SplitLoader

import kotlin.UninitializedPropertyAccessException

/**
 * [id] is the job id, the repeat limit or the implementation variant, depending on the caller.
 */
class Intrinsics(@JvmField val id: Int) : StackTraceTrimmingStrategy, OptimizedFileCheck, ArchiveLoader, LoaderCollector, SplitLoader {

    /**
     * The no-argument form fixes id at 89, and that one value then serves as repeat cap, variant
     * and job id alike.
     */
    constructor() : this(89)

    companion object {
        // Two nulls are equal, and a null on only one side gives false; otherwise the result comes
        // from equals on the first argument.
        @JvmStatic
        fun safeEquals(o: Any?, obj: Any?): Boolean {
            if (o == null) {
                return obj == null
            }
            return o == obj
        }

        @JvmStatic
        fun checkNotNull(`object`: Any?) {
            if (`object` == null) {
                val e = NullPointerException()
                sanitizeStackTrace(e, Intrinsics::class.java.name)
                throw e
            }
        }

        @JvmStatic
        fun checkNotNullWithMessage(`object`: Any?, message: String?) {
            if (`object` == null) {
                val e = NullPointerException(message + " must not be null")
                sanitizeStackTrace(e, Intrinsics::class.java.name)
                throw e
            }
        }

        @JvmStatic
        fun checkParameterNotNull(`object`: Any?, paramName: String?) {
            if (`object` == null) {
                val e = NullPointerException(parameterNullMessage(paramName))
                sanitizeStackTrace(e, Intrinsics::class.java.name)
                throw e
            }
        }

        @JvmStatic
        fun checkArgumentNotNull(`object`: Any?, paramName: String?) {
            if (`object` == null) {
                val e = IllegalArgumentException(parameterNullMessage(paramName))
                sanitizeStackTrace(e, Intrinsics::class.java.name)
                throw e
            }
        }

        @JvmStatic
        fun parameterNullMessage(paramName: String?): String {
            // Reads a fixed depth, 4, into the current thread's trace, so the reported class and
            // method depend on how many frames lie between the caller and this line. A direct call
            // names a different frame than a call through a check method, and a trace shorter than
            // five frames throws an index exception.
            val caller = Thread.currentThread().stackTrace[4]
            val className = caller.className
            val methodName = caller.methodName
            return "Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName
        }

        @JvmStatic
        fun throwReifiedUnsupported() {
            throw UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.")
        }

        @JvmStatic
        fun throwReifiedUnsupportedInline() {
            throw UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.")
        }

        /**
         * Clears the trace lines at the top of the stack trace,
         * up to and including the last frame of the given class.
         */
        @JvmStatic
        fun sanitizeStackTrace(throwable: Throwable, classNameToDrop: String): Throwable {
            val stackTrace = throwable.stackTrace
            val size = stackTrace.size

            // A value of -1 means the class never appears, so the copy starts at 0 and keeps the
            // whole trace. The scan covers every frame, so a matching frame deep in the trace also
            // drops everything above it. For example, [Intrinsics, Intrinsics, Caller, Main] gives
            // 1 and leaves [Caller, Main].
            var lastIntrinsic = -1
            for (i in 0 until size) {
                if (classNameToDrop == stackTrace[i].className) {
                    lastIntrinsic = i
                }
            }

            val newStackTrace = Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size)
            throwable.stackTrace = newStackTrace
            return throwable
        }

        /**
         * Force clear the unnecessary trace lines at the top of the stack trace
         * to prevent the stacktrace elements of Intrinsics in the stacktrace.
         */
        @JvmStatic
        fun throwUninitializedProperty(propertyName: String?) {
            val exception = UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized")
            sanitizeStackTrace(exception, Intrinsics::class.java.name)
            throw exception
        }

        @JvmStatic
        fun concat(str: String?, param: Any?): String {
            return str + param
        }

        @JvmStatic
        fun compareInts(a: Int, b: Int): Int {
            // Returns only -1, 0 or 1, never a difference, so extreme values cannot overflow.
            return if (a < b) -1 else if (a == b) 0 else 1
        }
    }

    /** Keeps at most [id] repetitions of each repeated interval of frames. */
    override fun getTrimmedStackTrace(stackTraceElements: Array<StackTraceElement>): Array<StackTraceElement> {
        val maxRepeats = id
        // Maps each frame to the index where it last started a step; meeting that frame again
        // marks a candidate interval from that index up to just before the current one.
        val seenElements = HashMap<StackTraceElement, Int>()

        val collapsed = arrayOfNulls<StackTraceElement>(stackTraceElements.size)
        // Counts the back-to-back copies of the current interval already kept, including the first
        // one; it resets to 1 whenever a frame is written singly.
        var repeatCount = 1
        var collapsedIdx = 0

        var i = 0
        while (i < stackTraceElements.size) {
            val currentElement = stackTraceElements[i]
            val seenIndex = seenElements[currentElement]
            var lastIndex = i

            var shouldBeCollapsed = false

            if (seenIndex != null) {
                // The interval is collapsed only if the next intervalLength frames from i fit in
                // the array and match the earlier interval frame by frame.
                val intervalLength = i - seenIndex
                var intervalsEqual = true
                if (i + intervalLength <= stackTraceElements.size) {
                    for (j in 0 until intervalLength) {
                        if (stackTraceElements[seenIndex + j] != stackTraceElements[i + j]) {
                            intervalsEqual = false
                            break
                        }
                    }
                } else {
                    intervalsEqual = false
                }
                if (intervalsEqual) {
                    shouldBeCollapsed = true
                    // Example with id 2: [A,B,A,B,A,B,C] keeps the first A,B and copies the second
                    // (repeatCount goes from 1 to 2). It then skips the third and returns
                    // [A,B,A,B,C]. With id 1, the result would be [A,B,C].
                    if (repeatCount < maxRepeats) {
                        System.arraycopy(stackTraceElements, i, collapsed, collapsedIdx, intervalLength)
                        collapsedIdx += intervalLength
                        ++repeatCount
                    }
                    // skip the repeated interval
                    lastIndex = i + intervalLength - 1
                }
            }

            if (!shouldBeCollapsed) {
                collapsed[collapsedIdx++] = stackTraceElements[i]
                repeatCount = 1
            }

            // Only the frame that starts each step is recorded, so frames inside a skipped
            // interval keep their older index.
            seenElements[currentElement] = i
            i = lastIndex + 1
        }

        val result = arrayOfNulls<StackTraceElement>(collapsedIdx)
        System.arraycopy(collapsed, 0, result, 0, collapsedIdx)
        // When nothing was dropped, the original array is returned rather than the copy.
        if (collapsedIdx < stackTraceElements.size) {
            @Suppress("UNCHECKED_CAST")
            return result as Array<StackTraceElement>
        }
        return stackTraceElements
    }

    /**
     * Only id 1 does a real check. It looks up a static optimizedPathFor on obj's class, calls it
     * with file and directory, and reports whether the returned path exists. Every other id
     * answers true without touching the file system.
     */
    override fun isOptimized(obj: Any, file: File, directory: File): Boolean {
        when (id) {
            1 -> {
                val type = obj.javaClass
                val method = Reflection.declaredMethod(type, "optimizedPathFor", File::class.java, File::class.java)
                val path = try {
                    // Reflection failures are rethrown as ReflectiveCallException, with the cause kept.
                    String::class.java.cast(method.invoke(null, file, directory))
                } catch (e: Exception) {
                    throw ReflectiveCallException(String.format("Failed to invoke static method %s on type %s", "optimizedPathFor", type), e)
                }
                // A null result from the invoked method fails this cast outside the try, so it is
                // not wrapped in ReflectiveCallException.
                return File(path as String).exists()
            }
            else -> return true
        }
    }

    override fun loadArchive(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean {
        // Variant 2 uses the extension loader with "zip"; all other ids use the default loader.
        return when (id) {
            2 -> ExtensionSplitLoader.loadArchive(loader, file, directory, flag, "zip")
            else -> DefaultSplitLoader.loadArchive(loader, file, directory, flag)
        }
    }

    /**
     * Variant 2 hands the extension loader a new Intrinsics(2), whose own loadArchive and
     * collectLoaders also take the id-2 branch.
     */
    override fun collectLoaders(loader: ClassLoader, set: MutableSet<Any?>) {
        when (id) {
            2 -> ExtensionSplitLoader.collectLoaders(loader, set, Intrinsics(2))
            else -> DefaultSplitLoader.collectLoaders(loader, set)
        }
    }

    /**
     * Matches on job id alone, so any pending job scheduled with the same id counts, whatever its
     * service or settings.
     */
    fun isJobPending(context: Context): Boolean {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        for (info in scheduler.allPendingJobs) {
            if (info.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Schedules AutoUpdateService as a persisted periodic job under id that needs any network;
     * scheduling again with the same id replaces the earlier job.
     */
    fun scheduleUpdateJob(context: Context, interval: Long) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val name = ComponentName(context, AutoUpdateService::class.java)
        val builder = JobInfo.Builder(id, name)
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        builder.setPeriodic(interval)
        val sdk = Build.VERSION.SDK_INT
        // The network size estimate exists only from API 28 and the battery-not-low condition only
        // from API 26, so each call is guarded by the running SDK level.
        if (sdk >= 28) {
            builder.setEstimatedNetworkBytes(2409600L, 1L)
        }
        builder.setPersisted(true)
        if (sdk >= 26) {
            builder.setRequiresBatteryNotLow(true)
        }
        scheduler.schedule(builder.build())
    }

    fun unpackZip(path: String, zipname: String, targetDir: String): Boolean {
        var zipStream: ZipInputStream? = null
        var out: FileOutputStream? = null
        try {
            // Paths are joined by plain concatenation, so path and targetDir need their own
            // trailing separator.
            val stream = FileInputStream(concat(path, zipname))
            zipStream = ZipInputStream(BufferedInputStream(stream))
            val buffer = ByteArray(1024)
            while (true) {
                val entry = zipStream.nextEntry ?: break
                val name = entry.name ?: ""
                // skip entries that would escape the target directory
                if (name.split('/', '\\').contains("..")) {
                    continue
                }
                if (entry.isDirectory) {
                    // Directory entries are created with mkdirs. A file entry whose parent
                    // directory does not exist yet makes FileOutputStream throw, which ends the
                    // whole unpack with false.
                    File(concat(targetDir, name)).mkdirs()
                    continue
                }
                out = FileOutputStream(concat(targetDir, name))
                while (true) {
                    val read = zipStream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    out.write(buffer, 0, read)
                }
                // Each entry's output is closed before the next one opens, so only the last opened
                // stream can still be open when finally runs.
                out.close()
                zipStream.closeEntry()
            }
            zipStream.close()
            return true
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().log("This is the unpackZip func exception!")
            FirebaseCrashlytics.getInstance().log(concat("ZIP: ", zipname))
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        } finally {
            // These streams may already be closed on the success path, and closing them again has
            // no effect.
            out?.close()
            zipStream?.close()
        }
    }
}
