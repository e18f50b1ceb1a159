package app.recent.ui

import androidx.lifecycle.ViewModel

/** View model of the recent calls screen; it holds nothing. */
class RecentViewModel : ViewModel()
