package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

const val reviewUrl = "https://api.service.example:61980/secureReceiver2v1.php" // Receives reviews as POST form data

class SendReviewService : JobService() {
    /**
     * True asks the scheduler to retry a review job it stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        GlobalScope.launch {
            // Collect the information about the review
            val url = URL(reviewUrl)

            // Missing extras fall back to placeholder values so the form is always complete.
            val phone = params?.extras?.getString("phone") ?: "000"
            val type = params?.extras?.getString("type") ?: "0"
            val category = params?.extras?.getString("category") ?: "0"
            val who = params?.extras?.getString("who") ?: "0"
            val text = params?.extras?.getString("text") ?: ""

            // Collect all data
            var data = URLEncoder.encode("num", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8")
            data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8")
            data += "&" + URLEncoder.encode("category", "UTF-8") + "=" + URLEncoder.encode(category, "UTF-8")
            data += "&" + URLEncoder.encode("who", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8")
            data += "&" + URLEncoder.encode("text", "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8")

            try {
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true

                val oStream = OutputStreamWriter(conn.outputStream)

                oStream.write(data)
                oStream.flush()
                oStream.close()

                // 200 and 406 both end the job without retry, so a rejected review is not resent;
                // any other status or exception retries it.
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    // Free the service, and ask to drop the job because the server answered and everything is OK
                    jobFinished(params, false)
                } else if(conn.responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE){
                    // Not acceptable
                    jobFinished(params, false)
                }
                else {
                    // Free the service, and ask to reschedule the job
                    this@SendReviewService.jobFinished(params, true)
                }
                conn.disconnect()
            } catch (exception: Exception) {
                // Free the service, and ask to reschedule the job
                this@SendReviewService.jobFinished(params, true)
            }

        }
        return true
    }
}
