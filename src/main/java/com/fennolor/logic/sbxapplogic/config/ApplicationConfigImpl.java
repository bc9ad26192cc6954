package com.fennolor.logic.sbxapplogic.config;

/**
 * Marker interface for the application configuration.
 */
public interface ApplicationConfigImpl {
}
