// Stand-in for the Unity Ads SDK's Invocation: a call from the web app (3.x), passed around as a value.
package com.unity3d.services.core.webview.bridge;

/**
 * Empty here, unlike the SDK's Invocation, which queues bridge method calls and their responses.
 */
public class Invocation {
}
