/*
 * Checks three library pieces under Robolectric. A NativePointerType subclass is passed straight
 * to libc's memset through JNA. FramedParcel's numbered fields are written and read back in one
 * Parcel. LineHeightTextView takes its line height from a text appearance.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import app.natives.NativePointerType;
import app.text.LineHeightTextView;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidPiecesTest {
    public static class Buffer extends NativePointerType {
        public Buffer() {
            // The test fills and reads back 16 bytes through this buffer's pointer.
            super(16);
        }
    }

    public interface Libc extends Library {
        void memset(Buffer dest, int value, long count);
    }

    @Test
    public void nativePointerTypeIsPassedToNativeCodeAsItsPointer() {
        Buffer buffer = new Buffer();
        Native.load("c", Libc.class).memset(buffer, 0x2A, 16);
        byte[] expected = new byte[16];
        Arrays.fill(expected, (byte) 0x2A);
        // Reading back through buffer.pointer proves that memset wrote into the type's own memory.
        assertArrayEquals(expected, buffer.pointer.getByteArray(0, 16));
    }

    @Test
    public void framedParcelFindsFieldsPastSkippedOnesAndMissesAbsentOnes() {
        Parcel parcel = Parcel.obtain();
        FramedParcel out = new FramedParcel(parcel);
        // Each setOutputField marks the number of the value written right after it; field 3 is
        // never written.
        out.setOutputField(1);
        parcel.writeInt(11);
        out.setOutputField(2);
        parcel.writeString("two");
        out.setOutputField(4);
        parcel.writeInt(44);
        out.setOutputField(5);
        parcel.writeLong(55L);
        // Rewinds so that a second FramedParcel reads the same data from the start.
        parcel.setDataPosition(0);
        FramedParcel in = new FramedParcel(parcel);
        // Field 2 is found past field 1, and asking for the absent field 3 returns false. Field 5
        // is still found afterwards, past field 4.
        assertTrue(in.readField(2));
        assertEquals("two", parcel.readString());
        assertFalse(in.readField(3));
        assertTrue(in.readField(5));
        assertEquals(55L, parcel.readLong());
        parcel.recycle();
    }

    @Test
    public void lineHeightFromTextAppearanceIsApplied() {
        Context context = RuntimeEnvironment.getApplication();
        // A framework text appearance that sets android:lineHeight to 20sp (20px at this density).
        int appearance = context.getResources().getIdentifier("Widget.Material.Notification.Text", "style", "android");
        LineHeightTextView view = new LineHeightTextView(context, null, 0);
        view.setTextAppearance(context, appearance);
        assertEquals(20, view.getLineHeight());
    }
}
