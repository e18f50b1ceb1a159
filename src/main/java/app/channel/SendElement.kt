package app.channel

import coroutines.SendContinuation
import debug.UpdateState
import nodes.LinkedListNode
import nodes.Symbol
import support.Launcher

/**
 * Holds a value waiting to be sent and the suspended sender to resume once a receiver takes it.
 */
open class SendElement<E>(
    override val element: E,
    @JvmField val continuation: SendContinuation<Unit>
) : Send() {
    override fun resumeUnit() = continuation.completeResume(Launcher.RESUME_TOKEN)

    /**
     * A null from tryResume means the continuation was already resumed or cancelled, so null is
     * returned instead of the token.
     */
    override fun tryResumeSend(otherOp: LinkedListNode.PrepareOp?): Symbol? =
        if (continuation.tryResume(Unit, null) == null) null else Launcher.RESUME_TOKEN

    override fun toString(): String = "${this::class.java.simpleName}@${UpdateState.hexAddress(this)}($element)"
}
