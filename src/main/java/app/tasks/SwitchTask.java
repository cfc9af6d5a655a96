/*
 * Runs one deferred action on a single target object, picked by the integer kind, with the target
 * cast to whatever that case expects. Most cases are short UI nudges: refreshing a carousel,
 * showing the keyboard, stepping a side-sheet settle, syncing fields and menus, and flushing
 * fully-drawn reports. Other cases block, through network calls or a five-second sleep, so they
 * stall whichever thread runs them. These load an emoji font and notify the loader's callback
 * under its lock, execute an HTTP call whose outcome is posted back through the request's handler,
 * probe DoT servers before choosing VPN fallback, and record a captive-portal probe result.
 */
package app.tasks;

import app.callbacks.ActionTask;

import widgets.DropdownField;
import widgets.ExpandableField;
import widgets.ReflectionUtil;

import sheet.SheetSettle;

import content.ServiceLocator;

import fonts.FontResult;

import support.TypefaceFactory;

import support.Strings;

import api.ApiRequest;

import core.AppLog;

import dns.DnsFallbackManager;

import app.util.AppUtils;

import app.ui.passcode.PasscodeDialog;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.activity.FullyDrawnReporter;
import androidx.activity.ReportFullyDrawnExecutor;
import androidx.emoji2.text.FontRequestMetadataLoader;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.ResponseDelivery;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fennetix.androidapp.vpn.CaptivePortalProbe;
import com.fennetix.androidapp.vpn.MainVpnService;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.resources.MaterialResources;

import base.BaseActivity;

import drag.DragHelper;

import java.io.IOException;
import java.nio.MappedByteBuffer;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Runnable that performs one of several actions on its target, chosen by kind. */
public final class SwitchTask implements Runnable {
    /**
     * Picks the case in run(); any value outside 0 to 15 treats the target as a ProgressBar and
     * makes it visible.
     */
    public final int kind;
    public final Object target;

