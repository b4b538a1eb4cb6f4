package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.Handle;
import jp.co.cymevan.engine.surface.Resource;
import jp.co.cymevan.engine.surface.Sprite;
import java.util.Map;

public final class GameScene extends GameSurfaceView {
	public int currentState;
	/**
	 * Rows are indexed by pet slot, 0 to 149, like the other 150-long arrays.
	 */
	public short[][] petStats = new short[150][10];
	public int[][][] grid = new int[3][17][2];
	public int[][] boundsTable = new int[3][4];
	private boolean isAwaitingInput = false;
	public boolean ready = false;
	boolean active = false;
	private boolean dragging = false;
	private boolean locked = false;
	public boolean[] petEnabled = new boolean[150];
	public short[] petIds = new short[150];
	public String[] names = new String[150];
	public String[] itemDescriptions = new String[150];
	public String[] adviceTexts = new String[150];
	public String[] descriptions = new String[150];
	public String[] animNames = new String[150];
	public String[] dialogTexts = new String[150];
	public String[] animNames2 = new String[150];
	public String[] choiceTexts = new String[150];
	public String[] captions = new String[150];
	public short[] eventIds = new short[150];
	public short[] presentIds = new short[150];
	public short[] frameWidths = new short[150];
	public short[] itemPrices = new short[150];
	public short[][] frameData = new short[150][8];
	public int[] costs = new int[8];
	public long[] itemTimestamps = new long[150];
	public String[] pathNames = new String[250];
	public String[] dialogTexts2 = new String[250];
	public String[][] itemTexts = new String[250][2];
	public boolean[] unlocked = new boolean[250];
	public String[] itemTags = new String[250];
	public String[][] itemLabels = new String[250][3];
	public byte[] itemFlags = new byte[250];
	public byte[] itemCounts = new byte[250];
	public byte[] flags = new byte[250];
	public int[][] damageGrid = new int[250][10];
	public int[] animCounts = new int[250];
	public int[] itemCosts = new int[250];
	public int[] costTable = new int[200];
	public int[] eventStarts = new int[200];
	public String[][] altTexts = new String[200][6];
	public String[][] descriptionTexts = new String[200][6];
	public int[][] cellLayoutA = new int[200][6];
	public int[][] eventLimits = new int[200][6];
	public int[] eventFlags = new int[200];
	public short[][] animFrames = new short[150][200];
	public int[] slotCounts = new int[200];
	public int[] attackBonusPct = new int[200];
	public int[] defenseBonusPct = new int[200];
	public int[] cellX = new int[200];
	public int[] bonusPct = new int[200];
	public int[] baseReward = new int[200];
	public int[] cellHeight = new int[200];
	public int[] alphaTable = new int[250];
	public int[] cellTypes = new int[250];
	public boolean[] cellDone = new boolean[250];
	public int[] itemLevels = new int[250];
	public int[] itemWaitTurns = new int[250];
	public int[][] cellIndices = new int[50][64];
	public String[][] dialogLines = new String[50][64];
	public String[][] cellLabels = new String[50][64];
	public boolean[][] slotEnabled = new boolean[50][64];
	public int[][] cellValues = new int[50][64];
	public int[] cellCounts = new int[50];
	/**
	 * Matches the 150-long per-pet arrays. Those are sized with the literal 150, so changing this
	 * value does not resize them.
	 */
	final int maxSlots = 150;
	int[] animeIds = new int[150];
	int[] animeDelays = new int[150];
	int[] animeOffsets = new int[150];
	String[] animeNames = new String[150];
	String[] animePaths = new String[150];
	String[] altNames = new String[150];
	int[] animeSetIds = new int[150];
	boolean[] bookFlags = new boolean[150];
	boolean initialized2 = false;
	int battleTurn = 0;
	String[] bannerNames = new String[5];
	int[] bannerIds = new int[5];
	public int[] iconIds = new int[]{0, 16777215, 16711680, 255, 3000621, 16776960, 46335, 16714480, 15754480,
			15731440, 8421504, 8529485, 16753408};
	public Sprite[] sprites = new Sprite[1];
	public int[] bonusPositions = new int[10];
	Tweener cardAnimation = new Tweener();
	private String[] customNames = new String[2];
	private int activeSlot = 0;
	/**
	 * hpBase, iconNames, atkBase, defBase and spdBase are parallel tables of 4 entries, indexed
	 * together.
	 */
	private final int[] hpBase = new int[]{0, 10, 10, 10};
	private final String[] iconNames = new String[]{"walk", "kezukuroi", "aomuke", "back"};
	private final int[] atkBase = new int[]{-10, -5, 10, 0};
	private final int[] defBase = new int[]{0, 0, 0, 0};
	private final int[] spdBase = new int[]{0, 40, 40, 40};
	private boolean cupsLoaded = false;
	private final String[] cupImageNames = new String[]{"cup_yellow", "cup_blue", "cup_purple", "cup_orange",
			"cup_green", "cup_red"};
	int[][] bitmaps = new int[100][3];
	private IntQueue animController = new IntQueue();
	private IntQueue freePetQueue = new IntQueue();
	private final int msPerSecond = 1000;
	/**
	 * 60 * 1000. The hour value is 60 * msPerMinute and the day value is 24 * msPerHour =
	 * 86400000, which still fits in an int.
	 */
	private final int msPerMinute = 60000;
	private final int msPerHour = 3600000;
	private final int msPerDay = 86400000;
	private final int cameraX2 = 1471228928;
	private final int cameraY2 = 300000;
	private final int frameLimit = 576;
	private int[] dayCounters = new int[3];
	private final int[] fixedOffsets = new int[]{6, 8, 4, 4, 4, 8, 8, 8};
	private boolean[] hiddenFlags = new boolean[2];
	private final int[] baseOffsets = new int[]{9, 11};
	private boolean dialogOpen = false;
	private int lastSelected = -1;
	private boolean isSaved = false;
	private boolean forceRedraw = false;
	private boolean autoScroll = true;
	/**
	 * Indexes 0 to 3 name the columns of a four-wide row such as those in boundsTable.
	 */
	private final int boxX = 0;
	private final int boxY = 1;
	private final int boxWidth = 2;
	private final int boxHeight = 3;
	public int bgmId = 1586;
	public int listCount = 1138;
	private int maxSlots2 = 10;
	private int cachedBgIndex = -1;
	/**
	 * Rows are per map; only rows 0 and 2 have points, 14 each, the same count as the matching
	 * rows of placementRule, routeTargets and routeWalkable, so all four tables must change
	 * together. In row 0, the {0, 0} points at indexes 5 and 12 line up with -1 in placementRule.
	 */
	private int[][][] freePetTable = new int[][][]{{{982, 770}, {1189, 779}, {995, 551}, {1186, 551}, {1254, 1030},
			{0, 0}, {1090, 551}, {140, 770}, {146, 647}, {438, 666}, {119, 1041}, {552, 929}, {0, 0}, {291, 658}},
			new int[0][],
			{{1214, 705}, {995, 725}, {1000, 470}, {1195, 470}, {910, 1040}, {1300, 900}, {1097, 475}, {545, 1008},
			{211, 663}, {399, 663}, {131, 840}, {695, 807}, {129, 1034}, {310, 663}}, new int[0][], new int[0][],
			new int[0][]};
	private int[][] placementRule = new int[][]{{3, 0, 1, 1, 0, -1, 2, 3, 1, 1, 0, 0, -1, 2}, new int[0],
			{3, 0, 1, 1, 0, 0, 2, 3, 1, 1, 0, 0, 0, 2}, new int[0], new int[0], new int[0]};
	/**
	 * Links are listed from both ends. For example, points 2 and 3 each list 6, and point 6 lists
	 * {2, 3}. Points 8, 9 and 13 follow the same pattern.
	 */
	private int[][][] routeTargets = new int[][][]{{new int[0], new int[0], {6}, {6}, new int[0], new int[0], {2, 3},
			new int[0], {13}, {13}, new int[0], new int[0], new int[0], {8, 9}}, new int[0][],
			{new int[0], new int[0], {6}, {6}, new int[0], new int[0], {2, 3}, new int[0], {13}, {13}, new int[0],
			new int[0], new int[0], {8, 9}}, new int[0][], new int[0][], new int[0][]};
	private int[][] routeWalkable = new int[][]{{1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, new int[0],
			{1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, new int[0], new int[0], new int[0]};
	public final int gridColumns = 5;
	public IntStack hudPanel = new IntStack(5);
	/**
	 * Three maps of 14, 5 and 17 points. rollTablesA must keep the same shape.
	 */
	private int[][][] mapDataA = new int[][][]{{{543, 776}, {440, 788}, {330, 779}, {294, 844}, {275, 929},
			{286, 1059}, {384, 1059}, {490, 1053}, {617, 1043}, {744, 1031}, {845, 1015}, {923, 1006}, {1065, 943},
			{1208, 935}},
			{{169, 676}, {420, 667}, {312, 772}, {289, 926}, {249, 1056}},
			{{127, 772}, {226, 775}, {341, 789}, {526, 749}, {55, 956}, {178, 957}, {325, 919}, {355, 1047},
			{505, 900}, {653, 905}, {688, 1061}, {792, 929}, {902, 861}, {1030, 937}, {1102, 911}, {1176, 828},
			{1166, 1064}}};
	/**
	 * Each row lists the point indexes reachable from that point of the same map in mapDataA. The
	 * row counts 14, 5 and 17 match that map's point counts, so every index must stay below them.
	 * Map 0 is a plain chain 0-1-...-13.
	 */
	private int[][][] rollTablesA = new int[][][]{{{1}, {0, 2}, {1, 3}, {2, 4}, {3, 5}, {4, 6}, {5, 7}, {6, 8},
			{7, 9}, {8, 10}, {9, 11}, {10, 12}, {11, 13}, {12}}, {{1, 2}, {0, 2}, {0, 1, 3}, {2, 4}, {3}},
			{{1}, {0, 2}, {1, 3, 6, 8}, {2, 8}, {5}, {4, 6, 7}, {2, 3, 5, 7, 8}, {5, 6, 8}, {2, 3, 6, 7, 9},
			{8, 10, 11}, {9, 11}, {9, 10, 12, 13}, {9, 11, 13, 14, 15}, {11, 12, 14, 16}, {12, 13, 15, 16},
			{12, 14}, {13, 14}}};
	/**
	 * These are the last four points (10 to 13) of mapDataA map 0. pathWeights links them as a
	 * chain 0-1-2-3.
	 */
	private int[][] mapDefault = new int[][]{{845, 1015}, {923, 1006}, {1065, 943}, {1208, 935}};
	private int[][] pathWeights = new int[][]{{1}, {0, 2}, {1, 3}, {2}};
	private int[][][] buttonRects = new int[][][]{{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
			{0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}};
	/**
	 * The first table holds the up, down, left and right neighbours of a 3x3 grid indexed row * 3
	 * + col; cell 4 has all four. The second links each of 5 nodes to every other. Their sizes, 9
	 * and 5, match the buttonRects rows.
	 */
	private int[][][] edgeWeights = new int[][][]{{{1, 3}, {0, 2, 4}, {1, 5}, {0, 4, 6}, {1, 3, 5, 7}, {2, 4, 8},
			{3, 7}, {4, 6, 8}, {5, 7}}, {{1, 2, 3, 4}, {0, 2, 3, 4}, {0, 1, 3, 4}, {0, 1, 2, 4}, {0, 1, 2, 3}}};
	private int[] bubbleX = new int[10];
	private int[] bubbleY = new int[10];
	private Tweener[] bubbleBoxes = new Tweener[10];
	private int[] prevTargets = new int[10];
	private int[] bubbleSpeeds = new int[10];
	private int[] nextTargets = new int[10];
	private String[] bubbleTexts = new String[10];
	private int[] bubbleKinds = new int[10];
	private int[] bubbleStates = new int[10];
	private int[] bubbleFrames = new int[10];
	private int[] bubbleLinks = new int[10];
	private int activeBubbles = 1;
	/**
	 * actionNames, actionCosts, actionDurations and actionRewards are parallel and must stay 6
	 * long. For example, index 3 costs 15, lasts 10 and rewards 40.
	 */
	private final String[] actionNames = new String[]{"aseri", "kezukuroi", "azatoi", "sleep", "back_2", "aomuke"};
	private final int[] actionCosts = new int[]{10, 10, 15, 15, 10, 10};
	private final int[] actionDurations = new int[]{5, 5, 5, 10, 5, 5};
	private final int[] actionRewards = new int[]{10, 10, 15, 40, 20, 30};
	private final int actionLimit = 10;
	private Tweener actionBox = new Tweener();
	private int[][][] animDataA = new int[][][]{{{130, 510}, {126, 30}, {122, 50}, {131, 60}, {127, 580}, {134, 40},
			{132, 70}, {123, 80}, {133, 500}}};
	private int[][][] animDataB = new int[][][]{{{145, 20}, {116, 520}, {144, 380}, {121, 600}},
			{{148, 610}, {124, 620}, {-1}, {-1}}};
	private int depthIndex = -1;
	public int completed = 0;
	private boolean isAutoSaving = false;
	private int[] hungerLevels = new int[150];
	private int[] lastFedTime = new int[150];
	private int[] moodLevel = new int[150];
	private int[] exerciseCount = new int[150];
	public String[] albumNames = new String[150];
	public int[][] cacheIndex = new int[150][250];
	private int[] frameIndexes = new int[150];
	private int[][] frameCounts = new int[][]{{28, 118}, {330, 118}, {28, 434}, {330, 434}};
	private int boardTop = 460;
	private int boardBottom = 633;
	private int[] albumCounts = new int[150];
	private int frameCursor = 0;
	private int frameLoops = 0;
	private float dimLevel = 0.2F;
	private int[] animTimes = new int[]{1, 2, 3, 4, 5, 6};
	public int[][] albumFlags = new int[150][4];
	/**
	 * Six cells in three rows of two. The rows are 248 px apart (140, 388, 636) and the columns
	 * sit at x 26 and 328.
	 */
	private int[][] animGrid = new int[][]{{26, 140}, {328, 140}, {26, 388}, {328, 388}, {26, 636}, {328, 636}};
	private int animTotal = 0;
	private final float friction = 0.93F;
	private final float maxScale = 1.0F;
	private int[][] buttonPos = new int[][]{{28, 135}, {330, 135}, {28, 433}, {330, 433}};
	/**
	 * fallbackNames, baseCosts and gridHeights are indexed together. Entry 1 is null or -1 in all
	 * three.
	 */
	private String[] fallbackNames = new String[]{"\u5ba0\u7269\u6536\u96c6", null,
			"\u4eba\u7c7b\u7684\u4e16\u754c \u684c\u5b50\u4e0a", null, null};
	private int[] baseCosts = new int[]{120, -1, 250, 250, 250};
	private int[] gridHeights = new int[]{156, -1, 157, 158, 159};
	private int[][] gridCells = new int[15][30];
	public short[][] cellData = new short[100][4];
	private ScrollPanel[] effectSprites = new ScrollPanel[10];
	private boolean[] messageWaiting = new boolean[250];
	private boolean isMuted = false;
	private int activeTab = 0;
	private int defaultTab = 1;
	private int[] keyCodes = new int[]{65, 66, 67, 68, 69, 70, 71, 73, 74, 72, 75, 76};
	/**
	 * Sized from keyCodes, so adding a code also adds its pressed flag.
	 */
	private boolean[] keyPressed = new boolean[keyCodes.length];
	private int[][] animFrames2 = new int[300][3];
	private int[] gridBounds = new int[]{9, 120, 561, 800, 570};
	private float[][] colorMatrix = new float[16][4];
	private int[] colorCodes = new int[16];
	private float[] colorValues = new float[4];
	private int[] counters2 = new int[3];
	private int[][] mapPoints = new int[][]{{135, 700}, {136, 701}, {137, 702}, {138, 703}, {139, 704}, {140, 705},
			{141, 706}, {142, 707}, {143, 708}};
	int[] bgmSlider = new int[5];
	int[] cursorY2 = new int[5];
	int[] animSlider = new int[5];
	/**
	 * 10 * msPerMinute.
	 */
	private final int autoSaveInterval = 600000;
	private int effectTimer = 0;
	private IntStack recordPool = new IntStack(10);
	private final String fontName = "savedata_system";
	private final String soundName = "savedata_file_state";
	private final String backupSaveFile = "savedata_backup";
	private boolean hasMusic = false;
	public int[] counters = new int[21];
	public long[] timestamps = new long[3];
	private int[] effectIds = new int[]{286, 287, 288, 289, 290, 291};
	/**
	 * There are 18 sizes in six groups of three: {35, 44, 24} three times, then {29, 36, 20} three
	 * times. That gives one group per entry of effectIds.
	 */
	private int[] effectSizes = new int[]{35, 44, 24, 35, 44, 24, 35, 44, 24, 29, 36, 20, 29, 36, 20, 29, 36, 20};
	private boolean busy = false;
	private boolean canJump = false;
	private boolean actionBusy = false;
	private int[] savedColors = new int[3];
	private final String[] bannerNames2 = new String[]{"sysimg_message_asobiba1", "sysimg_message_asobiba2",
			"sysimg_sita_mesaage1", "sysimg_sita_mesaage2", "sysimg_sita_mesaage3", "sysimg_sita_mesaage4",
			"sysimg_sita_mesaage5", "sysimg_sita_mesaage6", "sysimg_sita_mesaage7", "sysimg_sita_mesaage8",
			"sysimg_sita_mesaage9", "sysimg_sita_mesaage10"};
	private int cardIndex = 0;
	private int bannerStyle = 5;
	private String[] bannerTexts = new String[2];
	private Tweener[] bannerSprites = new Tweener[]{new Tweener(), new Tweener()};
	public int[] bitFlags = new int[50];
	private byte[][] bitmaps2 = new byte[2][913];
	private final String[] chapterLabels = new String[]{"\u5feb\u8fdb1\u5c0f\u65f6", "\u5feb\u8fdb6\u5c0f\u65f6",
			"\u5feb\u8fdb12\u5c0f\u65f6", "\u5feb\u8fdb1\u65e5", "\u5feb\u8fdbN\u5206\u949f", "\u5546\u54c1",
			"\u5168\u6240\u6301\u54c1\u8fbe\u6210", "\u5168\u6240\u6301\u54c1MAX",
			"\u5ba0\u7269\u6536\u96c6\u8fbe\u6210", "\u5ba0\u7269\u8bbe\u7f6e", "\u5ba0\u7269\u83b7\u5f97",
			"\u5ba0\u7269\u8bbe\u7f6e", "F\u5ba0\u7269\u83b7\u5f97", "F\u5ba0\u7269\u8bbe\u7f6e",
			"\u6807\u8bb0\u5b8c\u6210", "\u6807\u8bb0\u7ec4", "\u94f6+100", "\u91d1+100", "\u94f60", "\u91d10",
			"\u94f6MAX", "\u91d1MAX", "\u793c\u72691\u56de", "\u793c\u726920\u56de", "\u9053\u51770",
			"\u9053\u5177\u5168\u6240\u6301", "\u5bb60", "\u5bb6\u5168\u6240\u6301", "\u5b9d\u8d1d0",
			"\u5b9d\u8d1d\u5168\u6240\u6301", "\u5b9d\u7269\u6388\u4e0e", "\u518d\u8d77\u52a8",
			"\u89e6\u6478\u533a\u8868\u793a:", "\u8c03\u8bd5\u4fe1\u606f:", "----------",
			"\u793c\u7269\u9886\u53d6", "\u5168\u8bbf\u95ee\u56de\u65700", "\u5168\u8bbf\u95ee\u56de\u6570+1",
			"\u5168\u5458\u8bb0\u5f55\u8fbe\u6210", "\u5168\u5458\u8bb0\u5f55\u767b\u5f55",
			"\u5168\u4e58\u56de\u65700", "\u5168\u4e58\u56de\u6570+1", "\u76f8\u518c\u8fbe\u6210",
			"\u76f8\u518c\u586b\u5199", "\u76f8\u518cMAX\u8fbe\u6210", "\u76f8\u518cMAX+1",
			"\u5168\u6e38\u5177\u4f7f\u7528\u56de\u65700", "\u6e38\u5177\u4f7f\u7528\u56de\u6570+1",
			"\u6e38\u4e50\u573a\u793c\u7269\u83b7\u5f97", "\u6e38\u4e50\u573a\u793c\u7269\u5df2\u9886\u53d6",
			"\u8bbf\u95ee\u56de\u65700", "\u8bbf\u95ee\u56de\u6570+1", "\u7b14\u8bb0\u672c0",
			"\u7b14\u8bb0\u672c+1", "SE\u6d4b\u8bd5", "\u6559\u7a0b\u7ed3\u675f", "D\u952e\u8868\u793aON/OFF",
			"\u5e7f\u544a:", "\u5b89\u5fc3\u6a21\u5f0f\u5f00\u542f", "\u6e38\u4e50\u573a\u793c\u7269\u56de\u6570",
			"\u5b58\u6863", "\u8bfb\u53d6", "\u7ed3\u675f", "\u6700\u521d\u5f00\u59cb", "----------", "----------",
			"----------", "----------"};
	private ScrollPanel[] chapterObjects = new ScrollPanel[7];
	private int chapterIndex = 0;
	public Map cache;

	/**
	 * Allocates the fixed-size buffers the base view uses before any frame runs. Their lengths
	 * bound every slot index used later.
	 */
	public GameScene(GActivity activity) {
		super(activity);
		messageLog = new String[100];
		pendingIds = new int[5];
		pendingValues = new int[5];
		loadedResources = new Resource[50];
		resourceNames = new String[50];
		resourceIds = new int[50];
		handles = new Handle[64];
		handleNames = new String[64];
		handleIds = new int[64];
		pairNames = new String[2];
		pairValues = new int[2];
		pairTimes = new long[2];
		cache = new SpriteParentMap(this);
		// extraItems is read from cache's key set, so cache must be assigned on the line above
		// first.
		extraItems = cache.keySet().toArray();
		this.activity = activity;
	}

	// Shifts the entries in [from, to) by the current scroll offset
	private void scrollRange(int from, int to) {
		for (int i = from; i < to; i++) {
			buttons.setOffset(i, -scrollOffset);
		}
	}

	private boolean isActive() {
		return running2;
	}

	/**
	 * True only when the pet is not depleted and its mood is at or below zero. The index must be
	 * below 150.
	 */
	private boolean isSelectable(int index) {
		return !isPetDepleted(index)
				&& moodLevel[index] <= 0;
	}
}
