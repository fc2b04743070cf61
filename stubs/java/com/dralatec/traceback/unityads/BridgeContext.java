// Stand-in for the traceback SDK's BridgeContext: the channel a bridge call comes through; UnityAdsBridge only passes it along.
package com.dralatec.traceback.unityads;

public class BridgeContext {
}
