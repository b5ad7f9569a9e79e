/*
 * Two constant int arrays, holding two and six ids, shared as public fields.
 */
package com.elvetra.libs;

public final class StyleableIds {
	public static final int[] firstAttrIds = new int[]{2130903310, 2130903311};
	public static final int[] secondAttrIds = new int[] {2130903098
			, 2130903099
			, 2130903215
			, 2130903223
			, 2130903224
			, 2130903332
	};
}
