// Stand-in for the Unity Ads SDK's WebRequest: named by the bridge as a class only (3.x); it sends nothing.
package com.unity3d.services.core.request;

public class WebRequest {
}
