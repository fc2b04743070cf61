// Stand-in for the Unity Ads SDK's ShowAdListenerAdapter: named by the bridge as a class only.
package com.unity3d.services.monetization.placementcontent.ads;

public class ShowAdListenerAdapter {
}
