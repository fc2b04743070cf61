// Stand-in for the Unity Ads SDK's Placement: named by the bridge as a class only; it holds nothing here.
package com.unity3d.ads.placement;

public class Placement {
}
