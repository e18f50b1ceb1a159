/*
 * Message holding a name, a version, a timestamp, a score, a ratio and a repeated list of nested
 * ProtoMessage items, with field presence tracked in bitField0_. The static setters and clearers
 * change an instance directly, setting or clearing its presence bit, and the has methods read
 * those bits back. The shared default instance is registered with BaseMessage when the class
 * loads. It is the template that newBuilder works from, and clearVersion copies its value. The
 * items list starts as a shared empty list and is replaced by a modifiable copy before the first
 * write.
 */
package app.internal.support;

import java.util.List;
import java.util.Objects;

public final class ProtoMessage extends BaseMessage implements MessageView {
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private long timestamp_;
    private double score_;
    private float ratio_;
    private String name_ = "";
    /**
     * Presence bits: 1 name, 2 version, 4 timestamp, 8 ratio, 0x10 score.
     */
    private int bitField0_;
    private String version_ = "";
    /**
     * Starts as the shared empty list; the add methods swap in a mutable copy first, so their
     * writes do not go to the shared list.
     */
    private MessageList items_ = ArrayProtoList.EMPTY;

    static {
        BaseMessage.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    public static void setName(ProtoMessage protoMessage, String name) {
        Objects.requireNonNull(name);
        protoMessage.bitField0_ |= 1;
        protoMessage.name_ = name;
    }

    public static void setVersion(ProtoMessage protoMessage, String version) {
        Objects.requireNonNull(version);
        protoMessage.bitField0_ |= 2;
        protoMessage.version_ = version;
    }

    /**
     * Copy on write: on a fresh message items_ is the unmodifiable EMPTY, so the first addItem
     * installs a mutable copy and later calls append to that copy in place.
     */
    public static void addItem(ProtoMessage protoMessage, ProtoMessage item) {
        MessageList items = protoMessage.items_;
        if (!items.isModifiable()) {
            protoMessage.items_ = BaseMessage.mutableCopy(items);
        }
        protoMessage.items_.add(item);
    }

    public static void addAllItems(ProtoMessage protoMessage, Iterable iterable) {
        MessageList items = protoMessage.items_;
        if (!items.isModifiable()) {
            protoMessage.items_ = BaseMessage.mutableCopy(items);
        }
        MessageSupport.addAll(iterable, protoMessage.items_);
    }

    /**
     * Replaces the list instead of emptying it, so a list already returned by getItemsList keeps
     * its elements.
     */
    public static void clearItems(ProtoMessage protoMessage) {
        protoMessage.items_ = ArrayProtoList.EMPTY;
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProtoMessageBuilder newBuilder() {
        return (ProtoMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", ProtoMessage.class});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getItemsCount() {
        return this.items_.size();
    }

    /**
     * Takes the value from the default instance, so a cleared version equals the field's initial
     * value.
     */
    public static void clearVersion(ProtoMessage protoMessage) {
        protoMessage.bitField0_ &= ~2;
        protoMessage.version_ = DEFAULT_INSTANCE.version_;
    }

    public static void setTimestamp(ProtoMessage protoMessage, long timestamp) {
        protoMessage.bitField0_ |= 4;
        protoMessage.timestamp_ = timestamp;
    }

    public static void clearTimestamp(ProtoMessage protoMessage) {
        protoMessage.bitField0_ &= ~4;
        protoMessage.timestamp_ = 0L;
    }

    public static void setScore(ProtoMessage protoMessage, double score) {
        // Score uses bit 0x10 because 8 belongs to ratio, so setting a score leaves hasRatio
        // unchanged.
        protoMessage.bitField0_ |= 0x10;
        protoMessage.score_ = score;
    }

    public static void clearScore(ProtoMessage protoMessage) {
        protoMessage.bitField0_ &= ~0x10;
        protoMessage.score_ = 0.0;
    }

    public final boolean hasScore() {
        return (this.bitField0_ & 0x10) != 0;
    }

    public final boolean hasRatio() {
        return (this.bitField0_ & 8) != 0;
    }

    public final boolean hasTimestamp() {
        return (this.bitField0_ & 4) != 0;
    }

    public final boolean hasName() {
        return (this.bitField0_ & 1) != 0;
    }

    public final boolean hasVersion() {
        return (this.bitField0_ & 2) != 0;
    }

    public final double getScore() {
        return this.score_;
    }

    public final float getRatio() {
        return this.ratio_;
    }

    public final long getTimestamp() {
        return this.timestamp_;
    }

    public final String getName() {
        return this.name_;
    }

    public final String getVersion() {
        return this.version_;
    }

    public final List getItemsList() {
        return this.items_;
    }
}
