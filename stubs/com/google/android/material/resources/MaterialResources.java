package com.google.android.material.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stand-in for library helpers the shrinker merged into one class: Material's
 * MaterialAttributes.resolveBoolean, MaterialResources.getDimensionPixelSize and AndroidX
 * TypefaceCompatUtil.mmap. It is not kept under com.sun.jna, where the shrinker put it: Robolectric
 * loads com.sun.* outside its sandbox, where the Android types in these signatures would not match.
 */
public final class MaterialResources {
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    public static int getDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue) {
        // The context is ignored: unlike Material, a theme-attribute reference in the array is not
        // resolved through the theme.
        return attributes.getDimensionPixelSize(index, defaultValue);
    }

    public static MappedByteBuffer mmap(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (pfd == null) return null;
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }
}
