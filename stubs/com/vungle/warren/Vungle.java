/*
 * Stand-in for the Vungle SDK: only its consent states.
 */
package com.vungle.warren;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }
}
