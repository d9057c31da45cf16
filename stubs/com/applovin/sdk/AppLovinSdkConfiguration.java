// Stand-in for AppLovin's SDK configuration (not part of this project): what initialization hands back.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
