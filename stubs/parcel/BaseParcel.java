package parcel;

/** Stand-in for AndroidX VersionedParcel: the shared caches and the field framing its subclasses implement. */
public abstract class BaseParcel {
    public final o.b readCache;
    public final o.b writeCache;
    public final o.b classCache;

    public BaseParcel(o.b readCache, o.b writeCache, o.b classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract BaseParcel createSubParcel();

    public abstract boolean readField(int fieldId);

    public abstract void setOutputField(int fieldId);
}
