package com.raltevo.voicebutton;

import com.raltevo.voicebuttonplus.BuildConfig;

/**
 * The build flavor's edition: the "freeButton" flavor is Free, which limits the pseudonym list.
 */
public class ConstantFlavor {
	public enum Type {Free, Plus}

	public static final Type type = "freeButton".equals(BuildConfig.FLAVOR) ? Type.Free : Type.Plus;
}
