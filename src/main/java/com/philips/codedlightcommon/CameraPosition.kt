/*
 * Pairs each facing with its integer code and maps a code back by scanning the constants in order.
 * fromValue(1) gives BACK, while fromValue(2) matches nothing and gives null.
 */
package com.philips.codedlightcommon

/**
 * Which way the coded-light camera faces, as the positioning engine asks for it through
 * Camera.setCameraPosition. The values are Android's lens facings (LENS_FACING_FRONT is 0,
 * LENS_FACING_BACK is 1).
 */
internal enum class CameraPosition(val value: Int)
{
	FRONT(0),
	BACK(1);

	companion object
	{
		/**
		 * Null for a value that names no position, which Camera reports as an unknown position.
		 */
		fun fromValue(value: Int): CameraPosition? = values().firstOrNull { it.value == value }
	}
}
