// Stand-in for the ad SDK's request: the ad service is not rebuilt here, and its SDK is not on
// Maven Central. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
