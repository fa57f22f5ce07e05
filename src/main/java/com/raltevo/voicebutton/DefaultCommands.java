/*
 * Only string constants naming built-in voice commands; the class is abstract, so it cannot be
 * instantiated.
 */
package com.raltevo.voicebutton;

abstract public class DefaultCommands {
	public final static String vc1_time = "vc1_time";
	public final static String vc2_callBack = "vc2_callBack";
	public final static String vc3_open_app = "vc3_open_app";
	public final static String vc4_route_map = "vc4_route_map";
	public final static String vc5_route_map_google = "vc5_route_map_google";
}
