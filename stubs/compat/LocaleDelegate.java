package compat;

import collection.ReferenceIterator;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import localelist.LocaleSet;

/** Stand-in for AppCompat's AppCompatDelegate: its live delegates, requested locales and framework-sync flag. */
public abstract class LocaleDelegate {
    public static final Set<WeakReference<LocaleDelegate>> activeDelegates = new HashSet<WeakReference<LocaleDelegate>>() {
        @Override
        public Iterator<WeakReference<LocaleDelegate>> iterator() {
            return new ReferenceIterator<>(super.iterator());
        }
    };
    public static LocaleSet storedLocales;
    public static boolean localesSynced;
}
