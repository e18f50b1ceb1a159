/*
 * Asks a licence server whether a purchase is valid and updates subscription flags in the
 * "Settings" preferences. checkServer returns at once, while a GlobalScope coroutine posts the
 * stored app id, purchase token and order id. The coroutine maps the response code to true, false
 * or unknown. It writes preferences on false, and on true only when flag is 2.
 */
package app.callfilter

import android.content.Context
import android.util.Log

import java.io.IOException
import java.net.ConnectException
import java.net.URL
import java.net.UnknownHostException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class ServiceSettings(val context: Context) {

    fun checkServer(token: String, orderId: String, flag: Int) {
        GlobalScope.launch {
            //server token valid: 202 = true, 204 = false
            val serverUrl = URL("https://api.licence-server.example:61980/secureReceiver3v1.php")

            //get app_id from preferences
            val sharedPref = context.getSharedPreferences("Security", Context.MODE_PRIVATE)
            // A missing "key" entry sends an empty app_id rather than failing.
            var appid = ""
            if (sharedPref != null) {
                appid = sharedPref.getString("key", "") ?: ""
            }

            //prepare http request
            val oKhttp = OkHttpClient()
            var result: Boolean? = null
            val request = Request.Builder()
                .url(serverUrl)
                .method(
                    "POST",
                    FormBody.Builder()
                        .add("app_id", appid)
                        .add("purchase_token", token)
                        .add("order_id", orderId)
                        .build()
                )
                .build()

            //get response code from api server
            //call this request in a blocking way (execute)
            try {
                // execute blocks until the response arrives, which is why the request runs inside
                // the coroutine instead of on the calling thread.
                val response = oKhttp.newCall(request).execute()
                Log.d(
                    "Callfilter",
                    "HTTP client: " + response.code + ", " + response.message
                )
                // Any other code, such as 500, leaves result null, so no preferences change.
                result = when (response.code) {
                    202 -> true
                    204 -> false
                    else -> null
                }
            } catch (e: UnknownHostException) {
                Log.d("CallFilter", "not OK! ")
                result = null
            } catch (e: ConnectException) {
                Log.d("CallFilter", "not OK! ")
                result = null
            } catch (e: IOException) {
                Log.d("CallFilter", "not OK! ")
                result = null
            } catch (e: Exception) {
                //anything else
                Log.d("CallFilter", "not OK! ")
                result = null
            }

            // An invalid purchase clears isSubscribed, stores token and order, and raises
            // updateTime to at least 24: a stored 6 becomes 24, while a stored 48 stays unchanged.
            if (result == false) {

                var prefSettings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                var editor = prefSettings?.edit()
                editor?.putBoolean("isSubscribed", false)
                editor?.putString("token", token)
                editor?.putString("order", orderId)
                var updateTime = prefSettings?.getInt("updateTime", 24)
                if (updateTime == null) {
                    updateTime = 24
                }
                if (updateTime < 24) {
                    editor?.putInt("updateTime", 24)
                }
                editor?.apply()
            }
            // A valid purchase sets isSubscribed only when flag is 2; with any other flag, a true
            // result writes nothing.
            if ((result == true) and (flag == 2)) {

                //update SharedPref
                var prefSettings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                var editor = prefSettings?.edit()
                editor?.putBoolean("isSubscribed", true)
                editor?.apply()
            }
        }
    }
}
