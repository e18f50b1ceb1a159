/*
 * Feeds DelegatingRandom the java.util.Random that implHolder.get() returns on each call.
 */
package random.adapter

public class ThreadLocalRandomAdapter : DelegatingRandom() {

    @JvmField
    val implHolder = RandomHolder()

    override fun getRandom(): java.util.Random = implHolder.get()

}
