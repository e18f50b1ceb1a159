// Stands in for Play Core's in-app review (ReviewInfo and ReviewManager); this device has no store.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import tasks.PendingTask

/** What a successful review request hands to the flow: the package to review. */
class ReviewInfo(val packageName: String)

/** Review manager: the request fails unless a test sets [storeAvailable]; the launched flow has nothing to show and completes at once. */
class ReviewManager(private val context: Context) {
    /** Asks for a review; completes at once, successfully only when [storeAvailable]. */
    fun requestReviewFlow(): PendingTask = PendingTask().apply {
        if (storeAvailable) complete(ReviewInfo(context.packageName), null)
        else complete(null, IllegalStateException("No Play Store on this device"))
    }

    /** Launches the review flow for [info] over [activity]. */
    fun launchReviewFlow(activity: Activity, info: ReviewInfo): PendingTask = PendingTask().apply { complete(null, null) }

    companion object {
        /** Set by a test to make review requests succeed. */
        @JvmField
        var storeAvailable = false
    }
}
