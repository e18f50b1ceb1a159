package app.internal.support;

public final class ProtoDefaults extends MessageBuilder {
    public ProtoDefaults(int i) {
        super(i == 1 ? BundleRecord.getDefaultInstance() : (i == 2 ? SessionRecord.getDefaultInstance() : EventRecord.getDefaultInstance()));
    }
}
