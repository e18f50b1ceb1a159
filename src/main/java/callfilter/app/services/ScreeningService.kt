/*
 * Screens incoming calls: onScreenCall turns the caller's number into a verdict and answers the
 * platform through respondToCall, using a response built by blockResponse or allowResponse. The
 * number is normalized first. It is then looked up in order: a local cache table, per-prefix delta
 * files, then main data files read by PhoneDbReader. The user's black/white list comes after those
 * and overrides their result. Contact settings can decide the call before the general rule, which
 * blocks only type "1". Along the way it posts blocked-call and ask notifications, writes
 * call-history rows through CallDatabase, counts blocks, may start an alert service and schedules
 * background jobs. Most settings are read from the "Settings" preferences at call time.
 */
package callfilter.app.services

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telephony.PhoneNumberUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import callfilter.app.AskActivity
import callfilter.app.R
import callfilter.app.addReview_negative
import app.callfilter.Intrinsics
import callfilter.app.receivers.AddBWfromNotification
import callfilter.app.receivers.UpdateReceiver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.db.BlockListHelper
import app.db.CallDatabase
import app.db.CallRecord
import app.db.CallsCacheHelper
import app.db.PhoneDbReader
import notifications.BlockNotifier
import app.callfilter.UpdateChecker
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Bound by the platform as the call screening service. It holds no fields: each method opens its
 * own preferences, database or system service when called. The public helpers are reached from
 * onScreenCall, directly or through each other.
 */
class ScreeningService : CallScreeningService() {

  /**
   * Read-modify-write of "blockCounter" in the "Main" preferences; a missing key counts as 0, so
   * the first block stores 1, and apply() writes asynchronously.
   */
  fun incrementBlockCounter() {
    val preferences = applicationContext.getSharedPreferences("Main", Context.MODE_PRIVATE)
    val editor = preferences.edit()
    editor.putInt("blockCounter", preferences.getInt("blockCounter", 0) + 1)
    editor.apply()
  }

  fun notifyBlocked(callRecord: CallRecord) {
    val preferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    if (preferences != null && preferences.getBoolean("notifyIfBlocking", true)) {
      var type = ""
      // The third character of typeData picks the label, so typeData needs at least three
      // characters: "1091" gives '9' and the blacklist text, "1000" gives '0' and the
      // hidden-number text, and any other character leaves type empty.
      when (callRecord.typeData[2].toString()) {
        "0" -> type = getString(R.string.hiddenNum)
        "1" -> type = getString(R.string.sCat_1)
        "2" -> type = getString(R.string.sCat_2)
        "3" -> type = getString(R.string.sCat_3)
        "4" -> type = getString(R.string.sCat_4)
        "5" -> type = getString(R.string.sCat_5)
        "6" -> type = getString(R.string.sCat_6)
        "7" -> type = getString(R.string.sCat_7)
        "8" -> type = getString(R.string.sCat_8)
        "9" -> type = getString(R.string.sScreenBlackList)
      }
      // A company of "0" or empty is treated as absent, so only the label is shown; otherwise the
      // text reads "label, company".
      val toLog: String = if (callRecord.company != "0" && callRecord.company != "") {
        "$type, ${callRecord.company}"
      } else {
        type
      }
      val blockNotifier = BlockNotifier(applicationContext)
      blockNotifier.show(callRecord.phone, toLog)
    }
  }

