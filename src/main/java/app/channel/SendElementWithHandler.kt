package app.channel

import coroutines.SendContinuation
import handling.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException
import support.Launcher

class SendElementWithHandler<E>(
    element: E,
    continuation: SendContinuation<Unit>,
    @JvmField val onUndeliveredElement: (E) -> Unit,
) : SendElement<E>(element, continuation) {
    /**
     * The undelivered-element handler runs only when the closed resume succeeded, so the element
     * is reported once.
     */
    override fun tryResumeClosed(): Boolean =
        super.tryResumeClosed().also {
            if (it) callUndeliveredElement()
        }

    override fun callUndeliveredElement() {
        val context = continuation.context
        // A throwing handler yields an exception; a handler that returns normally yields null and
        // nothing is reported.
        val exception: UndeliveredElementException? =
            Launcher.undeliveredElementException(onUndeliveredElement, element, null)
        if (exception != null) {
            handleCoroutineException(context, exception)
        }
    }
}
