package statusview

import androidx.lifecycle.ViewModel

/** View model of the status screen; it holds no state. */
class StatusViewModel : ViewModel()
