// Stands in for the protobuf-lite runtime internals that app.internal.support.ProtoMessage/ProtoDefaults use.
package app.internal.support

/** Base of messages: default instances by class, builders made through [dynamicMethod] (5 = new builder). */
abstract class BaseMessage {
    abstract fun dynamicMethod(method: Int, arg0: Any?, arg1: Any?): Any?

    fun createBuilder(): MessageBuilder = dynamicMethod(5, null, null) as MessageBuilder

    companion object {
        private val defaults = HashMap<Class<*>, BaseMessage>()

        @JvmStatic
        fun registerDefaultInstance(type: Class<*>, instance: BaseMessage) {
            defaults[type] = instance
        }

        @JvmStatic
        fun mutableCopy(list: MessageList): MessageList = ArrayProtoList(list, true)
    }
}

/** Builds a message starting from its default instance. */
open class MessageBuilder(@JvmField val defaultInstance: Any)

/** Builder of ProtoMessage; the argument is not used. */
class ProtoMessageBuilder(unused: Any?) : MessageBuilder(ProtoMessage.getDefaultInstance())

/** Read side of a message. */
interface MessageView

/** A repeated field; not modifiable when it is a shared empty list. */
interface MessageList : MutableList<Any?> {
    fun isModifiable(): Boolean
}

/** ArrayList-backed [MessageList]. */
class ArrayProtoList(items: Collection<Any?>, private val modifiable: Boolean) : ArrayList<Any?>(items), MessageList {
    override fun isModifiable() = modifiable

    companion object {
        @JvmField
        val EMPTY = ArrayProtoList(emptyList(), false)
    }
}

/** Repeated-field helpers. */
object MessageSupport {
    @JvmStatic
    fun addAll(items: Iterable<*>, list: MutableList<Any?>) {
        items.forEach { list.add(it) }
    }
}

/** Schema of a message: default instance, field info and field objects. */
class SchemaInfo(@JvmField val defaultInstance: BaseMessage, @JvmField val info: String, @JvmField val objects: Array<Any?>)

/** Default instance for ProtoDefaults kind 1. */
object BundleRecord {
    @JvmStatic
    fun getDefaultInstance() = this
}

/** Default instance for ProtoDefaults kind 2. */
object SessionRecord {
    @JvmStatic
    fun getDefaultInstance() = this
}

/** Default instance for the other ProtoDefaults kinds. */
object EventRecord {
    @JvmStatic
    fun getDefaultInstance() = this
}
