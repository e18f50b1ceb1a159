package random.adapter

import kotlin.random.Random

public abstract class DelegatingRandom : Random() {

    /**
     * Source of all random values; nextInt and nextBits both read from the instance returned here
     * on every call.
     */
    abstract fun getRandom(): java.util.Random

    // Upper bitCount bits of a random int, or 0 when bitCount is 0
    public override fun nextBits(bitCount: Int): Int = getRandom().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    public override fun nextInt(): Int = getRandom().nextInt()

}
