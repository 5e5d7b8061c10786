/*
 * Names the two arrow variants, single and double.
 */
package com.mibetro.common.ui.controls;

public enum ArrowStyle {
	SINGLE, DOUBLE;
}
