// Stand-in for the Unity Ads SDK's UnityMonetization: named by the bridge as a class only; it shows no ad.
package com.unity3d.services.monetization;

public class UnityMonetization {
}
