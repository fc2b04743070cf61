// Stand-in for the Unity Ads SDK's AdUnitActivity: the ad screen, named by the bridge as a class only; it shows no ad.
package com.unity3d.ads.adunit;

public class AdUnitActivity extends android.app.Activity {
}
