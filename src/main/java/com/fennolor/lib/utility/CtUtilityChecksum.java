/*
 * Declares a public class with no fields, methods or state.
 */
package com.fennolor.lib.utility;

public class CtUtilityChecksum {
}
