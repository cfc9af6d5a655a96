/*
 * Reads and writes fields in a Parcel laid out as [size][id][data] records inside a window from
 * frameStart to frameEnd. On write, setOutputField reserves a size slot for each new field and
 * back-patches the previous field's size when the next one starts; offsets remembers where each
 * field began. On read, readField walks records forward from framePosition by their stored sizes
 * until it reaches the requested id. createSubParcel opens a nested frame at the current data
 * position that shares the three caches and indents the prefix by two spaces.
 */
package parcel;

import android.os.Parcel;
import android.util.ArrayMap;
import android.util.SparseIntArray;

public final class FramedParcel extends BaseParcel {
    public final Parcel parcel;
    public final int frameEnd;
    public final int frameStart;
    public final SparseIntArray offsets;
    public final String prefix;
    /**
     * Id of the last record header read, or -1 before any; framePosition is the start of the next
     * unread record.
     */
    public int readFieldId;
    public int framePosition;
    public int currentField;

    public FramedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public FramedParcel(Parcel parcel, int frameStart, int frameEnd, String prefix, ArrayMap<Object, Object> readCache, ArrayMap<Object, Object> writeCache, ArrayMap<Object, Object> classCache) {
        super(readCache, writeCache, classCache);
        this.offsets = new SparseIntArray();
        this.currentField = -1;
        this.readFieldId = -1;
        this.parcel = parcel;
        this.frameStart = frameStart;
        this.frameEnd = frameEnd;
        this.framePosition = frameStart;
        this.prefix = prefix;
    }

    @Override
    public final FramedParcel createSubParcel() {
        Parcel parcel = this.parcel;
        int position = parcel.dataPosition();
        // If no record has been read yet the child may run to this frame's end; otherwise it ends
        // at framePosition, the end of the record just read.
        int frameEnd = this.framePosition == this.frameStart ? this.frameEnd : this.framePosition;
        StringBuilder sb = new StringBuilder();
        sb.append(this.prefix);
        sb.append("  ");
        return new FramedParcel(parcel, position, frameEnd, sb.toString(), this.readCache, this.writeCache, this.classCache);
    }

    @Override
    public final boolean readField(int fieldId) {
        // Each field is stored as [size][id][data]; skip whole fields until the requested id is reached.
        while (this.framePosition < this.frameEnd) {
            if (this.readFieldId == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings. Example: last id 12 with wanted 5 gives "12"
            // before "5", so the scan goes on; last id 7 with wanted 5 returns false.
            if (String.valueOf(this.readFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            Parcel parcel = this.parcel;
            parcel.setDataPosition(this.framePosition);
            // size counts from the record's start, including its own header, so adding it to
            // framePosition lands on the next record; the parcel is left just past the id, at this
            // record's data.
            int size = parcel.readInt();
            this.readFieldId = parcel.readInt();
            this.framePosition += size;
        }
        // Once the frame is exhausted, the last record read may still be the one wanted.
        if (this.readFieldId == fieldId) {
            return true;
        }
        return false;
    }

    @Override
    public final void setOutputField(int fieldId) {
        SparseIntArray sparseIntArray = this.offsets;
        Parcel parcel = this.parcel;
        int previousField = this.currentField;
        // Back-patch the size of the previous field before starting the next one.
        if (previousField >= 0) {
            int start = sparseIntArray.get(previousField);
            int position = parcel.dataPosition();
            parcel.setDataPosition(start);
            // The stored size spans from the size slot to the current position; for example, start
            // 100 and position 120 store 20.
            parcel.writeInt(position - start);
            parcel.setDataPosition(position);
        }
        this.currentField = fieldId;
        sparseIntArray.put(fieldId, parcel.dataPosition());
        // 0 is a placeholder size until the next setOutputField call patches it.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }
}
