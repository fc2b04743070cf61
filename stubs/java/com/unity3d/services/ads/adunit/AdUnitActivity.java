// Stand-in for the Unity Ads SDK's AdUnitActivity: the ad screen (3.x), named by the bridge as a class only; it shows no ad.
package com.unity3d.services.ads.adunit;

public class AdUnitActivity extends android.app.Activity {
}
