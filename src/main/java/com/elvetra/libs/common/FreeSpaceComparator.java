/*
 * Comparator that sorts File objects by free space in ascending order, reading the space fresh on
 * each comparison.
 */
package com.elvetra.libs.common;

import java.io.File;
import java.util.Comparator;

/**
 * Orders folders by free space, least first.
 */
final class FreeSpaceComparator implements Comparator<File>
{
	@Override
	public int compare(File first, File second)
	{
		// getFreeSpace returns 0 for a path that names no partition, so such entries sort first.
		return Long.compare(first.getFreeSpace(), second.getFreeSpace());
	}
}
