package localelist;

import android.os.LocaleList;

/** Stand-in for AndroidX LocaleListCompat. */
public final class LocaleSet {
    public static final LocaleSet EMPTY = new LocaleSet(new LocaleListWrapper(LocaleList.getEmptyLocaleList()));
    public final LocaleListWrapper wrapper;

    public LocaleSet(LocaleListWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
