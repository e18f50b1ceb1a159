/*
 * Backs up and restores the app's data. SQLite database files are copied byte for byte between the
 * app's databases folder and a folder path, and each SharedPreferences file is stored as one
 * Java-serialized map. A restore starts in onActivityResult for request 766: the chosen document
 * is copied into a cache temp file, checked by isValidBackup, unpacked into cache/backup, then
 * passed to restorePreferences and restoreDatabase before that folder is deleted. initDatabases
 * must run before restoreDatabase, which only overwrites files that already exist. Every step
 * reports through appendStatus, and caught exceptions also go to Crashlytics.
 */
package callfilter.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.db.BlockListHelper
import app.db.CallDatabase
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener
import app.callfilter.Intrinsics

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.io.PrintWriter
import java.io.StringWriter
import java.util.zip.ZipException
import java.util.zip.ZipFile

class BackupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val toolbarForBtn = findViewById<Toolbar>(R.id.toolbar)
        delegate.setSupportActionBar(toolbarForBtn)
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 戻るボタン生成
        supportActionBar?.setDisplayShowHomeEnabled(true)


        findViewById<Button>(R.id.buttonSaveBackupTo).setOnClickListener(ButtonClickListener2(this, 1))

        findViewById<Button>(R.id.buttonLoadFrom).setOnClickListener(MainClickListener(this, 1))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends rather than replaces, so the status view reads as a log: starting empty, appending
     * "A" then "B" gives "A \nB \n".
     */
    fun appendStatus(text: String) {
        val tv = findViewById<View>(R.id.textStatus) as TextView
        val text = tv.text.toString() + text + " \n"
        val tv2 = findViewById<View>(R.id.textStatus) as TextView
        tv2.text = text
    }

    fun stackTraceToString(e: Exception): String {
        val errors = StringWriter()
        e.printStackTrace(PrintWriter(errors))
        var text = errors.toString()
        return text
    }

    /**
     * Copies a backed-up file over the live database of the same name. backupPath is concatenated
     * directly, so it must end with a separator, e.g. "<cache>/backup/" + "bwDB". Returns false
     * only when an exception is caught.
     */
    fun restoreDatabase(name: String, backupPath: String): Boolean {
        try {
            val sd = Environment.getDataDirectory()
            val packageName = this.packageName
            val currentDBPath = "$sd/data/$packageName/databases/$name"
            val backupDBPath = "$backupPath$name"
            val currentDB = File(currentDBPath)
            // Failed permission checks only add a status line; the copy is still attempted, and
            // any resulting exception is caught below.
            if (!currentDB.canWrite()) {
                appendStatus(getString(R.string.errorDbNotWritable) + currentDB)
            }
            val backupDB = File(backupDBPath)
            if (!backupDB.canRead()) {
                appendStatus(getString(R.string.errorDbFileBackupNotWritable) + backupDBPath)
            }
            // If the live database is missing, the copy is skipped and true is still returned,
            // which is why initDatabases runs first. Opening a FileOutputStream truncates the
            // target before the backup is transferred.
            if (currentDB.exists()) {
                FileInputStream(backupDB).channel.use { src ->
                    FileOutputStream(currentDB).channel.use { dst -> dst.transferFrom(src, 0, src.size()) }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            appendStatus(stackTraceToString(e))
            // A failed copy returns false, so the caller does not announce the restore.
            return false
        }
        return true
    }

    /**
     * Opens and closes both databases so that, as SQLiteOpenHelper does on first open, their files
     * exist and restoreDatabase has a target to overwrite.
     */
    fun initDatabases() {
        val onlineBlackList = BlockListHelper(this)
        onlineBlackList.readableDatabase.close()
        val recentCalls = CallDatabase(this)
        recentCalls.readableDatabase.close()
    }

    /**
     * Works the other way from restoreDatabase: the live database is copied to backupPath + name,
     * and a missing source only adds errorDbNotFound to the status.
     */
    fun backupDatabase(name: String, backupPath: String): Boolean {
        try {
            val sd = Environment.getDataDirectory()
            val packageName = this.packageName
            val currentDBPath = "$sd/data/$packageName/databases/$name"
            val backupDBPath = "$backupPath$name"
            val currentDB = File(currentDBPath)
            val backupDB = File(backupDBPath)
            if (currentDB.exists()) {
                FileInputStream(currentDB).channel.use { src ->
                    FileOutputStream(backupDB).channel.use { dst -> dst.transferFrom(src, 0, src.size()) }
                }
            } else {
                appendStatus(getString(R.string.errorDbNotFound))
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            appendStatus(stackTraceToString(e))
            return true
        }
        return true
    }

    /**
     * Serializes the whole key-to-value map of one preferences file into dstFile, in the form
     * restorePreferences reads back.
     */
    fun backupPreferences(dstFile: File, preferencesName: String): Boolean {
        var output: ObjectOutputStream? = null
        return try {
            output = ObjectOutputStream(FileOutputStream(dstFile))
            val pref = getSharedPreferences(preferencesName, MODE_PRIVATE)
            // Only the map of preference values is serialized
            output.writeObject(pref.all)
            true
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            appendStatus(stackTraceToString(e))
            false
        } finally {
            // Closing runs on every path; a failing flush or close is only reported and does not
            // change the result already chosen.
            try {
                output?.flush()
                output?.close()
            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                appendStatus(stackTraceToString(e))
            }
        }
    }

    /**
     * Replaces one preferences file with the map stored in dstFile. A missing file returns false
     * and changes nothing. Otherwise the editor is cleared and refilled, and because the clear
     * only takes effect at apply(), a read failure leaves the old values in place.
     */
    fun restorePreferences(dstFile: File, preferencesName: String): Boolean {
        if (!dstFile.exists()) {
            appendStatus(getString(R.string.messageBackupNotFound))
            return false
        }
        var input: ObjectInputStream? = null
        // Classes that a serialized map of preference values consists of
        val preferenceClasses = setOf(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.Boolean",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.String"
        )
        return try {
            // resolveClass rejects any class outside preferenceClasses with InvalidClassException,
            // an IOException caught below, so the stream can only yield the map and its boxed
            // values.
            input = object : ObjectInputStream(FileInputStream(dstFile)) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    // java.lang.Number is listed because the serialized forms of Integer, Long and
                    // Float also describe their superclass Number. HashSet passes this check, but
                    // the loop below has no branch for sets, so set values are dropped.
                    if (desc.name !in preferenceClasses) {
                        throw InvalidClassException(desc.name, "Unexpected class in preference backup")
                    }
                    return super.resolveClass(desc)
                }
            }
            val editPrefs = getSharedPreferences(preferencesName, MODE_PRIVATE).edit()
            editPrefs.clear()
            val entries = input.readObject() as Map<*, *>
            for ((key, v) in entries) {
                // Values of other types are skipped
                when (v!!) {
                    is Boolean -> editPrefs.putBoolean(key as String?, v as Boolean)
                    is Float -> editPrefs.putFloat(key as String?, v as Float)
                    is Int -> editPrefs.putInt(key as String?, v as Int)
                    is Long -> editPrefs.putLong(key as String?, v as Long)
                    is String -> editPrefs.putString(key as String?, v as String)
                }
            }
            // apply() commits the cleared and refilled values together and writes them to disk
            // asynchronously.
            editPrefs.apply()
            true
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            appendStatus(stackTraceToString(e))
            false
        } catch (e: ClassNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            appendStatus(stackTraceToString(e))
            false
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                appendStatus(stackTraceToString(e))
            }
        }
    }

    /**
     * Children are deleted first because File.delete() only removes an empty directory; failed
     * deletions are ignored.
     */
    fun deleteRecursively(path: File) {
        if (path.isDirectory) {
            for (child in path.listFiles()) {
                deleteRecursively(child)
            }
        }
        path.delete()
    }

    /**
     * Request 766 with RESULT_OK starts a restore; any other request code or a cancelled pick only
     * reports messageBackupNotFound.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // check request codes
        if (requestCode == 766 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val uri = intent.data
                if (uri != null) {

                    // prepare file
                    val contentResolver = contentResolver
                    val cacheDir = cacheDir

                    // The picked content is copied into the cache first because ZipFile opens a
                    // File, not a content URI.
                    val newChooserFile = File.createTempFile("backup_" , "_tmp.gzz", cacheDir)
                    FileOutputStream(newChooserFile).use { out -> // Open output stream
                        contentResolver.openInputStream(uri)?.let { `in` ->
                            var len: Int
                            val buf = ByteArray(8192)
                            // read() returns -1 at end of stream, which ends the loop; each pass
                            // writes only the len bytes just read. If openInputStream returns
                            // null, the temp file stays empty and fails the zip check.
                            while (`in`.read(buf).also { len = it } >= 0) {
                                out.write(buf, 0, len)
                            }
                        }
                    }

                    // check and load
                    if (newChooserFile.exists()) {
                        if (isValidBackup(newChooserFile.path)) {
                            val backupParent = newChooserFile.parent ?: "/"
                            val backupName = newChooserFile.name
                            val tmpPath = cacheDir.toString()
                            initDatabases()
                            // Rebuilt from its parent and name, this path is the same temp file,
                            // checked again after initDatabases.
                            if(isValidBackup(backupParent + "/" + backupName)) {
                                appendStatus(getString(R.string.messageBackupFileFoundAndTested))

                                val zipBackup = Intrinsics()
                                val newdir = File("$tmpPath/backup")
                                newdir.mkdir()
                                // The destination ends with a slash because the restore calls
                                // below append bare file names to tmpPath + "/backup/".
                                zipBackup.unpackZip(backupParent, "/$backupName", "$tmpPath/backup/")

                                appendStatus(getString(R.string.messageRestoringSettings))
                                // Each backup file maps to one preferences name: Settings.zbf to
                                // Settings, Aa.zbf to agreement, Ma.zbf to Main, Se.zbf to
                                // Security. Their results are ignored, so a missing file only adds
                                // a status line.
                                restorePreferences(File(tmpPath + "/backup/" + "Settings.zbf"), "Settings")
                                restorePreferences(File(tmpPath + "/backup/" + "Aa.zbf"), "agreement")
                                restorePreferences(File(tmpPath + "/backup/" + "Ma.zbf"), "Main")
                                restorePreferences(File(tmpPath + "/backup/" + "Se.zbf"), "Security")
                                appendStatus(getString(R.string.messageRestoringDatabases))
                                // Both databases are attempted before the check below, and the
                                // unpacked folder is deleted either way.
                                val listsRestored = restoreDatabase("bwDB", tmpPath + "/backup/")
                                val callsRestored = restoreDatabase("RecentCalls", tmpPath + "/backup/")
                                deleteRecursively(newdir)
                                // A database that could not be copied is reported in the status,
                                // not as restored.
                                if (!listsRestored || !callsRestored) return
                                appendStatus(getString(R.string.messageBackupHasRestored))
                                Toast.makeText(this, getString(R.string.messageBackupHasRestored), Toast.LENGTH_SHORT).show()
                            } else {
                                appendStatus(getString(R.string.messageBackupNotFound))
                            }
                        }
                    }
                }
            }
        } else {
            appendStatus(getString(R.string.messageBackupNotFound))
        }
    }

    /**
     * Accepts a zip only if exactly two entries have the final name Settings.zbf or bwDB. For
     * example, entries "x/Settings.zbf" and "bwDB" give 2 and pass, while a second bwDB in another
     * folder gives 3 and fails. A missing file or a non-zip reports messageBackupNotFound and
     * returns false.
     */
    fun isValidBackup(zipPath: String): Boolean {
        val zipFile: ZipFile
        try {
            zipFile = ZipFile(File(zipPath))
        } catch (e: FileNotFoundException) {
            appendStatus(getString(R.string.messageBackupNotFound))
            return false
        } catch (e: ZipException) {
            appendStatus(getString(R.string.messageBackupNotFound))
            return false
        }
        val entries = zipFile.entries()
        var hit = 0
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            val n = entry.name
            // Keeps the text after the last slash, e.g. "backup/bwDB" becomes "bwDB". With no
            // slash, lastIndexOf gives -1, so the whole name is kept.
            val name = n.substring(n.lastIndexOf("/") + 1, n.length)
            if ("Settings.zbf" == name) hit += 1
            if ("bwDB" == name) hit++
        }
        zipFile.close()
        if (hit == 2) {
            return true
        } else {
            return false
        }
    }
}