    public SwitchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final CarouselLayoutManager layoutManager = (CarouselLayoutManager) target;
                layoutManager.refreshKeylineState();
                return;
            }
            case 1: {
                final View view = (View) target;
                InputMethodManager inputMethodManager =
                        ServiceLocator.get(view.getContext(), InputMethodManager.class);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 2: {
                final SheetSettle settle = (SheetSettle) target;
                // Clears the pending mark for this step. If the drag helper still reports motion,
                // settle() is called again with the same target state; otherwise a sheet whose
                // state field is 2 is moved straight to that target state.
                settle.settlePending = false;
                SideSheetBehavior<? extends View> sheetBehavior = (SideSheetBehavior<? extends View>) settle.sheet;
                DragHelper viewDragHelper = sheetBehavior.viewDragHelper;
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    // Still settling: check again.
                    settle.settle(settle.settleState);
                } else if (sheetBehavior.state == 2) {
                    sheetBehavior.setStateInternal(settle.settleState);
                }
                return;
            }
            case 3: {
                final ExpandableField field = (ExpandableField) target;
                field.setExpanded(true);
                return;
            }
            case 4: {
                final DropdownField dropdown = (DropdownField) target;
                // The popupShowing field is written only after updatePopup returns, so during that
                // call it still holds the value from the previous run.
                boolean nowShowing = dropdown.input.isPopupShowing();
                dropdown.updatePopup(nowShowing);
                dropdown.popupShowing = nowShowing;
                return;
            }
            case 5: {
                final TextInputLayout layout = (TextInputLayout) target;
                layout.editText.requestLayout();
                return;
            }
            case 6: {
                final BaseActivity activity = (BaseActivity) target;
                activity.invalidateOptionsMenu();
                return;
            }
            case 7: {
                ReportFullyDrawnExecutor executor = (ReportFullyDrawnExecutor) target;
                // The stored runnable runs at most once per pass. It is cleared only after it
                // returns, so if it throws, the reference stays set.
                Runnable pending = executor.runnable;
                if (pending != null) {
                    pending.run();
                    executor.runnable = null;
                }
                return;
            }
            case 8: {
                FullyDrawnReporter.reportIfNoReporters((FullyDrawnReporter) target);
                return;
            }
            case 9: {
                // Fetch font via provider
                final FontRequestMetadataLoader loader = (FontRequestMetadataLoader) target;
                // The callback is read while holding the lock; when it is already null, nothing
                // is fetched or built.
                synchronized (loader.lock) {
                    // Checking for a null callback before anything else lets a load with no
                    // listener skip the provider query, the typeface build and the file mapping.
                    if (loader.callback == null) return; // Already cancelled
                }
                try {
                    FontResult result = loader.retrieveFontInfo();
                    if (result.statusCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any status other than 0 becomes a RuntimeException, which the outer catch
                    // turns into an onFailed call, so the callback hears of every failure through
                    // the same path.
                    if (result.statusCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + result.statusCode + ")");
                    }
                    final MetadataRepo repo;
                    try {
                        // The two trace sections nest, each closed in its own finally, so begin
                        // and end calls stay paired even when building the typeface, mapping the
                        // file or reading metadata throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        // Build Typeface
                        Typeface typeface;
                        typeface = TypefaceFactory.impl.createFromFontInfo(loader.context, new FontResult[]{result}, 0);
                        // Map file to ByteBuffer
                        final MappedByteBuffer buffer = MaterialResources.mmap(loader.context, result.filePath);
                        // A null from either the typeface factory or the file mapping counts as a
                        // failure and reaches onFailed with this message.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new MetadataRepo(typeface, ReflectionUtil.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // Success callback
                    synchronized (loader.lock) {
                        // The callback is read again under the lock; if it was cleared while the
                        // font was being built, the finished repo is not delivered.
                        ReflectionUtil localListener = loader.callback;
                        if (localListener != null) {
                            localListener.onLoaded(repo);
                        }
                    }
                    // cleanUp() is called after the listener on success and again on the failure
                    // path below, so it is reached either way.
                    loader.cleanUp();
                } catch (Throwable failure) {
                    // Failure callback (if still subscribed)
                    synchronized (loader.lock) {
                        ReflectionUtil localListener = loader.callback;
                        if (localListener != null) {
                            localListener.onFailed(failure);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            }
            case 10: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                int count = owner.resumedCounter;
                LifecycleRegistry registry = owner.registry;
                // ON_PAUSE is sent only when no activity is resumed. For example, resumedCounter 0
                // and startedCounter 0 send both events and set both flags, while resumedCounter 1
                // and startedCounter 0 send nothing unless an earlier run already set pauseSent.
                if (count == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP also needs pauseSent, which is set either just above or by an earlier run.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                return;
            }
            case 11: {
                final CaptivePortalProbe probe = (CaptivePortalProbe) target;
                // The DoH probe runs before any state changes. Its result picks the broadcast
                // mode, informed when DoH works and paused when it does not, and the in-progress
                // flag is cleared only after that broadcast.
                boolean dohUp = probe.service.probeDoh();
                DnsFallbackManager.captivePortalDetected = true;
                DnsFallbackManager.dohWorking = dohUp;
                AppLog.debug("DnsFallbackManager",
                        "Captive portal state set — dohWorks=" + dohUp);
                String portalMode = dohUp ? "captive_portal_informed" : "captive_portal_paused";
                probe.service.broadcastStatus(portalMode, probe.service.lastTransport);
                MainVpnService.captivePortalProbeInProgress = false;
                AppLog.debug("Network",
                        "Captive portal probe done — dohWorks=" + dohUp);
                return;
            }
            case 12: {
                ((com.google.android.material.timepicker.e_2) target).m();
                return;
            }
            case 13: {
                // Dismisses the dialog
                final PasscodeDialog dialog = (PasscodeDialog) target;
                dialog.dismiss();
                return;
            }
            case 14: {
                final ApiRequest request = (ApiRequest) target;
                Handler handler = request.handler;
                Request.Builder req = request.builder;
                try {
                    // The last character of path is dropped before it is appended to the base URL,
                    // so a path of "items/" yields baseUrl + "items".
                    req.url(request.baseUrl + request.path.substring(0, request.path.length() - 1));
                    // Only method value 2 attaches a body, built from the form builder when
                    // useForm is set and otherwise from the JSON object with a JSON content type;
                    // other values add no body here.
                    if (request.method == 2) {
                        RequestBody body;
                        if (request.useForm) {
                            body = request.formBuilder.build();
                        } else {
                            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                            req.addHeader("content-type", "application/json");
                            body = RequestBody.create(request.json.toString(), JSON);
                        }
                        req = req.post(body);
                    }

                    Request httpRequest = req.build();
                    Response response = request.client.newCall(httpRequest).execute();
                    // The body is read into a string on this thread, and the response is handed to
                    // the handler only afterwards; the pending entry for callTag is removed after
                    // either outcome.
                    final String responseBody = response.body().string();
                    handler.post(new ResponseDelivery(request, responseBody, response, 2));
                } catch (final IOException e) {
                    // A failed call is delivered as ActionTask kind 5, whose default branch shows
                    // the exception message as a toast when the request has a context.
                    handler.post(new ActionTask(request, e, 5));
                }
                request.pending.remove(request.callTag);
                return;
            }
            case 15: {
                final DnsFallbackManager manager = (DnsFallbackManager) target;
                // Nothing is probed while the manager is disabled, the VPN is already active or
                // DNS probing is switched off.
                if (!manager.enabled || MainVpnService.isActivated() || !AppUtils.dnsProbeEnabled) {
                    return;
                }
                long msSinceRotation = System.currentTimeMillis() - manager.lastRotation;
                // The cooldown is 5 × 60 × 1000 = 300000 ms; a rotation 120000 ms ago gives 120000
                // < 300000, so this run stops here.
                if (msSinceRotation < 5 * 60 * 1000L) {
                    AppLog.info("DnsFallbackManager", "Skipping active probe — within rotation cooldown");
                    return;
                }
                // Check whether our DoT server is reachable
                int probe = AppUtils.probeDotServer("family-filter-dns.provider.example");
                if (probe == 1) {
                    return; // Our DoT server is fine — no action needed
                }
                try {
                    // An interrupt during the pause is swallowed, and the second probe still runs.
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
                probe = AppUtils.probeDotServer("family-filter-dns.provider.example"); // Probe again after the pause
                if (probe == 1) {
                    return;
                }
                // Probe a neutral DoT server (Cloudflare) to distinguish a provider-specific failure
                // from a general network-wide failure
                int neutralProbe = AppUtils.probeDotServer("cloudflare-dns.com");
                // When both servers fail, fallback needs a filter, the vpn_fallback_enabled
                // preference (true if unset), an inactive VPN and an expired grace period. When
                // only the provider fails and the neutral server works, an error is logged and
                // nothing rotates.
                if (probe != 1 && neutralProbe != 1) {
                    if (manager.hasFilter() && manager.prefs.getBoolean("vpn_fallback_enabled", true)) {
                        // VPN activation is checked again because the probes and the five-second
                        // pause since the first check leave time for it to change.
                        if (!MainVpnService.isActivated()) {
                            if (System.currentTimeMillis() < DnsFallbackManager.graceUntil) {
                                AppLog.info("DnsFallbackManager",
                                        "Active probe — VPN start suppressed, mode switch grace period active");
                            } else {
                                AppLog.debug("DnsFallbackManager",
                                        "Active probe failed network-wide (FP=" + Strings.statusName(probe) + ", CF=" + Strings.statusName(neutralProbe) + ") — rotating to VPN fallback");
                                manager.rotateToVpn();
                                // Recording the rotation time starts a new five-minute cooldown
                                // for later runs of this case.
                                manager.lastRotation = System.currentTimeMillis();
                            }
                        }
                    } else {
                        AppLog.info("DnsFallbackManager",
                                "Active probe failed network-wide but fallback not eligible — hasFilter=" + manager.hasFilter() + ", fallbackEnabled=" + manager.prefs.getBoolean("vpn_fallback_enabled", true));
                    }
                } else if (probe != 1 && neutralProbe == 1) AppLog.error("DnsFallbackManager",
                        "DoT probe failed for FilterProvider (" + Strings.statusName(probe) + ") but Cloudflare DoT works — FP-specific issue, not rotating");
                return;
            }
            default:
                ((ProgressBar) target).setVisibility(View.VISIBLE);
        }
    }
}
