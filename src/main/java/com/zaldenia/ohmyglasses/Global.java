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
		{"{FIRSTTIME}", "$4/x", "$5/x"},
		// 13 end of the secret stage
		{"$12", "{THEEND}"},
		// 14 a caption, then back to play
		{"$13", "{PLAY}"}
	};

	// [label][language]: 0 English, 1 Spanish. The font shares its cells for é, í, ó and ñ with
	// button letters and has no inverted marks, so the Spanish labels do without them.
	static final String[][] LABELS = {
		{"tap to jump", "toca para saltar"},
		{"hold for a longer jump", "deja pulsado para saltar alto"},
		{"each jump costs energy", "cada salto gasta fuerza"},
		{"hit blocks from below", "golpea los bloques desde abajo"},
		{"jump on enemies", "salta sobre los enemigos"},
		{"some of them can not be crushed", "algunos no se pueden aplastar"},
		{"erase all progress?", "borrar todo el progreso?"},
		{"here comes the boss!", "llega el jefe!"},
		{"what a blow!", "vaya golpe!"},
		{"a new stage awaits", "te espera otra fase"},
		{"back to the stages", "volvamos a las fases"},
		{"back to the title", "volvamos al inicio"},
		{"you found the secret stage!", "encontraste la fase secreta!"},
		{"keep running!", "sigue corriendo!"}
	};

	// Portal(level, column, row, visible 0 = yes, random column range). Portal 0 is in stage 2 and
	// portal n (1 to 26) in stage 13 + n: odd ones lead further into their stage, even ones to the
	// next stage. 27 is the secret route to stage 41 that portal 0 becomes.
	static final Portal[] portal = {
		new Portal(2, 58, 8, 0, 0),
		new Portal(14, 58, 8, 0, 0), new Portal(16, 5, 8, 0, 0), new Portal(16, 58, 8, 0, 3),
		new Portal(18, 5, 8, 0, 0), new Portal(18, 58, 8, 1, 0), new Portal(20, 5, 8, 0, 0),
		new Portal(20, 58, 8, 0, 3), new Portal(22, 5, 8, 0, 0), new Portal(22, 58, 8, 0, 0),
		new Portal(24, 5, 8, 0, 0), new Portal(24, 58, 8, 1, 0), new Portal(26, 5, 8, 0, 0),
		new Portal(26, 58, 8, 0, 0), new Portal(28, 5, 8, 0, 0), new Portal(28, 58, 8, 0, 0),
		new Portal(30, 5, 8, 0, 0), new Portal(30, 58, 8, 0, 0), new Portal(32, 5, 8, 0, 0),
		new Portal(32, 58, 8, 0, 0), new Portal(34, 5, 8, 0, 0), new Portal(34, 58, 8, 0, 0),
		new Portal(36, 5, 8, 0, 0), new Portal(36, 58, 8, 0, 0), new Portal(38, 5, 8, 0, 0),
		new Portal(38, 58, 8, 0, 0), new Portal(39, 58, 8, 0, 0),
		new Portal(41, 2, 8, 0, 0)
	};
}
