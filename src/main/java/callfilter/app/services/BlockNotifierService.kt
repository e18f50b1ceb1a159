package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.UnknownHostException

const val notifierUrl = "https://api.service.example:61980/secureRecieverv1.php"

class BlockNotifierService : JobService() {
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    /**
     * Returning true keeps the job open until one of the jobFinished calls below.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        GlobalScope.launch {

            // Collect all data
            val phone = params?.extras?.getString("phone") ?: "000"
            // A missing timestamp extra yields 0 from getInt, not null, so the fallback to the
            // current time only applies when params or extras are null.
            var timestamp: Int = params?.extras?.getInt("timestamp")
                ?: (System.currentTimeMillis() / 1000).toInt()

            var app = 1044
            var appId = applicationContext.getSharedPreferences("Security", Context.MODE_PRIVATE)?.getString("key", "") ?: ""
            val formBuilder = FormBody.Builder()
            // Post data to URL
            formBuilder.add("num", phone)
            formBuilder.add("time", timestamp.toString())
            formBuilder.add("app", app.toString())
            formBuilder.add("app_id", appId)

            val formBody: FormBody = formBuilder.build()

            val request: Request = Request.Builder()
                .url(notifierUrl)
                .post(formBody)
                .build()

            val client = OkHttpClient()

            Log.d("CallFilter", "Trying...")
            try {
                // Send the request synchronously
                val call = client.newCall(request)
                // Any status other than 200, including client errors, reschedules the job.
                if (call.execute().use { it.code } != HttpURLConnection.HTTP_OK) {
                    Log.d("CallFilter", "not OK! ")

                    // Free the service, and ask to reschedule the job
                    this@BlockNotifierService.jobFinished(params, true)
                } else {
                    Log.d("CallFilter", "OK!")

                    // Free the service, and ask to drop the job because the server answered and everything is OK
                    this@BlockNotifierService.jobFinished(params, false)
                }
            } catch (un: UnknownHostException) {
                Log.d("CallFilter", "not OK! ")

                // No Internet or the host is not available
                // Free the service and ask to reschedule the job
                this@BlockNotifierService.jobFinished(params, true)
            } catch (con: ConnectException) {
                Log.d("CallFilter", "not OK! ")

                // Free the service and ask to reschedule the job
                this@BlockNotifierService.jobFinished(params, true)
            } catch (e: IOException) {
                Log.d("CallFilter", "not OK! ")

                // Free the service and ask to reschedule the job
                this@BlockNotifierService.jobFinished(params, true)
            } catch (e: Exception) {
                Log.d("CallFilter", "not OK! ")

                // Free the service and ask to reschedule the job
                this@BlockNotifierService.jobFinished(params, true)
            }
        }
        return true
    }
}
