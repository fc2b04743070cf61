/*
 * Connects the Unity Ads SDK to a bridge that works through named handlers. resolveClass maps name
 * strings to SDK classes and wrapper classes. createHandlers registers handlers that read or
 * replace the current web view app, the game id and the ads listener. ServicesBridge and AdsBridge
 * supply the same abstract operations for two SDK package layouts, com.unity3d.services and
 * com.unity3d.ads. The nested wrappers pass each SDK callback or web app call to the bridge's
 * invoke first and then forward it to the object they hold. Installing a wrapper takes two handler
 * calls: one builds it around the existing object, and another sets it into the SDK.
 */
package com.dralatec.traceback.unityads;

import com.dralatec.traceback.IAgent;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.api.AdUnit;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.placement.Placement;
import com.unity3d.ads.video.VideoPlayerView;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.core.configuration.Configuration;
import com.unity3d.services.core.properties.ClientProperties;
import com.unity3d.services.core.request.WebRequest;
import com.unity3d.services.core.request.WebRequestEvent;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;
import com.unity3d.services.core.webview.WebViewEventCategory;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.NativeCallback;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdListenerAdapter;
import com.unity3d.services.monetization.placementcontent.core.CustomEvent;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared base for both SDK layouts. It resolves the names common to both layouts and builds the
 * handler table. Subclasses supply the layout-specific lookups declared abstract at the end of
 * this class, and the handlers call them.
 */
public abstract class UnityAdsBridge extends BaseBridge {
    /**
     * Character table read by this class's decodeString. Each call reads length characters
     * starting at offset, so offset plus length must stay within this table.
     */
    private static char[] encodedChars = {};
    /**
     * Mixed into every decoded character as index * decodeKey. The product is a long, and the cast
     * to char keeps only its low 16 bits.
     */
    private static long decodeKey = -251401812691739346L;

    /**
     * Passes both values to BaseBridge unchanged; this class adds no state of its own.
     */
    public UnityAdsBridge(String sdkName, IAgent flow) {
        super(sdkName, flow);
    }

    @Override
    public Class resolveClass(String name) {
        // Stays -1 when no case matches, which sends the second switch to its default and returns
        // null.
        int index = -1;
        // Switching on hashCode first narrows the name to at most one candidate. The equals check
        // in each case then rejects other strings that happen to share that hash code. The
        // candidate string is rebuilt by decodeString and interned on every call.
        switch (name.hashCode()) {
            case -1543737546:
                if (name.equals(decodeString(16, 0, '\ued13').intern())) {
                    index = 0;
                }
                break;
            case -30759555:
                if (name.equals(decodeString(25, 16, '\0').intern())) {
                    index = 1;
                }
                break;
            case 1302263990:
                if (name.equals(decodeString(26, 92, '\uafd8').intern())) {
                    index = 4;
                }
                break;
            case 1363421533:
                if (name.equals(decodeString(18, 74, '\u392d').intern())) {
                    index = 3;
                }
                break;
            case 1658279126:
                if (name.equals(decodeString(33, 41, '\u6e91').intern())) {
                    index = 2;
                }
                break;
            default:
                break;
        }
        // The index only links the first switch to this one; its values follow no order tied to
        // the hash cases above.
        switch (index) {
            case 0:
                return UnityAds.class;
            case 1:
                return IUnityAdsListener.class;
            case 2:
                return IUnityAdsExtendedListener.class;
            case 3:
                return ListenerWrapper.class;
            case 4:
                return ExtendedListener.class;
            default:
                // Unknown names give null. Both subclasses fall back to this method, so null also
                // reaches their callers for names neither level knows.
                return null;
        }
    }

    @Override
    public final String getSdkVersion() {
        // getVersion may return null, in which case this method returns null rather than
        // splitting.
        String sdkVersion = UnityAds.getVersion();
        if (sdkVersion != null) {
            // String.split treats the decoded separator as a regular expression. Element 0 is the
            // text before the first match, or the whole version string when there is no match.
            return sdkVersion.split(decodeString(1, 118, '\0').intern())[0];
        }
        return null;
    }

    /*
     * 公共代理方法
     */

    @Override
    final Map<String, BridgeHandler> createHandlers() {
        // A new map is built on every call. Keys are interned decoded names, and a repeated key
        // would silently replace the earlier handler, because HashMap.put overwrites.
        Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();

        // Returns whatever the subclass reports as the current app, which may be a wrapper
        // installed earlier through the set handler below.
        handlers.put(decodeString(20, 119, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return getCurrentApp();
            }
        });

