// Stand-in for the traceback SDK's BridgeHandler: one named call a bridge answers.
package com.dralatec.traceback.unityads;

import java.util.List;

public interface BridgeHandler {
    Object handle(List<Object> args, BridgeContext channel);
}
