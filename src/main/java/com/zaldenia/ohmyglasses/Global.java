package com.zaldenia.ohmyglasses;

/**
 * Values shared by World, Map, Player and UpdateSprites: the screen height in map units, the
 * rewarded ad flag, the scene scripts, the translated labels and the portal table.
 */
public class Global {
	// Screen height in map units, set by World's constructor.
	static float HEIGHT = 0;
	// Set by the host once a rewarded ad is loaded.
	static boolean isLoadRewardAd = false;

	// Lines in braces are commands for rScript; cinematic lines are caption/sound/frames/vignettes.
	static final String[][] SCENE_SCRIPT = {
		// 0 end of stage
		{"{COMPLETE}"},
		// 1 tutorial: jump
		{"{FIRSTTIME}", "$0/x", "$1/x"},
		// 2 intro cinematic
		{"the professor lost his glasses/-1/40/0", "without them he sees nothing/-1/40/1", "help him find them!/-1/40/-1"},
		// 3 boss appears
		{"$7", "{BOSS}"},
		// 4 after the boss
		{"{STHEEND}"},
		// 5 dizzy
		{"$8", "{DIZZY}"},
		// 6 to stage info
		{"$9", "{STAGEINFO}"},
		// 7 to level select
		{"{RESUME}", "$10", "{LEVELSELECT}"},
		// 8 tutorial: energy
		{"{FIRSTTIME}", "$2/x"},
		// 9 tutorial: blocks
		{"{FIRSTTIME}", "$3/x"},
		// 10 to main menu
		{"$11", "{MAINMENU}"},
		// 11 ending
		{"{CINEMATIC}", "ending0/-1/60/-1", "ending1/-1/60/-1", "ending2/-1/80/-1"},
		// 12 tutorial: stomp
		{"{FIRSTTIME}", "$4/x", "$5/x"}
	};

	// [label][language]: 0 English, 1 Spanish
	static final String[][] LABELS = {
		{"tap to jump", "toca para saltar"},
		{"hold for a longer jump", "mant\u00e9n para saltar m\u00e1s"},
		{"each jump costs energy", "cada salto gasta energ\u00eda"},
		{"hit blocks from below", "golpea los bloques desde abajo"},
		{"jump on enemies", "salta sobre los enemigos"},
		{"some of them can not be crushed", "algunos no se pueden aplastar"},
		{"erase all progress?", "\u00bfborrar todo el progreso?"},
		{"here comes the boss!", "\u00a1aqu\u00ed viene el jefe!"},
		{"what a blow!", "\u00a1qu\u00e9 golpe!"},
		{"a new stage awaits", "te espera otra fase"},
		{"back to the stages", "volvamos a las fases"},
		{"back to the title", "volvamos al t\u00edtulo"}
	};

	// Portal(level, x, y, visible 0 = yes, random x range)
	static final Portal[] portal = new Portal[28];
	static {
		for (int i = 0; i < portal.length; i++)
			portal[i] = new Portal(i + 1, 10, 60, 0, 0);
	}
}
