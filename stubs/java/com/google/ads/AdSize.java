/*
 * Stand-in for the AdMob SDK's AdSize: the one size the app asks for.
 */
package com.google.ads;

public enum AdSize {
	BANNER
}
