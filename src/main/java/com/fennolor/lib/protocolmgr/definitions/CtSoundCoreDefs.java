/*
 * Declares an empty class with no fields, methods or nested types.
 */
package com.fennolor.lib.protocolmgr.definitions;

public class CtSoundCoreDefs {
}
