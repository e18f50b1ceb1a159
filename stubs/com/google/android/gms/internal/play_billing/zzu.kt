// Stand-in for Play Billing's internal immutable list (zzu) and its regular list a_2 (Play Billing is not served).
package com.google.android.gms.internal.play_billing

/** A read-only list; o is the shared empty one. */
open class zzu<E>(items: List<E>) : List<E> by items {
    companion object {
        @JvmField val o: zzu<Any?> = a_2.r
    }
}

/** The regular immutable list; r is the empty instance. */
class a_2<E>(items: List<E>) : zzu<E>(items) {
    companion object {
        @JvmField val r = a_2<Any?>(emptyList())
    }
}
