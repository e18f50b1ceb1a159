package p7

class z_2(@JvmField val n: b8.g_2, type: u_2?, @JvmField val o: Long) : a0_2() {

    /**
     * Both accessors return the constructor values unchanged; the type argument is not kept.
     */
    override fun b(): Long {
        return o
    }

    override fun e(): b8.g_2 {
        return n
    }
}
