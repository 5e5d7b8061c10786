/*
 * Empty abstract class with no members; nothing shown refers to it.
 */
package com.mibetro.common.services;

public abstract class ExactAlarmHelper$$ExternalSyntheticApiModelOutline0 {}