        // Wraps args.get(0) together with the calling channel. The subclass casts the argument to
        // its layout's WebViewApp type, so any other type throws ClassCastException. The wrapper
        // is not active until the set handler installs it.
        handlers.put(decodeString(18, 139, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return createWebViewApp(args.get(0), channel);
            }
        });

        // The subclass casts to its own wrapper class, so this accepts only objects built by the
        // create handler above, or null.
        handlers.put(decodeString(20, 157, '\u35bc').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                setCurrentApp(args.get(0));
                return null;
            }
        });

        // Reads the game id through the subclass, which uses its layout's ClientProperties.
        handlers.put(decodeString(9, 177, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return getGameId();
            }
        });

        // Returns the listener currently held by UnityAds, which is a wrapper if one was installed
        // through the set handler.
        handlers.put(decodeString(19, 186, '\u1cf0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return UnityAds.getListener();
            }
        });

        // Builds a plain wrapper around the given listener. A null argument passes the cast, and
        // the wrapper then only reports calls without forwarding them.
        handlers.put(decodeString(24, 205, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return new ListenerWrapper((IUnityAdsListener) args.get(0), channel);
            }
        });

        // Builds a wrapper that also handles the extended callbacks. Those callbacks reach the
        // wrapped listener only if it implements IUnityAdsExtendedListener.
        handlers.put(decodeString(32, 229, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return new ExtendedListener((IUnityAdsListener) args.get(0), channel);
            }
        });

        // Replaces the SDK's listener with args.get(0). This is the step that makes a wrapper from
        // the handlers above receive SDK callbacks.
        handlers.put(decodeString(19, 261, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                UnityAds.setListener((IUnityAdsListener) args.get(0));
                return null;
            }
        });

        // Adds args.get(0) as a further listener instead of replacing the existing one.
        handlers.put(decodeString(19, 280, '\u5b47').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                UnityAds.addListener((IUnityAdsListener) args.get(0));
                return null;
            }
        });

        // Removing requires the same instance that was added. Passing a new wrapper around the
        // same listener does not match it.
        handlers.put(decodeString(22, 299, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                UnityAds.removeListener((IUnityAdsListener) args.get(0));
                return null;
            }
        });

        // Casts args.get(0) to String, so a non-String argument throws. Unknown category names
        // give null from the subclass.
        handlers.put(decodeString(23, 321, '\0').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return getEventCategory((String) args.get(0));
            }
        });

        // Same String cast as the category handler. The subclass returns one of two request event
        // constants, or null.
        handlers.put(decodeString(18, 344, '\u9235').intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> args, BridgeContext channel) {
                return getRequestEvent((String) args.get(0));
            }
        });

        return handlers;
    }

    // Decodes an obfuscated string from the class's character table
    private static String decodeString(int length, int offset, char key) {
        // Output length equals the requested length, whatever the table holds.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each character is the table entry XOR index * decodeKey XOR key. For index 0 the
            // middle term is 0, so the first character is just the table entry XOR key, and with
            // key '\0' it equals the table entry itself.
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Returns the layout's WebRequestEvent constant for a name, or null when the name is not
     * recognised.
     */
    public abstract Enum getRequestEvent(String event);

    /**
     * Returns the layout's WebViewEventCategory constant for a name, or null when the name is not
     * recognised.
     */
    public abstract Enum getEventCategory(String event);

    public abstract String getGameId();

    /**
     * Installs a wrapper built by createWebViewApp as the SDK's current app.
     */
    public abstract void setCurrentApp(Object app);

    public abstract Object getCurrentApp();

    /**
     * Wraps an existing SDK app so that its calls are reported on the given channel before they
     * are forwarded.
     */
    public abstract Object createWebViewApp(Object app, BridgeContext channel);


    /* 内部 ServicesBridge 类 */

    public static final class ServicesBridge extends UnityAdsBridge {
        /**
         * These static fields hide the outer class's table and key. This class's private
         * decodeString reads them, so every offset used inside ServicesBridge indexes this table
         * only.
         */
        private static char[] encodedChars = {};
        private static long decodeKey = 6390645001714409066L;

        /**
         * Passes the name and agent through to the base constructor unchanged.
         */
        public ServicesBridge(String sdkName, IAgent flow) {
            super(sdkName, flow);
        }

        @Override
        public final Class resolveClass(String name) {
            // Same two-switch lookup as the base class, extended to ten classes from the
            // com.unity3d.services layout.
            int index = -1;
            switch (name.hashCode()) {
                case -1797664962:
                    if (name.equals(decodeString(17, 65, '\0').intern())) {
                        index = 4;
                    }
                    break;
                case -1406842887:
                    if (name.equals(decodeString(7, 114, '\ub50c').intern())) {
                        index = 7;
                    }
                    break;
                case -1347165098:
                    if (name.equals(decodeString(12, 18, '\0').intern())) {
                        index = 1;
                    }
                    break;
                case -598903877:
                    if (name.equals(decodeString(21, 82, '\0').intern())) {
                        index = 5;
                    }
                    break;
                case -327500225:
                    if (name.equals(decodeString(20, 45, '\ub808').intern())) {
                        index = 3;
                    }
                    break;
                case -324012869:
                    if (name.equals(decodeString(10, 121, '\u0a9b').intern())) {
                        index = 8;
                    }
                    break;
                case -133620343:
                    if (name.equals(decodeString(11, 103, '\0').intern())) {
                        index = 6;
                    }
                    break;
                case 252148886:
                    if (name.equals(decodeString(14, 131, '\0').intern())) {
                        index = 9;
                    }
                    break;
                case 626721475:
                    if (name.equals(decodeString(18, 0, '\0').intern())) {
                        index = 0;
                    }
                    break;
                case 1246120607:
                    if (name.equals(decodeString(15, 30, '\0').intern())) {
                        index = 2;
                    }
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return WebViewApp.class;
                case 1:
                    return ServicesWebViewApp.class;
                case 2:
                    return WebRequestEvent.class;
                case 3:
                    return WebViewEventCategory.class;
                case 4:
                    return UnityMonetization.class;
                case 5:
                    return ShowAdListenerAdapter.class;
                case 6:
                    return CustomEvent.class;
                case 7:
                    return WebView.class;
                case 8:
                    return WebRequest.class;
                case 9:
                    return AdUnitActivity.class;
                default:
                    // Names not handled here are tried against the base class's shared list, which
                    // returns null if it also has no match.
                    return super.resolveClass(name);
            }
        }

        @Override
        public final Object getCurrentApp() {
            // Returns the SDK's current app as it stands, which is a ServicesWebViewApp if the set
            // handler installed one.
            return WebViewApp.getCurrentApp();
        }

        @Override
        public final Object createWebViewApp(Object app, BridgeContext channel) {
            // A null app passes the cast. The wrapper then answers getters with false or null and
            // skips forwarding.
            return new ServicesWebViewApp((WebViewApp) app, channel);
        }

        @Override
        public final void setCurrentApp(Object app) {
            // The cast rejects anything but this layout's wrapper, so an AdsWebViewApp or a raw
            // WebViewApp throws ClassCastException.
            WebViewApp.setCurrentApp((ServicesWebViewApp) app);
        }

        @Override
        public final String getGameId() {
            return ClientProperties.getGameId();
        }

        @Override
        public final Enum getEventCategory(String category) {
            int index = -1;
            // Nine possible category names. As in resolveClass, the hash code selects a case and
            // equals confirms the match.
            switch (category.hashCode()) {
                case -1810696374:
                    if (category.equals(decodeString(9, 209, '\0').intern())) {
                        index = 8;
                    }
                    break;
                case -1166291365:
                    if (category.equals(decodeString(7, 193, '\ud8a3').intern())) {
                        index = 6;
                    }
                    break;
                case -276710660:
                    if (category.equals(decodeString(11, 151, '\udbbc').intern())) {
                        index = 1;
                    }
                    break;
                case -54373961:
                    if (category.equals(decodeString(12, 181, '\0').intern())) {
                        index = 5;
                    }
                    break;
                case 63879010:
                    if (category.equals(decodeString(5, 176, '\u8c0d').intern())) {
                        index = 4;
                    }
                    break;
                case 1167718561:
                    if (category.equals(decodeString(9, 200, '\0').intern())) {
                        index = 7;
                    }
                    break;
                case 1813675631:
                    if (category.equals(decodeString(7, 162, '\u91bf').intern())) {
                        index = 2;
                    }
                    break;
                case 1815350732:
                    if (category.equals(decodeString(7, 169, '\0').intern())) {
                        index = 3;
                    }
                    break;
                case 1926303783:
                    if (category.equals(decodeString(6, 145, '\ud1b2').intern())) {
                        index = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return WebViewEventCategory.ADUNIT;
                case 1:
                    return WebViewEventCategory.VIDEOPLAYER;
                case 2:
                    return WebViewEventCategory.REQUEST;
                case 3:
                    return WebViewEventCategory.RESOLVE;
                case 4:
                    return WebViewEventCategory.CACHE;
                case 5:
                    return WebViewEventCategory.CONNECTIVITY;
                case 6:
                    return WebViewEventCategory.STORAGE;
                case 7:
                    return WebViewEventCategory.BROADCAST;
                case 8:
                    return WebViewEventCategory.LIFECYCLE;
                // Any name outside the nine gives null, which the handler passes straight back to
                // its caller.
                default:
                    return null;
            }
        }

        @Override
        public final Enum getRequestEvent(String event) {
            int index = -1;
            // Only two hash codes are possible matches, so an if chain replaces the switch.
            int hashCode = event.hashCode();
            // Hash 183181625 leads to COMPLETE and hash 2066319421 leads to FAILED, each only
            // after equals confirms the decoded name.
            if (hashCode != 183181625) {
                if (hashCode == 2066319421 && event.equals(decodeString(6, 226, '\ua00c').intern())) {
                    index = 1;
                }
            } else if (event.equals(decodeString(8, 218, '\0').intern())) {
                index = 0;
            }
            if (index == 0) {
                return WebRequestEvent.COMPLETE;
            }
            // Reached with index -1 when neither name matched, and returns null.
            if (index != 1) {
                return null;
            }
            return WebRequestEvent.FAILED;
        }

        // Decodes an obfuscated string from the class's character table
        private static String decodeString(int length, int offset, char key) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                // Same formula as the outer decodeString, but it reads ServicesBridge's own table
                // and key.
                chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
            }
            return new String(chars);
        }

        /**
         * Stands in for the SDK's WebViewApp so that it can be installed as the current app. Each
         * override reports the call through owner.invoke first and then forwards it to the wrapped
         * app. With a null app, getters return false or null and setters do nothing.
         */
        class ServicesWebViewApp extends WebViewApp implements WebAppApi {
            private static char[] encodedChars = {};
            private static long decodeKey = 2984721837207926244L;
            /**
             * Holds the enclosing ServicesBridge, so calls are reported through the bridge that
             * created this wrapper.
             */
            private ServicesBridge owner = ServicesBridge.this;
            private WebViewApp app;
            /**
             * The channel passed at creation and handed to every invoke call, tying reports to
             * that handler request.
             */
            private BridgeContext channel;

            ServicesWebViewApp(WebViewApp app, BridgeContext channel) {
                this.app = app;
                this.channel = channel;
            }

            @Override
            public void setWebAppLoaded(boolean isLoaded) {
                // Reporting comes before delegation, so invoke sees the call even when there is no
                // wrapped app. The flag is boxed so it can travel as an object argument.
                owner.invoke(this, channel, decodeString(26, 0, '\u0c3d').intern(), Boolean.valueOf(isLoaded));
                if (app != null) {
                    app.setWebAppLoaded(isLoaded);
                }
            }

            @Override
            public boolean isWebAppLoaded() {
                // The query is reported with no extra arguments. The result comes from the wrapped
                // app, or false when there is none.
                owner.invoke(this, channel, decodeString(25, 26, '\0').intern());
                if (app == null) {
                    return false;
                }
                return app.isWebAppLoaded();
            }

            @Override
            public void setWebAppInitialized(boolean isInitialized) {
                // Same report-then-forward order as setWebAppLoaded, using the initialized flag.
                owner.invoke(this, channel, decodeString(31, 51, '\u58a0').intern(), Boolean.valueOf(isInitialized));
                if (app != null) {
                    app.setWebAppInitialized(isInitialized);
                }
            }

            @Override
            public boolean isWebAppInitialized() {
                owner.invoke(this, channel, decodeString(30, 82, '\u63ba').intern());
                if (app == null) {
                    return false;
                }
                return app.isWebAppInitialized();
            }

            @Override
            public WebView getWebView() {
                // Returns the wrapped app's WebView, or null when there is no wrapped app.
                owner.invoke(this, channel, decodeString(21, 112, '\0').intern());
                if (app != null) {
                    return app.getWebView();
                }
                return null;
            }

            @Override
            public void setWebView(WebView webView) {
                // The WebView is reported as given and then set on the wrapped app.
                owner.invoke(this, channel, decodeString(21, 133, '\0').intern(), webView);
                if (app != null) {
                    app.setWebView(webView);
                }
            }

            @Override
            public Configuration getConfiguration() {
                // Returns the wrapped app's configuration, or null when there is no wrapped app.
                owner.invoke(this, channel, decodeString(27, 154, '\u7e5d').intern());
                if (app == null) {
                    return null;
                }
                return app.getConfiguration();
            }

            @Override
            public void setConfiguration(Configuration configuration) {
                owner.invoke(this, channel, decodeString(27, 181, '\0').intern(), configuration);
                if (app != null) {
                    app.setConfiguration(configuration);
                }
            }

            @Override
            public boolean sendEvent(Enum e1, Enum e2, Object... data) {
                // The varargs array is reported as an Arrays.asList view. The original array is
                // still what gets passed on to the wrapped app.
                owner.invoke(this, channel, decodeString(20, 208, '\ub827').intern(), e1, e2, Arrays.asList(data));
                if (app == null) {
                    return false;
                }
                return app.sendEvent(e1, e2, data);
            }

            @Override
            public boolean invokeMethod(String className, String name, Method objectMethod, Object... args) {
                // All four values are reported, with args viewed as a list. The boolean result
                // comes from the wrapped app, or false when there is none.
                owner.invoke(this, channel, decodeString(23, 228, '\0').intern(), className, name, objectMethod, Arrays.asList(args));
                if (app != null) {
                    return app.invokeMethod(className, name, objectMethod, args);
                }
                return false;
            }

            @Override
            public boolean invokeCallback(Invocation invocation) {
                // The invocation is reported, and the result comes from the wrapped app, or false
                // when there is none.
                owner.invoke(this, channel, decodeString(25, 251, '\0').intern(), invocation);
                if (app == null) {
                    return false;
                }
                return app.invokeCallback(invocation);
            }

            @Override
            public void addCallback(NativeCallback callback) {
                // The callback is reported, and it is registered only on the wrapped app, not on
                // this wrapper's inherited state.
                owner.invoke(this, channel, decodeString(22, 276, '\uce03').intern(), callback);
                if (app == null) {
                    return;
                }
                app.addCallback(callback);
            }

            @Override
            public void removeCallback(NativeCallback callback) {
                // Removal goes to the wrapped app, so it must hold the same callback instance that
                // was added.
                owner.invoke(this, channel, decodeString(25, 298, '\0').intern(), callback);
                if (app == null) {
                    return;
                }
                app.removeCallback(callback);
            }

            @Override
            public NativeCallback getCallback(String id) {
                // The lookup id is reported. The callback comes from the wrapped app, or null when
                // there is none.
                owner.invoke(this, channel, decodeString(22, 323, '\0').intern(), id);
                if (app != null) {
                    return app.getCallback(id);
                }
                return null;
            }

            @Override
            public final Object getWrappedApp() {
                // Gives callers the original SDK app behind this wrapper.
                return app;
            }

            // Decodes an obfuscated string from the class's character table
            private static String decodeString(int length, int offset, char key) {
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    // Same formula as the enclosing decodeString, applied to this wrapper's own
                    // table and key.
                    chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                }
                return new String(chars);
            }
        }
    }


    /* 内部 AdsBridge 类 */

    public static final class AdsBridge extends UnityAdsBridge {
        /**
         * AdsBridge's own table and key, which hide the outer fields. Offsets used inside this
         * class index this table.
         */
        private static char[] encodedChars = {};
        private static long decodeKey = -6111728146730993211L;

        /**
         * Passes the name and agent through to the base constructor unchanged.
         */
        public AdsBridge(String sdkName, IAgent flow) {
            super(sdkName, flow);
        }

        @Override
        public final Class resolveClass(String name) {
            // Same two-switch lookup as ServicesBridge, but it resolves classes from the
            // com.unity3d.ads layout. Some hash cases are shared with ServicesBridge and some are
            // not.
            int index = -1;
            switch (name.hashCode()) {
                case -1965392927:
                    if (name.equals(decodeString(15, 90, '\u63e4').intern())) {
                        index = 7;
                    }
                    break;
                case -1406842887:
                    if (name.equals(decodeString(7, 105, '\0').intern())) {
                        index = 8;
                    }
                    break;
                case -1347165098:
                    if (name.equals(decodeString(12, 18, '\0').intern())) {
                        index = 1;
                    }
                    break;
                case -498060603:
                    if (name.equals(decodeString(9, 71, '\u8473').intern())) {
                        index = 5;
                    }
                    break;
                case -327500225:
                    if (name.equals(decodeString(20, 45, '\u5d78').intern())) {
                        index = 3;
                    }
                    break;
                case -324012869:
                    if (name.equals(decodeString(10, 80, '\0').intern())) {
                        index = 6;
                    }
                    break;
                case 252148886:
                    if (name.equals(decodeString(14, 112, '\u211c').intern())) {
                        index = 9;
                    }
                    break;
                case 626721475:
                    if (name.equals(decodeString(18, 0, '\0').intern())) {
                        index = 0;
                    }
                    break;
                case 1246120607:
                    if (name.equals(decodeString(15, 30, '\0').intern())) {
                        index = 2;
                    }
                    break;
                case 1955888231:
                    if (name.equals(decodeString(6, 65, '\0').intern())) {
                        index = 4;
                    }
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return com.unity3d.ads.webview.WebViewApp.class;
                case 1:
                    return AdsWebViewApp.class;
                case 2:
                    return com.unity3d.ads.request.WebRequestEvent.class;
                case 3:
                    return com.unity3d.ads.webview.WebViewEventCategory.class;
                case 4:
                    return AdUnit.class;
                case 5:
                    return Placement.class;
                case 6:
                    return com.unity3d.ads.request.WebRequest.class;
                case 7:
                    return VideoPlayerView.class;
                case 8:
                    return com.unity3d.ads.webview.WebView.class;
                case 9:
                    return com.unity3d.ads.adunit.AdUnitActivity.class;
                default:
                    // Names not handled here are tried against the base class's shared list.
                    return super.resolveClass(name);
            }
        }

        @Override
        public final Object getCurrentApp() {
            // Reads the current app from the com.unity3d.ads layout's WebViewApp.
            return com.unity3d.ads.webview.WebViewApp.getCurrentApp();
        }

        @Override
        public final Object createWebViewApp(Object app, BridgeContext channel) {
            // The cast requires this layout's WebViewApp. A null app passes, and the wrapper then
            // returns defaults.
            return new AdsWebViewApp((com.unity3d.ads.webview.WebViewApp) app, channel);
        }

        @Override
        public final void setCurrentApp(Object app) {
            // Only an AdsWebViewApp, or null, can be installed here.
            com.unity3d.ads.webview.WebViewApp.setCurrentApp((AdsWebViewApp) app);
        }

        @Override
        public final String getGameId() {
            // Game id from this layout's ClientProperties.
            return com.unity3d.ads.properties.ClientProperties.getGameId();
        }

        @Override
        public final Enum getEventCategory(String category) {
            int index = -1;
            // The same nine category names and hash codes as in ServicesBridge, mapped to this
            // layout's enum constants.
            switch (category.hashCode()) {
                case -1810696374:
                    if (category.equals(decodeString(9, 190, '\0').intern())) {
                        index = 8;
                    }
                    break;
                case -1166291365:
                    if (category.equals(decodeString(7, 174, '\u2de3').intern())) {
                        index = 6;
                    }
                    break;
                case -276710660:
                    if (category.equals(decodeString(11, 132, '\0').intern())) {
                        index = 1;
                    }
                    break;
                case -54373961:
                    if (category.equals(decodeString(12, 162, '\0').intern())) {
                        index = 5;
                    }
                    break;
                case 63879010:
                    if (category.equals(decodeString(5, 157, '\u80f1').intern())) {
                        index = 4;
                    }
                    break;
                case 1167718561:
                    if (category.equals(decodeString(9, 181, '\uf483').intern())) {
                        index = 7;
                    }
                    break;
                case 1813675631:
                    if (category.equals(decodeString(7, 143, '\0').intern())) {
                        index = 2;
                    }
                    break;
                case 1815350732:
                    if (category.equals(decodeString(7, 150, '\u6fe4').intern())) {
                        index = 3;
                    }
                    break;
                case 1926303783:
                    if (category.equals(decodeString(6, 126, '\u6c73').intern())) {
                        index = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return com.unity3d.ads.webview.WebViewEventCategory.ADUNIT;
                case 1:
                    return com.unity3d.ads.webview.WebViewEventCategory.VIDEOPLAYER;
                case 2:
                    return com.unity3d.ads.webview.WebViewEventCategory.REQUEST;
                case 3:
                    return com.unity3d.ads.webview.WebViewEventCategory.RESOLVE;
                case 4:
                    return com.unity3d.ads.webview.WebViewEventCategory.CACHE;
                case 5:
                    return com.unity3d.ads.webview.WebViewEventCategory.CONNECTIVITY;
                case 6:
                    return com.unity3d.ads.webview.WebViewEventCategory.STORAGE;
                case 7:
                    return com.unity3d.ads.webview.WebViewEventCategory.BROADCAST;
                case 8:
                    return com.unity3d.ads.webview.WebViewEventCategory.LIFECYCLE;
                default:
                    // Unknown names give null.
                    return null;
            }
        }

        @Override
        public final Enum getRequestEvent(String event) {
            int index = -1;
            int hashCode = event.hashCode();
            // Two-branch match like ServicesBridge: one hash code leads to COMPLETE and the other
            // to FAILED, each confirmed by equals.
            if (hashCode != 183181625) {
                if (hashCode == 2066319421 && event.equals(decodeString(6, 207, '\0').intern())) {
                    index = 1;
                }
            } else if (event.equals(decodeString(8, 199, '\u10df').intern())) {
                index = 0;
            }
            if (index == 0) {
                return com.unity3d.ads.request.WebRequestEvent.COMPLETE;
            }
            if (index != 1) {
                return null;
            }
            return com.unity3d.ads.request.WebRequestEvent.FAILED;
        }

        // Decodes an obfuscated string from the class's character table
        private static String decodeString(int length, int offset, char key) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                // Same formula again, over AdsBridge's table and key.
                chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
            }
            return new String(chars);
        }

        /**
         * This layout's counterpart of ServicesWebViewApp. Every override reports through
         * owner.invoke, then forwards to the wrapped app when there is one.
         */
        class AdsWebViewApp extends com.unity3d.ads.webview.WebViewApp implements WebAppApi {
            private static char[] encodedChars = {};
            private static long decodeKey = 4030932924011053029L;
            /**
             * Holds the enclosing AdsBridge so reports go through the bridge that created this
             * wrapper.
             */
            private AdsBridge owner = AdsBridge.this;
            private com.unity3d.ads.webview.WebViewApp app;
            private BridgeContext channel;

            AdsWebViewApp(com.unity3d.ads.webview.WebViewApp app, BridgeContext channel) {
                this.app = app;
                this.channel = channel;
            }

            @Override
            public void setWebAppLoaded(boolean isLoaded) {
                // Reports the flag before forwarding, so the report happens even without a wrapped
                // app.
                owner.invoke(this, channel, decodeString(26, 0, '\u881d').intern(), Boolean.valueOf(isLoaded));
                if (app != null) {
                    app.setWebAppLoaded(isLoaded);
                }
            }

            @Override
            public boolean isWebAppLoaded() {
                owner.invoke(this, channel, decodeString(25, 26, '\0').intern());
                if (app == null) {
                    return false;
                }
                return app.isWebAppLoaded();
            }

            @Override
            public void setWebAppInitialized(boolean isInitialized) {
                owner.invoke(this, channel, decodeString(31, 51, '\u20be').intern(), Boolean.valueOf(isInitialized));
                if (app != null) {
                    app.setWebAppInitialized(isInitialized);
                }
            }

            @Override
            public boolean isWebAppInitialized() {
                owner.invoke(this, channel, decodeString(30, 82, '\0').intern());
                if (app == null) {
                    return false;
                }
                return app.isWebAppInitialized();
            }

            @Override
            public com.unity3d.ads.webview.WebView getWebView() {
                owner.invoke(this, channel, decodeString(21, 112, '\0').intern());
                if (app == null) {
                    return null;
                }
                return app.getWebView();
            }

            @Override
            public void setWebView(com.unity3d.ads.webview.WebView webView) {
                owner.invoke(this, channel, decodeString(21, 133, '\0').intern(), webView);
                if (app != null) {
                    app.setWebView(webView);
                }
            }

            @Override
            public com.unity3d.ads.configuration.Configuration getConfiguration() {
                owner.invoke(this, channel, decodeString(27, 154, '\u5c3a').intern());
                if (app == null) {
                    return null;
                }
                return app.getConfiguration();
            }

            @Override
            public void setConfiguration(com.unity3d.ads.configuration.Configuration configuration) {
                owner.invoke(this, channel, decodeString(27, 181, '\u3a7c').intern(), configuration);
                if (app == null) {
                    return;
                }
                app.setConfiguration(configuration);
            }

            @Override
            public boolean sendEvent(Enum e1, Enum e2, Object... data) {
                // As in the services wrapper, the varargs are reported as a list view, and the
                // array is forwarded as given.
                owner.invoke(this, channel, decodeString(20, 208, '\u8a9b').intern(), e1, e2, Arrays.asList(data));
                if (app == null) {
                    return false;
                }
                return app.sendEvent(e1, e2, data);
            }

            @Override
            public boolean invokeMethod(String className, String name, Method objectMethod, Object... args) {
                // The result comes from the wrapped app, or false when there is none.
                owner.invoke(this, channel, decodeString(23, 228, '\0').intern(), className, name, objectMethod, Arrays.asList(args));
                if (app == null) {
                    return false;
                }
                return app.invokeMethod(className, name, objectMethod, args);
            }

            @Override
            public boolean invokeCallback(com.unity3d.ads.webview.bridge.Invocation invocation) {
                owner.invoke(this, channel, decodeString(25, 251, '\uc897').intern(), invocation);
                if (app == null) {
                    return false;
                }
                return app.invokeCallback(invocation);
            }

            @Override
            public void addCallback(com.unity3d.ads.webview.bridge.NativeCallback callback) {
                // The callback is registered on the wrapped app only when one exists.
                owner.invoke(this, channel, decodeString(22, 276, '\0').intern(), callback);
                if (app != null) {
                    app.addCallback(callback);
                }
            }

            @Override
            public void removeCallback(com.unity3d.ads.webview.bridge.NativeCallback callback) {
                owner.invoke(this, channel, decodeString(25, 298, '\0').intern(), callback);
                if (app == null) {
                    return;
                }
                app.removeCallback(callback);
            }

            @Override
            public com.unity3d.ads.webview.bridge.NativeCallback getCallback(String id) {
                owner.invoke(this, channel, decodeString(22, 323, '\u321a').intern(), id);
                if (app != null) {
                    return app.getCallback(id);
                }
                return null;
            }

            @Override
            public final Object getWrappedApp() {
                // Gives callers the original SDK app behind this wrapper.
                return app;
            }

            // Decodes an obfuscated string from the class's character table
            private static String decodeString(int length, int offset, char key) {
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    // Same formula as the other table-based decoders, over this class's own table
                    // and key.
                    chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                }
                return new String(chars);
            }
        }
    }


    /* 内部 ExtendedListener 类 */

    public class ExtendedListener extends ListenerWrapper implements IUnityAdsExtendedListener {
        /**
         * The four keys are passed unchanged to PairCipher.decrypt for every character pair this
         * class decodes.
         */
        private static char cipherKey1 = '\u4d8d';
        private static char cipherKey2 = '\u3e83';
        private static char cipherKey3 = '\u4754';
        private static char cipherKey4 = '\u645c';

        /**
         * The listener and channel are stored by ListenerWrapper, and both methods below read
         * them.
         */
        ExtendedListener(IUnityAdsListener listener, BridgeContext channel) {
            super(listener, channel);
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            // Reports the click, then forwards it. instanceof is false for null, so a missing or
            // plain listener is skipped without an exception.
            invoke(this, channel, decodeString("").intern(), placementId);
            if (listener instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            // The placement id and both states are reported in the order the SDK passed them, then
            // forwarded under the same instanceof rule.
            invoke(this, channel, decodeString("").intern(), placementId, oldState, newState);
            if (listener instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId, oldState, newState);
            }
        }

        // Decodes an obfuscated string two characters at a time; the first decoded character holds the length
        private static String decodeString(String encoded) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            // The output array matches the input length. Characters are decoded in place by pairs,
            // so the input length must be even or chars[next] runs past the end.
            char[] decoded = new char[chars.length];
            char[] pair = new char[2];
            for (int index = 0; index < chars.length; index += 2) {
                pair[0] = chars[index];
                int next = index + 1;
                pair[1] = chars[next];
                // decrypt changes the pair array in place, and the two results are copied back to
                // the same positions.
                PairCipher.decrypt(pair, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
                decoded[index] = pair[0];
                decoded[next] = pair[1];
            }
            // The first decoded character is a count. For example, a count of 3 returns decoded
            // characters 1 to 3, and the rest of the array is ignored.
            char length = decoded[0];
            return new String(decoded, 1, length);
        }
    }


    /* 内部 ListenerWrapper 类 */

    public class ListenerWrapper implements WebAppApi, IUnityAdsListener {
        /**
         * One seed used twice: SeedCipher.decrypt receives it, and the loop below mixes (index -
         * 4) * cipherSeed into each character after the first four.
         */
        private static long cipherSeed = 6427420275860716683L;
        /**
         * Package-private so that ExtendedListener can test and cast it. It may be null, and every
         * forward checks for that.
         */
        IUnityAdsListener listener;
        /**
         * The handler's channel, passed to every invoke so reports go back through the channel
         * that created this wrapper.
         */
        BridgeContext channel;

        /**
         * Does not register anything itself; a later setListener or addListener handler call makes
         * the SDK use this wrapper.
         */
        ListenerWrapper(IUnityAdsListener listener, BridgeContext channel) {
            this.listener = listener;
            this.channel = channel;
        }

        @Override
        public void onUnityAdsReady(String zoneId) {
            // Reports the ready event before forwarding, so invoke sees it even with no wrapped
            // listener.
            invoke(this, channel, decodeString("").intern(), zoneId);
            if (listener != null) {
                listener.onUnityAdsReady(zoneId);
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            // Same report-then-forward order for the start event.
            invoke(this, channel, decodeString("").intern(), zoneId);
            if (listener != null) {
                listener.onUnityAdsStart(zoneId);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // The error value and message are reported together, then forwarded unless there is no
            // wrapped listener.
            invoke(this, channel, decodeString("").intern(), error, message);
            if (listener == null) {
                return;
            }
            listener.onUnityAdsError(error, message);
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            // Reports the finish state with the zone id, then forwards both.
            invoke(this, channel, decodeString("").intern(), zoneId, result);
            if (listener != null) {
                listener.onUnityAdsFinish(zoneId, result);
            }
        }

        @Override
        public final Object getWrappedApp() {
            // Returns the wrapped listener, which lets callers reach the SDK listener behind this
            // wrapper.
            return listener;
        }

        // Decodes an obfuscated string; the first four decoded characters are the key
        private static String decodeString(String encoded) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            // SeedCipher.decrypt produces the first stage. Its first four characters act as a key
            // for the remaining characters.
            char[] decoded = SeedCipher.decrypt(cipherSeed, chars);
            // Starting at 4 leaves the four key characters untouched, so decoded[index % 4] always
            // reads them. For example, index 4 uses decoded[0] with term 0, and index 5 uses
            // decoded[1] with cipherSeed.
            for (int index = 4; index < decoded.length; index++) {
                decoded[index] = (char) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * cipherSeed);
            }
            // The four key characters are left out of the result, so the returned string is four
            // shorter than the decoded array.
            return new String(decoded, 4, decoded.length - 4);
        }
    }
}
