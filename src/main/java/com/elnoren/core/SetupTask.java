package com.elnoren.core;

/**
 * Bound by HttpModule; no code of the app asks for it or gives it members.
 */
public class SetupTask {
}
