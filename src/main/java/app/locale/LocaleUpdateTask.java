/*
 * A Runnable whose mode field picks one of three jobs. Mode 0 hands a mode-1 task to a new
 * single-thread executor. Mode 1 writes a new LocaleStore using LocaleStorage's default setting.
 * Any other mode runs a one-time locale sync on API 33 and later: if no app locales are currently
 * applied, it restores the locale tags LocaleFinder reads from storage through the system locale
 * service, then enables the appcompat locales metadata holder component. Every path of that last
 * mode sets LocaleDelegate.localesSynced.
 */
package app.locale;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import compat.ContextHolder;
import compat.LocaleDelegate;
import compat.LocaleHelper;
import compat.LocaleListFactory;

import localelist.LocaleSet;
import localelist.LocaleListWrapper;

import collection.ReferenceIterator;

import settings.LocaleSetting;

import storage.LocaleFinder;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleUpdateTask implements Runnable {
    /**
     * 0 and 1 select their own branches in run; any other value selects the locale sync.
     */
    public final int mode;
    public final Context context;

    public LocaleUpdateTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Context context = this.context;
                // Core size 0, maximum 1 and zero keep-alive, so the single worker thread ends as
                // soon as it has no work.
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())
                    .execute(new LocaleUpdateTask(context, 1));
                break;
            case 1:
                LocaleStore store = new LocaleStore();
                LocaleSetting setting = LocaleStorage.defaultSetting;
                LocaleStorage.write(this.context, store, setting, false);
                break;
            default:
                Context context3 = this.context;
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 33 nothing is done except marking locales as synced.
                if (sdkInt >= 33) {
                    ComponentName componentName = new ComponentName(
                            context3, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager packageManager = context3.getPackageManager();
                    // The component's enabled state records that the sync has run: once it is
                    // enabled below, later runs skip this block.
                    if (packageManager.getComponentEnabledSetting(componentName)
                            != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleSet localeSet;
                        if (sdkInt >= 33) {
                            // Take the locale service of the first live delegate that still has a context
                            Object systemService = null;
                            Iterator iterator = LocaleDelegate.activeDelegates.iterator();
                            // activeDelegates must yield a ReferenceIterator whose items are
                            // WeakReferences to LocaleDelegate objects that are also
                            // ContextHolders.
                            ReferenceIterator delegates = (ReferenceIterator) iterator;
                            while (delegates.hasNext()) {
                                LocaleDelegate delegate = (LocaleDelegate) ((WeakReference) delegates.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((ContextHolder) delegate).context;
                                if (delegateContext == null) {
                                    continue;
                                }
                                systemService = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (systemService != null) {
                                LocaleList locales = LocaleHelper.getLocales(systemService);
                                localeSet = new LocaleSet(new LocaleListWrapper(locales));
                            } else {
                                // Having no usable delegate counts as having no locales, which
                                // leads to the restore below.
                                localeSet = LocaleSet.EMPTY;
                            }
                        } else {
                            localeSet = LocaleDelegate.storedLocales;
                            if (localeSet == null) {
                                localeSet = LocaleSet.EMPTY;
                            }
                        }
                        // Stored locales are applied only when none are currently set, so locales
                        // already in effect are left unchanged.
                        if (localeSet.wrapper.locales.isEmpty()) {
                            String localesString = LocaleFinder.readStoredLocales(context3);
                            Object systemService = context3.getSystemService("locale");
                            if (systemService != null) {
                                LocaleHelper.setLocales(systemService, LocaleListFactory.forLanguageTags(localesString));
                            }
                        }
                        // Flag 1 is PackageManager.DONT_KILL_APP, so enabling the component does
                        // not stop the app.
                        packageManager.setComponentEnabledSetting(
                                componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
                    }
                }
                // Set even when no work was done, for example below API 33 or when the component
                // was already enabled.
                LocaleDelegate.localesSynced = true;
                break;
        }
    }
}
