/*
 * Declares an empty final class with no members.
 */
package com.fennolor.apps.sbconnect;

public final class Shared {
}
