// Stand-in for the traceback SDK's BaseBridge: keeps the SDK name, the agent and the bridge's named handlers; traces nothing.
package com.dralatec.traceback.unityads;

import com.dralatec.traceback.IAgent;

import java.util.Map;

public abstract class BaseBridge {
    private final String sdkName;
    private final IAgent agent;

    public BaseBridge(String sdkName, IAgent agent) {
        this.sdkName = sdkName;
        this.agent = agent;
    }

    /** The class this bridge knows by the given name, or null. */
    public Class resolveClass(String name) {
        return null;
    }

    public abstract String getSdkVersion();

    abstract Map<String, BridgeHandler> createHandlers();

    /** Reports a call made through a wrapper; the stand-in traces nothing and answers null. */
    Object invoke(Object target, BridgeContext channel, String name, Object... args) {
        return null;
    }
}
