package com.actions.ibluz.manager;

/**
 * Stand-in for the Actions ibluz SDK's IAuxManager; the app uses it only as a type.
 */
public interface IAuxManager {
}
