// Stand-in for the Unity Ads SDK's Configuration: the service's configuration (3.x), passed around as a value; it fetches nothing.
package com.unity3d.services.core.configuration;

public class Configuration {
}
