package com.actions.ibluz.manager;

/**
 * Stand-in for the Actions ibluz SDK's IUSoundManager; the app uses it only as a type.
 */
public interface IUSoundManager {
}
