package parcel;

import android.util.ArrayMap;

/** Stand-in for AndroidX VersionedParcel: the shared caches and the field framing its subclasses implement. */
public abstract class BaseParcel {
    public final ArrayMap<Object, Object> readCache;
    public final ArrayMap<Object, Object> writeCache;
    public final ArrayMap<Object, Object> classCache;

    public BaseParcel(ArrayMap<Object, Object> readCache, ArrayMap<Object, Object> writeCache, ArrayMap<Object, Object> classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract BaseParcel createSubParcel();

    public abstract boolean readField(int fieldId);

    public abstract void setOutputField(int fieldId);
}
