// Stand-in for the Unity Ads SDK's CustomEvent: named by the bridge as a class only.
package com.unity3d.services.monetization.placementcontent.core;

public class CustomEvent {
}
