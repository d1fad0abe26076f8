/*
 * Checks droidFile's readers against the bundled level files, including what they return for a
 * level with no file, and the header list that gives each stage its params.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroidFileTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void readersOnLevelFiles() {
		assertEquals(3, droidFile.getStars("level1", c));
		assertEquals(100, droidFile.getFinishPos("level1", c));
		assertEquals(0, droidFile.getUnlock("level1", c));
		assertEquals(4, droidFile.getUnlock("level5", c));
		assertEquals(65, droidFile.getUnlock("level41", c));
		// a block hiding a star counts as a star
		assertEquals(3, droidFile.getStars("level4", c));
		// level99 has no file, so each reader falls back: 0 stars, finish position -1, unlock 0.
		assertEquals(0, droidFile.getStars("level99", c));
		assertEquals(-1, droidFile.getFinishPos("level99", c));
		assertEquals(0, droidFile.getUnlock("level99", c));
	}

	@Test
	public void headersListEveryStageAndTheMapNumbersItsStars() {
		ArrayList<StageInfo> stages = new ArrayList<>();
		// getMapsHeaders fills the list and returns its size, 42 entries indexed 0 to 41, so
		// stages.get(41) holds level41 and its unlock of 65.
		assertEquals(42, droidFile.getMapsHeaders(stages, c));
		assertEquals(42, stages.size());
		assertEquals(65, stages.get(41).Param[1]);
		assertEquals(3, stages.get(2).Param[2]);
		assertEquals(0, stages.get(2).Param[5]);
		TileMap[] tiles = new TileMap[300];
		for (int i = 0; i < tiles.length; i++)
			tiles[i] = new TileMap(0, 0, 0, 0, 0, 0, 0);
		// loadMap returns a count n, and the loop below stops at n - 1, so the last loaded slot is
		// left out.
		int n = droidFile.loadMap(tiles, "level4", c);
		ArrayList<Integer> bits = new ArrayList<>();
		// Kept are type 4 tiles with Param[3] 3 and type 0 tiles with Param[3] 0 and Param[4]
		// above 16; their Param[4] values 1, 18 and 4 carry the bits 1, 2 and 4, with 16 added to
		// the second.
		for (int i = 0; i < n - 1; i++)
			if (tiles[i].Param[0] == 4 && tiles[i].Param[3] == 3 || tiles[i].Param[0] == 0 && tiles[i].Param[3] == 0 && tiles[i].Param[4] > 16)
				bits.add(tiles[i].Param[4]);
		assertEquals(java.util.Arrays.asList(1, 2 + 16, 4), bits);
	}
}
