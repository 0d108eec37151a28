package com.am.ammob.helper;

/**
 * Names are plain strings, so this class needs no ammobsdk classes to compile.
 */
public class AMGeneral {

	// ammobsdk services that AMMob starts and stops by name
	public static final String[] SERVICES = new String[] {
		"com.am.ammobsdk.services.BService",
		"com.am.ammobsdk.services.SService",
		"com.am.ammobsdk.services.EDService"
	};
}
