/*
 * Builder seeded with a default message chosen by recordKind: 1 bundle, 2 session, any other value
 * event.
 */
package app.internal.support;

public final class ProtoDefaults extends MessageBuilder {
    public ProtoDefaults(int recordKind) {
        super(recordKind == 1 ? BundleRecord.getDefaultInstance() : (recordKind == 2 ? SessionRecord.getDefaultInstance() : EventRecord.getDefaultInstance()));
    }
}
