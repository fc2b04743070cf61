// Stand-in for the Unity Ads SDK's Configuration: the service's configuration, passed around as a value; it fetches nothing.
package com.unity3d.ads.configuration;

public class Configuration {
}