  /**
   * Stores the call in CallDatabase and, for calls whose type is still open, posts an ask
   * notification with block, not-block and more actions. The stored copy replaces the incoming
   * time field with the current local time, formatted as day.month.year hour:minute. The insert at
   * the end runs on every path, with alreadyNotified passed through.
   */
  fun showAskNotification(callRecord: CallRecord, alreadyNotified: Int) {
    val db = CallDatabase(this)
    val tz = TimeZone.getDefault()
    val df: DateFormat = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
    df.timeZone = tz
    val nowAsISO: String = df.format(Date())
    val record = CallRecord(callRecord.phone, nowAsISO, callRecord.company, callRecord.type, callRecord.typeData)
    Log.d("Callfilter", "DataType: " + callRecord.type)
    // These types are skipped (onScreenCall uses "1" for blocked, "5" for allowed, "6" for
    // contacts; logCall writes "2" and "4"), as is any nonzero alreadyNotified; a number found
    // nowhere keeps type "0" and reaches the notification.
    if (callRecord.type == "1" || callRecord.type == "5" || callRecord.type == "6" || callRecord.type == "2" || callRecord.type == "4" || alreadyNotified != 0) {
      //do nothing
    } else {
      val phone = callRecord.phone
      val preferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
      // The "notAsk" setting, default false, suppresses the notification while the call is still
      // stored below.
      if (!(preferences != null && preferences.getBoolean("notAsk", false))) {
        val context = applicationContext
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on; creating the same channel id again does not
        // duplicate it, so this runs before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          val notificationChannel = NotificationChannel("CallFilter_ask", "CallFilter_ask", NotificationManager.IMPORTANCE_DEFAULT)
          notificationChannel.description = "CallFilter ask blocking"
          notificationManager.createNotificationChannel(notificationChannel)
        }
        val moreIntent = Intent(context, AskActivity::class.java)
        moreIntent.putExtra("phone", phone)
        // Request code 0 is shared with the block intent below, but the two intents target
        // different activities, so they stay separate PendingIntents; FLAG_CANCEL_CURRENT replaces
        // an older one so the newest phone extra is used.
        val morePendingIntent = PendingIntent.getActivity(context, 0, moreIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val blockIntent = Intent(context, addReview_negative::class.java)
        blockIntent.putExtra("phone", phone)
        val blockPendingIntent = PendingIntent.getActivity(context, 0, blockIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val whitelistIntent = Intent(context, AddBWfromNotification::class.java)
        whitelistIntent.putExtra("action", "addWhiteList")
        whitelistIntent.putExtra("phone", phone)
        // Broadcast to AddBWfromNotification with action "addWhiteList"; request code 1 with
        // FLAG_UPDATE_CURRENT keeps one PendingIntent whose phone extra is refreshed each time.
        val whitelistPendingIntent = PendingIntent.getBroadcast(context, 1, whitelistIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder = NotificationCompat.Builder(context, "CallFilter_ask")
        notificationBuilder.setSmallIcon(R.drawable.ic_help_circle)
        notificationBuilder.color = Color.RED
        notificationBuilder.setContentTitle(String.format(context.getString(R.string.sAskActionTitle), phone))
        notificationBuilder.setContentText(context.getString(R.string.sAskActionText))
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_question))
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(morePendingIntent)
        notificationBuilder.addAction(R.drawable.ic_negative, context.getString(R.string.sAskActionBlockButton),
                blockPendingIntent)
        notificationBuilder.addAction(R.drawable.ic_positive, context.getString(R.string.sAskActionNotBlockButton),
                whitelistPendingIntent)
        notificationBuilder.addAction(R.drawable.ic_question, context.getString(R.string.sAskActionMoreButton),
                morePendingIntent)
        val notification: Notification = notificationBuilder.build()
        // The fixed id 33 makes a new ask notification replace the previous one instead of
        // stacking.
        notificationManager.notify(33, notification)
      }
    }
    db.insertCall(record, alreadyNotified)
  }

  /**
   * Writes a history row with empty company and the current time string: reason 1 stores type "2"
   * with typeData "209", any other reason type "4" with typeData "409". onScreenCall passes 1 for
   * blocked non-contacts and 5 for allowed contacts.
   */
  fun logCall(callRecord: CallRecord, reason: Int) {
    val db = CallDatabase(this)
    val tz = TimeZone.getDefault()
    val df: DateFormat = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
    df.timeZone = tz
    val nowAsISO: String = df.format(Date())
    val singleCallToAdd: CallRecord
    if (reason == 1) {
      singleCallToAdd = CallRecord(callRecord.phone, nowAsISO, "", "2", "209")
    } else {
      singleCallToAdd = CallRecord(callRecord.phone, nowAsISO, "", "4", "409")
    }
    db.insertCall(singleCallToAdd, 0)
  }

