/*
 * Declares an empty class with no fields or methods.
 */
package com.fennolor.apps.sbconnect;

public class SqliteDatabaseInitialization {
}
