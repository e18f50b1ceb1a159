package state

/** Whether the caller alert overlay is on screen. */
object AlertState {
    /**
     * This lives for the process only, and a new process starts with false.
     */
    var isAlertShowing = false
}