  /**
   * Always disallows the call and keeps it out of the call log and notifications. From Android Q
   * on, the "muteCalls" setting silences the call instead of rejecting it; before Q the setting is
   * not read, as silencing exists only from Q.
   */
  fun blockResponse(): CallResponse {
    val response: CallResponse
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val preferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
      if (preferences != null && preferences.getBoolean("muteCalls", false)) {
        response = CallResponse.Builder()
                .setDisallowCall(true)
                .setSilenceCall(true)
                .setSkipCallLog(true)
                .setSkipNotification(true)
                .build()
        return response
      }
      response = CallResponse.Builder()
              .setDisallowCall(true)
              .setRejectCall(true)
              .setSkipCallLog(true)
              .setSkipNotification(true)
              .build()
      return response
    } else {
      response = CallResponse.Builder()
              .setDisallowCall(true)
              .setRejectCall(true)
              .setSkipCallLog(true)
              .setSkipNotification(true)
              .build()
      return response
    }
  }

  /**
   * Lets the call through with call log and notification left as the system would handle them.
   */
  fun allowResponse(): CallResponse {
    val response: CallResponse = CallResponse.Builder()
            .setDisallowCall(false)
            .setRejectCall(false)
            .setSkipCallLog(false)
            .setSkipNotification(false)
            .build()
    return response
  }

  /**
   * Maps one category digit to display text. "0" gives "undef", which respondWithAlert ignores.
   * "1" to "8" give category strings, "9" gives the blacklist text, and anything else the
   * hidden-number text. For typeData "307" the caller passes "7" and gets the category 7 string.
   */
  fun categoryName(tag: String): String {
    Log.d("Callfilter", "IN: $tag")
    return when (tag) {
      "0" -> "undef"
      "1" -> getString(R.string.sCat_1)
      "2" -> getString(R.string.sCat_2)
      "3" -> getString(R.string.sCat_3)
      "4" -> getString(R.string.sCat_4)
      "5" -> getString(R.string.sCat_5)
      "6" -> getString(R.string.sCat_6)
      "7" -> getString(R.string.sCat_7)
      "8" -> getString(R.string.sCat_8)
      "9" -> getString(R.string.sScreenBlackList)
      else -> getString(R.string.hiddenNum)
    }
  }

  fun fileExists(filePath: String): Boolean {
    val file = File(filePath)
    return file.exists()
  }

  /**
   * Checks whether zzdata/index.dat lists the data file for this prefix by exact whole-line match:
   * prefix "791" matches the line "db791.zdata". Any read error counts as listed, so the caller
   * still reports the unopened file.
   */
  fun isInIndex(areaCode: String): Boolean {
    val indexEntry = "db" + areaCode + ".zdata"
    val indexFile = applicationContext.filesDir.toString() + "/zzdata/index.dat"
    try {
      for (line in File(indexFile).readLines()) {
        if (line == indexEntry) {
          return true
        }
      }
    } catch (ex: Exception) {
      return true
    }
    return false
  }

  /**
   * True when the contacts provider's phone lookup returns at least one row for the number; a null
   * cursor counts as not a contact. onScreenCall checks READ_CONTACTS before calling.
   */
  fun isContact(context: Context, phoneNumber: String?): Boolean {
    val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
    val projection = arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME)
    val cursor = context.contentResolver
            .query(uri, projection, null, null, null)
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          cursor.close()
          return true
        }
      } finally {
        cursor.close()
      }
    }
    return false
  }

  /**
   * Acts only in passive or hybrid mode, with passive checked first. Passive mode alerts for every
   * type and answers allow; hybrid mode does so only for type 5. With neither setting on it does
   * nothing, and "undef" text from categoryName is dropped first.
   */
  fun respondWithAlert(details: Call.Details, text: String, type: Int, who: String) {
    if (text == "undef") {
      return
    }
    if (applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("passiveMode", false)) {
      startAlertService(this, text, type, "CALL", who)
      respondToCall(details, allowResponse())
    } else if (applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("hybridMode", false)) {
      if (type == 5) {
        startAlertService(this, text, type, "CALL", who)
        respondToCall(details, allowResponse())
      }
    }
  }

  fun wasRecentlyCalled(number: String): Boolean {
    // Seconds since the epoch as an Int, the unit in which the 240-second window below is
    // measured.
    val now = (System.currentTimeMillis() / 1000).toInt()
    var lastCallTimestamp = 1
    val db = CallDatabase(this)
    val sqLiteDatabase = db.readableDatabase
    val get = "SELECT timestamp FROM RecentCalls WHERE phone = ? ORDER BY timestamp DESC LIMIT 1"
    val cursor: Cursor
    try {
      cursor = sqLiteDatabase.rawQuery(get, arrayOf(number))
    } catch (ex: SQLiteException) {
      // On a query error the fallback uses lastCallTimestamp = 1, so this almost always returns
      // false, treating the number as not recently called.
      if (now - lastCallTimestamp >= (60 * 4)) {
        return false
      } else {
        return true
      }
    }
    if (cursor.count == 1) {
      cursor.moveToFirst()
      lastCallTimestamp = cursor.getInt(cursor.getColumnIndex("timestamp"))
    }
    cursor.close()
    sqLiteDatabase.close()
    // A call counts as recent when its last stored timestamp is under 240 seconds old. With no
    // row, lastCallTimestamp stays 1, so now - 1 is far past 240 and the result is false.
    if (now - lastCallTimestamp >= (60 * 4)) {
      return false
    } else {
      return true
    }
  }

  /**
   * Hands the number to BlockNotifierService as a JobScheduler job that needs any network, passing
   * the number and the current time in seconds as extras. Because the job id 1766 is fixed,
   * scheduling again replaces an existing job with that id.
   */
  fun scheduleBlockJob(number: String) {
    val timestamp = (System.currentTimeMillis() / 1000).toInt()
    // Drops a leading "+" before passing the number to the job.
    val strippedNumber = number.removePrefix("+")
    val extras = PersistableBundle()
    extras.putString("phone", strippedNumber)
    extras.putInt("timestamp", timestamp)
    val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    val cName = ComponentName(packageName, BlockNotifierService::class.java.name)
    val jobInfo = JobInfo.Builder(1766, cName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .build()
    jobScheduler.schedule(jobInfo)
  }

  /**
   * Starts AlertService, putting the category under the "CALL" key along with text, type and who;
   * with a blank category the intent carries no extras. From O on it must start as a foreground
   * service, and a start failure is only logged.
   */
  fun startAlertService(context: Context, text: String, type: Int, category: String, who: String) {
    val intent = Intent(context, AlertService::class.java)
    if (category.isNotBlank()) {
      intent.putExtra("CALL", category)
      intent.putExtra("text", text)
      intent.putExtra("type", type)
      intent.putExtra("who", who)
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    } catch(e: Exception) {
      Log.d("Callfilter", "Service is already down")
    }
  }

  /**
   * Order matters here: update scheduling comes first, then the outgoing, disable and
   * hidden-number exits, then normalization. Lookups follow from cache to delta to main files,
   * then the black/white list, whose hit returns before the contact rules and general rule run. r
   * carries the verdict: type "1" blocks, and any other type, including "0" for unknown, is
   * allowed.
   */
  override fun onScreenCall(details: Call.Details) {
    var phone: String
    var name: String
    var record: CallRecord
    val scheduler = Intrinsics()
    // Schedules the periodic update job only when none is pending; "updateTime" is in hours, so
    // the default 24 becomes 24*60*60*1000 = 86,400,000 ms.
    if (!scheduler.isJobPending(this)) {
      val preferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
      val updatePeriod: Long = ((preferences?.getInt("updateTime", 24) ?: 24) * 60 * 60 * 1000L)
      scheduler.scheduleUpdateJob(this, updatePeriod)
    }
    val updateReceiver = UpdateReceiver()
    // Runs on every screened call, whatever the pending check above found.
    updateReceiver.scheduleUpdates(applicationContext)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Call direction is only available from Android Q on; outgoing calls are allowed without any
      // lookup.
      if (details.callDirection == Call.Details.DIRECTION_OUTGOING) {
        respondToCall(details, allowResponse())
        return
      }
    }
    // A null handle, or one that throws, makes the number "hidden", handled below as a withheld
    // caller.
    phone = try {
      details.handle.schemeSpecificPart
    } catch (e: NullPointerException) {
      "hidden"
    } catch (e: IllegalStateException) {
      "hidden"
    }

    val disablePreferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    // "disable" holds a time in milliseconds; until it passes, every call is allowed without
    // lookup, storage or notification.
    if (disablePreferences.getLong("disable", 0) > System.currentTimeMillis()) {
      respondToCall(details, allowResponse())
      return
    }

    // Withheld numbers skip all lookups. With "blockHiddenSet" the record gets type "1" and
    // typeData "1000", whose third character '0' makes notifyBlocked show the hidden-number text;
    // otherwise type "5" is stored and the call allowed. In both cases showAskNotification only
    // stores the record.
    if (phone == "hidden") {
      val preferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
      if (preferences != null && preferences.getBoolean("blockHiddenSet", false)) {
        // do not let hidden numbers pass: block them
        var localName = getString(R.string.hiddenNum)
        record = CallRecord(localName, "", "", "1", "1000")
        notifyBlocked(record)
        showAskNotification(record, 0)
        name = getString(R.string.hiddenNum)
        respondWithAlert(details, name, 1, "")
        respondToCall(details, blockResponse())
      } else {
        // allow hidden numbers
        name = getString(R.string.hiddenNum)
        record = CallRecord(name, "", "", "5", "5000")
        showAskNotification(record, 0)
        name = getString(R.string.hiddenNum)
        respondWithAlert(details, name, 1, "")
        respondToCall(details, allowResponse())
      }
      return
    }

    // fall back to the digits of the raw number when it can't be formatted
    phone = PhoneNumberUtils.formatNumberToE164(phone, getString(R.string.defaultCountryIso))
            ?: phone.toCharArray().filter { Character.isDigit(it) }.joinToString("")

    // With fewer than two characters no prefix can be taken, and phone[0] below needs a non-empty
    // string, so the call is allowed.
    if (phone.length < 2) {
      respondToCall(details, allowResponse())
      return
    }

    var tag: String = "0"
    var type_data: String = "0"
    var r = CallRecord(phone, "", "", "0", "0")
    // Only type and typeData of cached are read later; type "0" means no cache hit.
    var cached = CallRecord(phone, "0", "0", "0", "0", "0")

    var flag_cache: Int = 0

    val cacheHelper = CallsCacheHelper(applicationContext)
    // Old rows are purged before reading, so only entries that survive deleteOldEntries can be a
    // hit.
    cacheHelper.deleteOldEntries()

    val sqLiteDatabase = cacheHelper.readableDatabase
    val get = "SELECT * FROM CallsCache WHERE phone = ? ORDER BY timestamp DESC LIMIT 1"
    // A query error is reported to Crashlytics and treated as a cache miss.
    val cursor: Cursor? = try {
      sqLiteDatabase.rawQuery(get, arrayOf(phone))
    } catch (ex: SQLiteException) {
      FirebaseCrashlytics.getInstance().recordException(ex)
      null
    }
    if (cursor != null && cursor.count == 1) {
      cursor.moveToFirst()
      cached = CallRecord(phone, "0", "", cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("type_data")), "0")
    }
    cursor?.close()
    cacheHelper.close()

    // A cache hit copies the stored verdict into r and sets flag_cache, so both file lookups are
    // skipped.
    if (cached.type != "0") {
      r.type = cached.type
      r.typeData = cached.typeData
      flag_cache = 1
    }

    if (flag_cache == 0) {

      var area_code: String = "0";
      var localPhoneNumber = phone

      // The leading "+" is dropped so prefixes are digits: "+79161234567" becomes "79161234567".
      if (phone[0].toString() == "+") {
        localPhoneNumber = phone.substring(1)
      }

      // Only numbers longer than six characters are looked up in files; shorter ones keep type "0"
      // unless the list decides.
      if (localPhoneNumber.length > 6) {
        // try delta files
        area_code = localPhoneNumber.substring(0, 3)
        val file_db = applicationContext.filesDir.toString() + "/dddata/db" + area_code + ".zdata"
        if (fileExists(file_db)) {
          val bis: BufferedInputStream? = try {
            BufferedInputStream(FileInputStream(file_db), 1024)
          } catch (e: FileNotFoundException) {
            // An open failure after the existence check is reported only when the index lists the
            // file; either way flag_cache is set, so the main files are skipped too.
            if (isInIndex(area_code)) {
              FirebaseCrashlytics.getInstance().log("This is the ScreeningService file not found exception!")
              FirebaseCrashlytics.getInstance().log("Filename: $file_db")
              FirebaseCrashlytics.getInstance().recordException(e)
            }
            // skip the main files as well
            flag_cache = 1
            null
          }
          if (bis != null) {
            val checker = PhoneDbReader(localPhoneNumber, bis, file_db)
            val lookup = checker.lookupPhone()
            // we found it in DELTA!
            if (lookup != "0") {
              Log.d("Callfilter", "Found in DELTA!")
              // Only tag "1" stays blocking and any other first character becomes "5". typeData
              // keeps the source category: lookup "37" gives type "5" and typeData "307", whose
              // last character names the category and whose third feeds notifyBlocked.
              tag = lookup[0].toString()
              if (tag != "1") { // switch whitelist to 5
                tag = "5"
              }
              type_data = lookup[0].toString() + "0" + lookup[1]
              r = CallRecord(phone, "", "", tag, type_data, "")
              flag_cache = 1
            }
          }
        }

        // try main files
        if (flag_cache == 0) {
          // Main files are tried from the longest prefix down, e.g. db79161, db7916, then db791;
          // the three-digit name is used even when that file does not exist either, so the open
          // below can fail.
          area_code = localPhoneNumber.substring(0, 5)
          var file_db = applicationContext.filesDir.toString() + "/zzdata/db" + area_code + ".zdata"
          if (!fileExists(file_db)) {
            area_code = localPhoneNumber.substring(0, 4)
            file_db = applicationContext.filesDir.toString() + "/zzdata/db" + area_code + ".zdata"
            if (!fileExists(file_db)) {
              area_code = localPhoneNumber.substring(0, 3)
              file_db = applicationContext.filesDir.toString() + "/zzdata/db" + area_code + ".zdata"
            }
          }
          val bis: BufferedInputStream? = try {
            BufferedInputStream(FileInputStream(file_db), 1024)
          } catch (e: FileNotFoundException) {
            // When the index lists the unopened file, it is reported and an UpdateChecker check is
            // started; r stays at type "0".
            if (isInIndex(area_code)) {
              FirebaseCrashlytics.getInstance().log("This is the ScreeningService file not found exception!")
              FirebaseCrashlytics.getInstance().log("Filename: $file_db")
              FirebaseCrashlytics.getInstance().recordException(e)
              val updatechecker = UpdateChecker(applicationContext, 0)
              updatechecker.check("")
            }
            null
          }
          if (bis != null) {
            val checker = PhoneDbReader(localPhoneNumber, bis, file_db)
            val lookup = checker.lookupPhone()
            // we found it in MAIN!
            if (lookup != "0") {
              Log.d("Callfilter", "Found in MAIN!")
              tag = lookup[0].toString()
              if (tag != "1") { // switch whitelist to 5
                tag = "5"
              }
              type_data = lookup[0].toString() + "0" + lookup[1]
              r = CallRecord(phone, "", "", tag, type_data, "")
            }
          }
        }
      }
    }

    val blackWhiteListHelper = BlockListHelper(applicationContext)
    // A list hit overrides cache and file results: status 1 blocks and any other positive status
    // allows, while zero or below falls through to the contact rules.
    val list = blackWhiteListHelper.lookupNumber(phone, applicationContext, true)
    var code = list.status

    if (code > 0) {
      if (code == 1) {
        // Outside the 240-second window r takes the list's caller name and typeData "1091", whose
        // third character '9' selects the blacklist text in notifyBlocked. Inside the window the
        // call is only stored, with alreadyNotified 1.
        if (!wasRecentlyCalled(phone)) {
          r.company = list.caller
          r.type = "1"
          r.typeData = "1091"
          notifyBlocked(r)
          showAskNotification(r, 0)
        } else {
          showAskNotification(r, 1)
        }
        name = getString(R.string.sRecentBlackList)
        respondWithAlert(details, name, 1, list.caller)
        respondToCall(details, blockResponse())
        return
      } else {
        // Whitelisted calls get type "5" with typeData "5091", so showAskNotification only stores
        // them; the alert uses type 5, which hybrid mode also shows.
        if (!wasRecentlyCalled(phone)) {
          r.company = list.caller
          r.type = "5"
          r.typeData = "5091"
          showAskNotification(r, 0)
        } else {
          showAskNotification(r, 1)
        }
        name = getString(R.string.sRecentWhiteList)
        respondWithAlert(details, name, 5, list.caller)
        respondToCall(details, allowResponse())
        return
      }
    }

    val preferences = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    // Missing keys read as false, except notifyIfBlocking, which defaults to true as in
    // notifyBlocked.
    val ignoreContactsFlag = preferences != null && preferences.getBoolean("ignoreContacts", false)
    val expectContactsFlag = preferences != null && preferences.getBoolean("expectContacts", false)
    val hideContactsFlag = preferences != null && preferences.getBoolean("hideContacts", false)
    val notifyIfBlockingFlag = preferences != null && preferences.getBoolean("notifyIfBlocking", true)
    // Stays 1 only when no contact rule decided the call; any nonzero value sends the call to the
    // general rule below.
    var flag_allow_contacts = 1

    // expectContacts wins over ignoreContacts, and both need READ_CONTACTS granted. In this mode
    // every non-contact is blocked, whatever the cache or file lookups found.
    if (expectContactsFlag && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
      // only calls from contacts are expected
      if (isContact(applicationContext, r.phone)) {
        if (!hideContactsFlag) {
          // contact, and the call is not hidden: log it
          logCall(r, 5)
        }
        respondToCall(details, allowResponse())
      } else {
        // not a contact: block
        if (notifyIfBlockingFlag) {
          val notifier = BlockNotifier(applicationContext)
          val name = getString(R.string.sBlockAllExpectContacts)
          notifier.show(r.phone, name)
        }
        // always silently log
        logCall(r, 1)
        incrementBlockCounter()
        respondToCall(details, blockResponse())
      }
      // Set after both branches, so in expect mode neither contacts nor non-contacts reach the
      // general rule.
      flag_allow_contacts = 0
    } else if (ignoreContactsFlag && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
      // let calls from contacts pass
      if (isContact(applicationContext, r.phone)) {
        if (!hideContactsFlag) {
          // contact, and the call is not hidden: log it
          r.company = ""
          r.type = "6"
          r.typeData = "6091"
          showAskNotification(r, 0)
        }
        respondToCall(details, allowResponse())
        flag_allow_contacts = 0
      } else {
        // not a contact:
        // leave flag_allow_contacts true so that the call will be passed to the global
        // settings and processed accordingly
      }
    } else {
      // leave flag_allow_contacts true so that the call will be passed to the global
      // settings and processed accordingly
    }

    // result unknown from contacts: pass it below
    if (flag_allow_contacts != 0) {
      // From Q on only incoming calls are answered here; before Q the direction is not read and
      // every call reaching this point is handled the same way.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (details.callDirection == Call.Details.DIRECTION_INCOMING) {
          // On a first call in the 240-second window, the record is asked about or stored; for
          // type "1" the block job is also queued, the block counted, a notice shown and the call
          // rejected. A repeat call inside the window is stored with alreadyNotified 1 and, if
          // blocked, rejected without a second notice or count.
          if (!wasRecentlyCalled(phone)) {
            showAskNotification(r, 0)
            if (r.type == "1") {
              scheduleBlockJob(phone)
              incrementBlockCounter()
              notifyBlocked(r)
              // takeLast(1) picks the category digit of typeData, which categoryName maps; "0" gives "undef",
              // which respondWithAlert ignores.
              respondWithAlert(details, categoryName(r.typeData.takeLast(1)), 1, "")
              respondToCall(details, blockResponse())
            } else {
              respondWithAlert(details, categoryName(r.typeData.takeLast(1)), 5, "")
              respondToCall(details, allowResponse())
            }
          } else {
            showAskNotification(r, 1)
            if (r.type == "1") {
              respondToCall(details, blockResponse())
            } else {
              // Waits two seconds before alerting and allowing a repeat non-blocked call, which
              // holds back the screening answer by that long.
              Thread.sleep(2000)
              respondWithAlert(details, categoryName(r.typeData.takeLast(1)), 5, "")
              respondToCall(details, allowResponse())
            }
          }
        }
      } else {
        // Same rules as the branch above, for versions before Q.
        if (!wasRecentlyCalled(phone)) {
          showAskNotification(r, 0)
          if (r.type == "1") {
            scheduleBlockJob(phone)
            incrementBlockCounter()
            notifyBlocked(r)
            respondWithAlert(details, categoryName(r.typeData.takeLast(1)), 1, "")
            respondToCall(details, blockResponse())
          } else {
            respondWithAlert(details, categoryName(r.typeData.takeLast(1)), 5, "")
            respondToCall(details, allowResponse())
          }
        } else {
          showAskNotification(r, 1)
          if (r.type == "1") {
            respondToCall(details, blockResponse())
          } else {
            Thread.sleep(2000)
            respondWithAlert(details, categoryName(r.typeData.takeLast(1)), 5, "")
            respondToCall(details, allowResponse())
          }
        }
      }
    }

  }

  /**
   * Returning false tells the system not to call onRebind when clients bind again.
   */
  override fun onUnbind(intent: Intent): Boolean {
    Log.d("Callfilter", "ScreenService unbind")
    return false
  }

}
