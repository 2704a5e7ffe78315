/*
 * Shows a web page full screen in a dialog over the given activity and reports how it ended
 * through resultCallback. onCreate sets up the window, binds the layout's views, configures the
 * WebView with a JavaScript bridge and page and chrome clients, expires cookies for the listed
 * domains, then loads url with headers. Back presses with no history, and other completion paths,
 * go through finish, which uses resultPending and dismissed so a result is reported at most once
 * from there, after unregistering lifecycle callbacks and releasing every WebView. A non-zero
 * systemUiFlags is re-applied as hidden system bars when the dialog attaches and when it regains
 * focus.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import co.gartelor.sdk.api.GartelorInAppScreenResult;
import co.gartelor.sdk.api.GartelorLogger;
import co.gartelor.sdk.api.GartelorLoggerKt;
import co.gartelor.sdk.api.GartelorScreen;

import com.jalrorex.merge.R;
import com.safedk.android.utils.Logger;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class InAppScreenDialog extends Dialog {

    public final Activity activity;
    public final GartelorScreen screen;
    public final String url;
    public final Map<String, String> headers;
    public final Function0<Unit> syncStatusCallback;
    public final Function0<Unit> fetchNotificationsCallback;
    public final Function1<PresentResult, Unit> resultCallback;
    public final GartelorLogger logger;

    /**
     * Bound to the main looper so runOnMainThread can post work from any thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Additional WebViews that are destroyed together with the primary one.
     */
    public final LinkedHashSet<WebView> webViews = new LinkedHashSet<>();

    public View rootView;
    public ImageButton closeButton;
    /**
     * Null before onCreate finishes and after releaseWebView; onBackPressed and releaseWebView
     * both check for that.
     */
    public WebView webView;

    /**
     * Zero means the system bars are left alone: onAttachedToWindow and onWindowFocusChanged
     * return early. A non-zero value is passed to WindowInsetsController.hide on API 30 and above,
     * and ORed with IMMERSIVE_STICKY into setSystemUiVisibility below that.
     */
    public int systemUiFlags;
    public boolean isLoaded;
    public boolean isDestroyed;
    /**
     * finish returns at once if either of these is set, so later calls can't replace the first
     * result.
     */
    public boolean resultPending;
    public boolean dismissed;
    /**
     * Holds the value given to finish so it stays readable after dismiss() returns.
     */
    public GartelorInAppScreenResult result;

    /**
     * Checked and cleared by unregisterLifecycleCallbacks, so repeated calls unregister only once.
     */
    public boolean lifecycleRegistered;
    public final ScreenLifecycleCallbacks lifecycleCallbacks = new ScreenLifecycleCallbacks(this);

    public InAppScreenDialog(
            GartelorLogger logger,
            Activity activity,
            GartelorScreen screen,
            String url,
            Map<String, String> headers,
            Function0<Unit> syncStatusCallback,
            Function0<Unit> fetchNotificationsCallback,
            Function1<PresentResult, Unit> resultCallback
    ) {
        super(activity, R.style.Theme_Gartelor_InAppScreen);
        this.logger = logger;
        this.activity = activity;
        this.screen = screen;
        this.url = url;
        this.headers = headers;
        this.syncStatusCallback = syncStatusCallback;
        this.fetchNotificationsCallback = fetchNotificationsCallback;
        this.resultCallback = resultCallback;

        // The dialog can be cancelled, but not by touching outside its window.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new DismissListener(this, 6));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Propagate FLAG_SECURE from the activity window.
            Window activityWindow = activity.getWindow();
            WindowManager.LayoutParams activityAttributes;
            // Short-circuits to false when the activity has no window or no attributes, and then
            // the dialog is left without FLAG_SECURE.
            boolean isSecure = activityWindow != null
                    && (activityAttributes = activityWindow.getAttributes()) != null
                    && (activityAttributes.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            if (isSecure) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            // A transparent background with MATCH_PARENT in both directions and no dimming makes
            // the page cover the whole window.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // ADJUST_RESIZE shrinks the window for the keyboard, so it doesn't cover the page.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Let the window draw into the display cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // API 30 and above get ALWAYS, API 28 and 29 get SHORT_EDGES. The changed
                // attributes take effect only once setAttributes writes them back.
                CutoutApi28.setCutoutMode(
                        lp,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                );
                dialogWindow.setAttributes(lp);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowApi30.configure(dialogWindow);
            }
        }

        setContentView(R.layout.gartelor_in_app_screen);

        rootView = findViewById(R.id.gartelorScreenRoot);
        if (rootView == null) {
            // The message includes the screen's string form, so the failing screen can be
            // identified.
            throw new IllegalStateException(
                    new StringBuilder()
                    .append("Could not inflate ")
                    .append(screen)
                    .append(": gartelorScreenRoot missing from the layout")
                    .toString()
            );
        }

        // There is no null check, so the layout must contain gartelorCloseButton.
        closeButton = findViewById(R.id.gartelorCloseButton);
        closeButton.setOnClickListener(new CloseClickListener(this, 8));

        if (rootView != null) {
            rootView.setOnApplyWindowInsetsListener(new InsetsListener(this, 1));
        }

        WebView dialogWebView = findViewById(R.id.gartelorWebView);
        WebSettings dialogWebSettings = dialogWebView.getSettings();
        // Scripts and DOM storage are on, file and content URLs are off, and mixed HTTP content is
        // never loaded on an HTTPS page.
        dialogWebSettings.setJavaScriptEnabled(true);
        dialogWebSettings.setDomStorageEnabled(true);
        dialogWebSettings.setSafeBrowsingEnabled(true);
        dialogWebSettings.setAllowFileAccess(false);
        dialogWebSettings.setAllowContentAccess(false);
        dialogWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // With multiple windows supported, window.open requests reach the chrome client set below
        // instead of being ignored.
        dialogWebSettings.setSupportMultipleWindows(true);
        dialogWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        dialogWebView.setBackgroundColor(Color.TRANSPARENT);
        dialogWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Page scripts see this object under the given name. releaseWebView removes it under the
        // same name.
        dialogWebView.addJavascriptInterface(new GartelorLinkJsInterface(this), "GartelorLink");
        dialogWebView.setWebViewClient(new ScreenWebViewClient(this));
        dialogWebView.setWebChromeClient(new ScreenChromeClient(this));
        dialogWebView.clearHistory();
        dialogWebView.clearFormData();
        // Expire every cookie set for the known domains before loading.
        CookieManager dialogCookieManager = CookieManager.getInstance();
        Iterator<String> domainIterator = CookieDomains.domains.iterator();
        while (domainIterator.hasNext()) {
            String domain = domainIterator.next();
            for (String domainUrl : CollectionsKt.listOf(new String[]{
                    "https://" + domain,
                    "https://www." + domain
            })) {
                String cookies = dialogCookieManager.getCookie(domainUrl);
                if (cookies == null) continue;
                Iterator iterator = StringsKt.split(cookies, new String[]{";"}, false, 0).iterator();
                while (iterator.hasNext()) {
                    String firstPart = (String) CollectionsKt.firstOrNull(StringsKt.split(StringsKt.trim((CharSequence) iterator.next()).toString(), new String[]{"="}, false, 0));
                    if (firstPart == null) continue;
                    String name = StringsKt.trim((CharSequence) firstPart).toString();
                    if (name == null) continue;
                    String nonEmptyName = name.length() > 0 ? name : null;
                    if (nonEmptyName == null) continue;
                    // Max-Age=0 and an expiry date in the past make the cookie expire immediately.
                    // path=/ targets cookies stored on the root path.
                    String expiry = "=; Max-Age=0; expires=Thu, 01 Jan 1970 00:00:00 GMT; path=/";
                    dialogCookieManager.setCookie(domainUrl, nonEmptyName + expiry);
                    dialogCookieManager.setCookie(domainUrl, nonEmptyName + expiry + "; Domain=." + domain);
                }
            }
        }
        // Runs only after the cookie loop. webView is assigned last, so it stays null if any
        // earlier step throws.
        dialogWebView.loadUrl(url, headers);
        webView = dialogWebView;
    }

    /**
     * Re-apply system UI flags when the dialog window gains focus so that
     * the bars stay hidden after the user interacts with them.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only when focus is gained and there are flags to apply.
        if (hasFocus && systemUiFlags != 0) {
            Window dialogWindow = getWindow();
            if (dialogWindow == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = dialogWindow.getInsetsController();
                if (controller != null) {
                    InsetsControllerApi30.prepare(controller);
                    controller.hide(systemUiFlags);
                }
            } else {
                View v = dialogWindow.getDecorView();
                v.setSystemUiVisibility(
                        systemUiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        }
    }

    /** Navigate back in the WebView history, or cancel the screen when there is none. */
    @Override
    public final void onBackPressed() {
        WebView wv = webView;
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            // Also reached after releaseWebView, because webView is then null.
            finish(GartelorInAppScreenResult.Cancelled.INSTANCE);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (systemUiFlags == 0) return;

        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = dialogWindow.getInsetsController();
            if (controller != null) {
                InsetsControllerApi30.prepare(controller);
                controller.hide(systemUiFlags);
            }
        } else {
            View v = dialogWindow.getDecorView();
            v.setSystemUiVisibility(systemUiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // --- Centralized Completion ---

    /**
     * Completes the screen with the given result, at most once.
     *
     * - If the dialog is showing, store the result and call dismiss(); the
     *   result is delivered here only if dismissing fails.
     * - If the dialog is NOT showing, deliver the result immediately.
     */
    public final void finish(GartelorInAppScreenResult result) {
        // The first call wins. For example, a back press that finishes with Cancelled makes any
        // later finish call a no-op.
        if (resultPending || dismissed) return;

        resultPending = true;
        this.result = result;

        if (this.isShowing()) {
            // Dialog is visible.
            Throwable dismissFailure = null;
            try {
                // The result is kept in the field above before this call, so code running during
                // the dismiss can read it.
                dismiss();
            } catch (Throwable exception) {
                dismissFailure = exception;
            }
            // Only when dismiss threw and dismissed is still unset does this method complete on
            // its own. It wraps the result in PresentSuccess after cleanup.
            if (dismissFailure != null && !dismissed) {
                dismissed = true;
                unregisterLifecycleCallbacks();
                releaseWebView();
                resultCallback.invoke(new PresentSuccess(result));
            }
        } else if (!dismissed) {
            // Dialog not visible. Complete immediately.
            dismissed = true;
            unregisterLifecycleCallbacks();
            releaseWebView();
            resultCallback.invoke(new PresentSuccess(result));
        }
    }

    /**
     * Destroy the primary WebView and every tracked additional WebView,
     * then drop the reference to the primary one.
     */
    public final void releaseWebView() {
        WebView wv = webView;
        if (wv != null) {
            // Stops loading, removes the bridge and chrome client, and detaches the view from its
            // parent before destroy. destroy comes last because the view must not be used
            // afterwards.
            wv.stopLoading();
            wv.removeJavascriptInterface("GartelorLink");
            wv.setWebChromeClient(null);
            ViewParent parent = wv.getParent();
            ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (group != null) {
                group.removeView(wv);
            }
            wv.removeAllViews();
            wv.destroy();
        }
        // Cleared even when it was already null, so a second release skips the primary view and
        // onBackPressed falls through to finish.
        webView = null;
        // Iterates over a copy, so removing from the set inside the loop is allowed. A popup that
        // is already gone from the set makes remove return false, and it is not destroyed twice.
        for (WebView popup : CollectionsKt.toList(webViews)) {
            if (webViews.remove(popup)) {
                popup.stopLoading();
                popup.destroy();
            }
        }
    }

    // --- User Action Methods ---

    /**
     * Open an external URL. {@code intent:} URIs are fully parsed and have
     * their component and selector stripped so a page can't hand-craft an
     * explicit-component launch; a package pointing to our own application
     * is cleared as well. Everything else is opened with
     * {@code ACTION_VIEW}. The {@code CATEGORY_BROWSABLE} category is always
     * added.
     */
    public final void openExternalUrl(String safeUrl) {
        // An activity context is used, with FLAG_ACTIVITY_NEW_TASK added below.
        Context context = activity;
        RuntimeException caught = null;
        try {
            Intent intent;
            // The prefix check is case-sensitive, so "INTENT:..." takes the ACTION_VIEW branch.
            if (StringsKt.startsWith(safeUrl, "intent:", false)) {
                // A malformed URI throws here. The outer catch logs it and returns without
                // launching anything.
                intent = Intent.parseUri(safeUrl, Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setSelector(null);
                // Only strip package if it points to our own application
                if (Intrinsics.areEqual(intent.getPackage(), context.getPackageName())) {
                    intent.setPackage(null);
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Runtime failures from the launch, such as no matching activity, are caught here and
            // logged below instead of propagating.
            try {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            } catch (RuntimeException caughtException) {
                caught = caughtException;
            }
        } catch (Exception e) {
            GartelorLoggerKt.warning(logger, "Gartelor.WebView", "Refused to open externally: " + safeUrl + " (" + e + ")");
            return;
        }

        if (caught != null) {
            GartelorLoggerKt.warning(
                    logger,
                    "Gartelor.WebView",
                    "Refused to open externally: " + safeUrl + " (" + caught + ")"
            );
        }
    }

    /**
     * Post an action to the main thread if we're not already on it.
     */
    public final void runOnMainThread(Function0<Unit> action) {
        // On the main thread the action runs synchronously. From any other thread it is queued and
        // runs later.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.invoke();
        } else {
            mainHandler.post(new ActionRunnable(action));
        }
    }

    public final void unregisterLifecycleCallbacks() {
        if (!lifecycleRegistered) return;
        lifecycleRegistered = false;
        // A null application skips unregistering, but the flag is still cleared.
        Application app = activity.getApplication();
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Logs a debug line, then starts the activity. A null intent does nothing.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
