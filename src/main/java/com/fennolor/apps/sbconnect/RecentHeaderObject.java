/*
 * An empty type with no fields or methods, so its instances carry no data.
 */
package com.fennolor.apps.sbconnect;

public class RecentHeaderObject {
}
