/*
 * Searches a binary phone database read from a stream for one number and returns a short code
 * string, or "0" when there is no match or an error. The stream must start with the two bytes
 * "ZI", a little-endian record count and a version byte. Version 1 records are a 4-byte number
 * plus one byte; other versions are a 4-byte number plus two bytes. All reads share one buffer,
 * and any short read throws IOException, which lookupPhone catches and reports. The stream is
 * never reset, so a second call continues from where the first stopped.
 */
package app.db

import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PhoneDbReader(
    var phone: String,
    val stream: BufferedInputStream,
    val fileName: String
) {

    /**
     * Shared scratch buffer for every read method. Each read overwrites its leading bytes, and its
     * size caps readString's byteCount.
     */
    val buffer = ByteArray(200)

    fun lookupPhone(): String {
        // Only the first 14 characters count; the first three are skipped below, and a phone
        // with no number after them gives "0".
        phone = if (phone.length > 14) phone.substring(0, 14) else phone
        // Example: "12345678901234567" is cut to "12345678901234", and dropping three characters
        // gives shortPhone 45678901234.
        val shortPhone: Long = phone.drop(3).toLongOrNull() ?: return "0"
        // Holds the same digits as a string, for the version-2 split below.
        val cutPhone = phone.substring(3)
        // The file size is used only in the crash diagnostics bundle. An empty fileName, or any
        // exception, gives 0.
        val length = if (fileName != "")
            try {
                File(fileName).length()
            } catch (ex: Exception) {
                0L
            }
        else
            0L
        var lastReads = ""
        Log.d("Callfilter", "Short phone is: $shortPhone")
        try {
            val header = readString(stream, 2)
            if (!header.contains("ZI")) {
                throw java.io.InvalidObjectException("Invalid header!")
            }

            var allNumbersCount = readInt(stream).toLong()
            Log.d("Callfilter", "Count: $allNumbersCount")
            val version = readByte(stream)
            Log.d("Callfilter", "Version: $version")
            if (version.toInt() == 1) {
                // Первый формат: номер и байт компании
                while (allNumbersCount > 0) {
                    // Version 1 scans linearly against shortPhone. The byte after the number is
                    // returned through Byte.toString, which is signed, so values above 127 come
                    // out negative.
                    val numberA = readInt(stream).toLong()
                    val company = readByte(stream)
                    if (numberA == shortPhone) {
                        return company.toString()
                    }
                    allNumbersCount--
                }
            } else {
                // Второй формат: номер из двух частей и байт кода
                var myPhoneFirst: Long
                // myPhoneFirst is the first nine digits of cutPhone, or all of it when it is
                // shorter. For example, "91234567805" gives 912345678.
                if (cutPhone.length > 8) {
                    val mb = cutPhone.substring(0, 9)
                    myPhoneFirst = java.lang.Long.parseLong(mb)
                } else {
                    myPhoneFirst = java.lang.Long.parseLong(cutPhone)
                }
                // myPhoneSecond encodes the digits after the ninth. No such digit gives 0, and a
                // tenth digit d gives d, with "0" becoming 100. With two more digits "ab": "00"
                // gives 200, a = 0 gives 100 + b, and otherwise ab. Examples: "9123456780" gives
                // 100, "91234567805" gives 105, and "91234567837" gives 37.
                val myPhoneSecond: Int = if (cutPhone.length < 10)
                    0
                else if (cutPhone.length < 11) {
                    val lastDigits = cutPhone.takeLast(1)
                    if (lastDigits == "0")
                        100
                    else
                        lastDigits.toInt()
                } else {
                    val lastDigits = cutPhone.takeLast(2)
                    val first = lastDigits.take(1)
                    val second = lastDigits.takeLast(1)
                    if (lastDigits == "00")
                        200
                    else if (first == "0") {
                        (10.toString() + second).toInt()
                    } else {
                        (0.toString() + lastDigits).toInt()
                    }
                }
                // Each record is read as a 4-byte number, then a byte compared with myPhoneSecond,
                // then a code byte, with both bytes masked to 0..255. The bundle and lastReads
                // exist only to describe the failing position if readInt hits the end of the
                // stream.
                var counter = allNumbersCount
                while (counter > 0) {
                    val bundle = DbDebugBundle()
                    bundle.allNumbers = allNumbersCount
                    bundle.counter = counter
                    bundle.fileName = fileName
                    bundle.fileSize = length
                    bundle.lastRead = lastReads
                    val numberA = readInt(stream, bundle).toLong()
                    val numberB = readByte(stream).toInt() and 0xff
                    val numberC = readByteChecked(stream).toInt() and 0xff
                    lastReads = "" + numberA + numberB + numberC
                    if (numberA == myPhoneFirst && numberB == myPhoneSecond) {
                        val num = numberC.toString()
                        // The code byte's decimal form picks the result. Three digits give "1"
                        // plus the middle digit, and one or two digits give "2" plus the first
                        // digit. For example, 153 gives "15", 42 gives "24" and 7 gives "27".
                        return if (num.length == 3) {
                            "1" + num.substring(1, 2)
                        } else {
                            "2" + num.substring(0, 1)
                        }
                    }

                    counter--
                }
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            Log.d("Callfilter", "Error while db is loading!")
        }

        // Reached when the scan finishes without a match or after a caught exception.
        return "0"
    }

    /**
     * Reads exactly one byte into buffer[0]. At end of stream it logs the phone to Crashlytics and
     * throws IOException, which ends lookupPhone's scan.
     */
    fun readByte(input: BufferedInputStream): Byte {
        if (input.read(this.buffer, 0, 1) == 1) {
            return this.buffer[0]
        } else {
            FirebaseCrashlytics.getInstance().log("Size:: " + this.buffer.size)
            FirebaseCrashlytics.getInstance().log("Read: " + this.buffer.toString())
            FirebaseCrashlytics.getInstance().log("Unexpected end of file, phone: " + this.phone)
            throw IOException("Unexpected end of file")
        }
    }

    /**
     * Behaves the same as readByte; lookupPhone uses it for the code byte of each version-2
     * record.
     */
    fun readByteChecked(input: BufferedInputStream): Byte {
        if (input.read(this.buffer, 0, 1) == 1) {
            return this.buffer[0]
        } else {
            val buffd: String
            buffd = this.buffer.toString()
            FirebaseCrashlytics.getInstance().log("Size:: " + this.buffer.size)
            FirebaseCrashlytics.getInstance().log("Read: $buffd")
            FirebaseCrashlytics.getInstance().log("Unexpected end of file, phone: " + this.phone)
            throw IOException("Unexpected end of file")
        }

    }

    // 4 байта, младший байт первым
    fun readInt(input: BufferedInputStream, bundle: DbDebugBundle = DbDebugBundle()): Int {
        // Assembles b0 | b1<<8 | b2<<16 | b3<<24 with each byte masked to 0..255. For example,
        // bytes 01 02 00 00 give 513, and a top byte of 0x80 or more gives a negative Int. A short
        // read logs the bundle's fields before throwing IOException.
        if (input.read(this.buffer, 0, 4) == 4) {
            return (this.buffer[3].toInt() and 0xff) shl 24 or (this.buffer[0].toInt() and 0xff) or ((this.buffer[1].toInt() and 0xff) shl 8) or ((this.buffer[2].toInt() and 0xff) shl 16)
        } else {
            val buffd: String
            buffd = this.buffer.toString()
            FirebaseCrashlytics.getInstance().log("All:" + bundle.allNumbers)
            FirebaseCrashlytics.getInstance().log("Current:" + bundle.counter)
            FirebaseCrashlytics.getInstance().log("fileName:" + bundle.fileName)
            FirebaseCrashlytics.getInstance().log("fileSize:" + bundle.fileSize)
            FirebaseCrashlytics.getInstance().log("lastRead:" + bundle.lastRead)
            FirebaseCrashlytics.getInstance().log("Unexpected end of file, phone: " + this.phone)
            throw IOException("Unexpected end of file")
        }

    }

    /**
     * The buffer holds 200 bytes, so byteCount must not exceed that.
     */
    fun readString(stream: BufferedInputStream?, byteCount: Int): String {
        // Decodes exactly byteCount bytes as UTF-8. A null stream or a short read throws
        // IOException. lookupPhone uses this method only for the 2-byte header.
        return if (stream != null) {
            if (stream.read(this.buffer, 0, byteCount) == byteCount) {
                String(this.buffer, 0, byteCount, StandardCharsets.UTF_8)
            } else {
                val buffd: String
                buffd = this.buffer.toString()
                FirebaseCrashlytics.getInstance().log("Size:: " + this.buffer.size)
                FirebaseCrashlytics.getInstance().log("Read: $buffd")
                FirebaseCrashlytics.getInstance().log("Unexpected end of file, phone: " + this.phone)
                throw IOException("Unexpected end of file")
            }
        } else throw IOException("BufferedInputStream is null")
    }
}
