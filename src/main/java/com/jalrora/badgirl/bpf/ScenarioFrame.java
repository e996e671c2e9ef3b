/*
 * Holds one parsed script frame in package-visible fields; the constructor only stores its
 * arguments, keeping the given arrays by reference, and nothing checks their lengths against
 * iloscWyb.
 */
package com.jalrora.badgirl.bpf;

/**
 * One frame of the story script, with the fields that GameActivity.onCreate parses from
 * R.string.scenariusz.
 */
public class ScenarioFrame {
	int numerKlatki;
	char obrazek;
	char typKlatki;
	int numerRef;
	int iloscWyb;
	char[] ikony;
	int[] skoki;
	int[] numerTekstu;
	
	public ScenarioFrame(int numerKlatki, char obrazek, char typKlatki, int numerRef, int iloscWyb, char[] ikony, int[] skoki, int[] numerTekstu) {
		this.numerKlatki = numerKlatki;
		this.obrazek = obrazek;
		this.typKlatki = typKlatki;
		this.numerRef = numerRef;
		this.iloscWyb = iloscWyb;
		this.ikony = ikony;
		this.skoki = skoki;
		this.numerTekstu = numerTekstu;
	}
}
