package com.zaldenia.ohmyglasses.host;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part, standing in for a device with an SD card: getExternalFilesDirs gives a second
 * folder, where the game keeps its progress file. The system property "card" names it; by
 * default it lies beside the first one.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Storage extends ShadowContextImpl {
	@Implementation
	protected File[] getExternalFilesDirs(String type) {
		File first = getExternalFilesDir(type);
		String card = System.getProperty("card", "");
		File second = card.isEmpty() ? new File(first.getParentFile(), "card") : new File(card);
		second.mkdirs();
		return new File[] {first, second};
	}
}
