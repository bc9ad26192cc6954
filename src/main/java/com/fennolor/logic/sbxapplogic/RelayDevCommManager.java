/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennolor.logic.sbxapplogic;

public class RelayDevCommManager {
}
