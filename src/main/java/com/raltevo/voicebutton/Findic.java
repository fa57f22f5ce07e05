/*
 * Plain holder pairing an id string with a chance count that starts at 0.
 */
package com.raltevo.voicebutton;

public class Findic{
	String id;
	int chance = 0;
}
