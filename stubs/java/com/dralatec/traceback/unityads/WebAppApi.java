// Stand-in for the traceback SDK's WebAppApi: a wrapper that hands back the object it wraps.
package com.dralatec.traceback.unityads;

public interface WebAppApi {
    Object getWrappedApp();
}
