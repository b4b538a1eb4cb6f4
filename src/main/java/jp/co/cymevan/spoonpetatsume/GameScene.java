package jp.co.cymevan.spoonpetatsume;

import java.util.Map;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import java.io.File;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.Stage;
import java.util.Locale;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.lang.reflect.Array;
import android.net.ConnectivityManager;
import android.content.Intent;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import android.media.SoundPool;
import jp.co.cymevan.engine.surface.AsyncLoader;
import jp.co.cymevan.spoonpetatsume.billing.BillingHelper;
import jp.co.cymevan.spoonpetatsume.billing.BillingResult;
import java.util.Calendar;
import jp.co.cymevan.widget.Scroller;


/**
 * Declared final, so no other scene class can extend this one and override the surface callbacks
 * it inherits.
 */
public final class GameScene extends GameSurfaceView {
    /**
     * The final modifier only fixes which array this field refers to, so any code in the class can
     * still overwrite these four entries at runtime.
     */
    private static final int[] slotSizes = {286, 242, 246, 164};
    /**
     * This array has five entries, valid indices 0 to 4, and its contents stay writable even
     * though the field is final.
     */
    private static final int[] layoutBounds = {40, 140, 520, 700, 570};
    public ImageManager imageManager;
    public AudioPlayer audioPlayer;
    public SpriteBuffer spriteBuffer;
    public SpriteLayer spriteLayer;
    public DataLoader dataLoader;
    public ColorFader colorFader;
    public BillingManager billingManager;
    public int dragX;
    public int dragY;
    public int scrollOffset;
    int photoPage;
    int wakeCount;
    int wakeX;
    /**
     * Volatile, so a write made on one thread is seen by the next read on any other thread. A
     * check-then-set on this flag is still not atomic.
     */
    public volatile boolean loadingBusy;
    int wakeIndex;
    int trainTimer;
    boolean pendingFlip;
    boolean dragActive;
    boolean pendingHit;
    int trainFrame;
    public int panelY;
    public int cachedSel;
    boolean snowSeason;
    int panelScroll;
    int cooldown;
    int bonusIndex;
    int comboCount;
    int scoreX;
    int scoreGauge;
    int tutorialState;
    int tutorialPhase;
    boolean needsReload;
    private int touchStartX;
    private int touchStartY;
    private int touchEndX;
    private int touchEndY;
    /**
     * Volatile like running. Fields declared without volatile get no such visibility guarantee
     * when read from another thread.
     */
    private volatile boolean threadActive;
    private int frameCounter;
    private int frameSkip;
    private int menuCursor;
    private boolean menuOpen;
    private boolean menuClosing;
    private int menuTimer;
    private int menuScroll;
    private int menuPage;
    private int menuPageCount;
    private int itemCursor;
    private int itemScroll;
    boolean dirty;
    public int cachedState;
    int viewW;
    int viewH;
    int viewScale;
    public int eventCode;
    public int eventArg;
    public int eventTarget;
    public int eventTimer;
    public int eventResult;
    private boolean shopOpen;
    private boolean shopClosing;
    private int shopCursor;
    private int shopScroll;
    private boolean shopConfirm;
    private int shopTimer;
    private int purchaseState;
    private int[] purchaseIds;
    private long lastFrameTime;
    private int elapsedFrames;
    private int petX;
    private int petY;
    private ScrollPanel petPanel;
    private int petState;
    private int petTimer;
    private int petFrame;
    private int petMood;
    private int feedCount;
    private int feedTimer;
    private int feedItem;
    private int sleepTimer;
    private int walkTimer;
    private int walkDirection;
    private boolean walking;
    private boolean eating;
    private boolean sleeping;
    private boolean playing;
    private int[][] petPositions;
    private int[][] petTargets;
    private int petCount;
    private int albumPage;
    private int albumCursor;
    private int albumScroll;
    private int[] albumIds;
    private int albumCount;
    private int effectX;
    private int effectY;
    private Bitmap2 effectBitmap;
    private int effectFrame;
    private float zoomScale;
    private float zoomTarget;
    private int zoomTimer;
    private int cameraX;
    private int cameraY;
    private int[] cameraBounds;
    private int cameraTargetX;
    private int cameraTargetY;
    private int cameraTimer;
    private float cameraSpeed;
    private int dialogState;
    private int dialogCursor;
    private int dialogLine;
    private int dialogTimer;
    private String dialogText;
    private int messageTimer;
    private boolean messageVisible;
    private int messageX;
    private int messageY;
    private int messageWidth;
    private int messageHeight;
    private int messageLine;
    private int messageLineCount;
    private int messageSpeed;
    private int titleCursor;
    private int titleTimer;
    private String titleText;
    private boolean titleVisible;
    private int titleX;
    private int titleY;
    private String subtitleText;
    private boolean soundEnabled;
    private boolean musicEnabled;
    private boolean vibrationEnabled;
    private int soundVolume;
    private int musicVolume;
    private int currentTrack;
    private int nextTrack;
    private int takaraPetX;
    private int fadeLevel;
    private int fadeStep;
    private int fadeColor;
    private ScrollPanel optionPanel;
    private int optionCursor;
    private int optionScroll;
    private int optionPage;
    private int optionTimer;
    private int loadProgress;
    private float speedFactor = 1.5F;
    /**
     * Holds 250 bytes, indices 0 to 249. A write at index 250 or above throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte[] saveData = new byte[250];
    /**
     * Holds 30 ints, indices 0 to 29. Packed as 4-byte ints, they need 30 x 4 = 120 bytes, which
     * is more than saveData's 250 bytes can hold alongside itself only if laid out separately.
     */
    public int[] saveInts = new int[30];
    public int[][][] layoutTable;
    public int[][] positionTable;
    private boolean saveLoaded;
    public boolean touchEnabled;
    boolean touchEnabled2;
    private boolean saveRequested;
    private boolean loadRequested;
    public boolean[] itemOwned;
    public String[] itemNames;
    public String[] petDescriptions;
    public String[] foodNames;
    public String[] foodDescriptions;
    public String[] toyNames;
    public String[] toyDescriptions;
    public String[] placeNames;
    public short[] foodPrices;
    public short[] toyPrices;
    public short[] placePrices;
    public short[][] priceTable;
    public int[] stockCounts;
    public String[] newsTitles;
    public String[] newsBodies;
    public String[][] newsLines;
    public boolean[] newsRead;
    public String[] helpTitles;
    public String[][] helpLines;
    public byte[] petFlags;
    public byte[] foodFlags;
    public byte[] toyFlags;
    public int[] petLevels;
    public int[] petExp;
    public int[] petHunger;
    public int[] petAffection;
    public String[][] petComments;
    public String[][] petReplies;
    public int[][] petAnimTable;
    public int[][] petPoseTable;
    public int[] petAnimIds;
    public short[][] petFrameTable;
    public int[] bonusValues;
    public int[] bonusTimes;
    public int[] rewardIds;
    public int[] rewardCounts;
    public int[] missionIds;
    public int[] missionProgress;
    public int[] missionGoals;
    public int[] missionRewards;
    public int[] missionStates;
    public boolean[] missionCleared;
    public int[] collectionIds;
    public int[] collectionCounts;
    public int[][] collectionTable;
    public String[][] collectionNames;
    public String[][] collectionTexts;
    public boolean[][] collectionFlags;
    public int[][] bonusTable;
    int[] iconX;
    int[] iconY;
    String[] iconLabels;
    String[] iconHints;
    String[] iconKeys;
    int[] iconStates;
    boolean iconsLocked;
    int iconCount;
    String[] tipTexts;
    int[] tipIds;
    public int[] soundIds;
    public int[] spriteIds;
    private int menuCount;
    private boolean menuLocked;
    int[][] shopTable;
    private boolean[] shopSoldOut;
    private boolean shopBusy;
    private int shopResult;
    private boolean purchasePending;
    private boolean purchaseDone;
    private boolean purchaseFailed;
    private int gardenWidth;
    private int gardenHeight;
    private int[][][] gardenTiles;
    private int[][] gardenObjects;
    private int[][][] gardenLayers;
    private int[][] gardenFlags;
    public AdvManager advManager;
    private int[][][] walkPaths;
    private int[][][] walkFrames;
    private int[][] walkStarts;
    private int[][] walkGoals;
    private int[][][] actionTable;
    private int[][][] reactionTable;
    private int[] actionIds;
    private int[] reactionIds;
    private int[] petSlots;
    private int[] petOrder;
    private int[] petDirections;
    private String[] petLabels;
    private int[] petGroups;
    private int[] petSizes;
    private int[] petSpeeds;
    private int[] petColors;
    private int selectedPet;
    private int[][][] visitorPaths;
    private int[][][] visitorFrames;
    private int visitorTimer;
    public int visitorState;
    private boolean visitorShown;
    private int[] weatherIds;
    private int[] weatherTimes;
    private int[] weatherX;
    private int[] weatherY;
    public String[] weatherNames;
    public int[][] weatherTable;
    private int[] seasonIds;
    private int[][] seasonTable;
    private int seasonIndex;
    private int seasonTimer;
    private int[] flowerIds;
    private int flowerCount;
    private int flowerTimer;
    private float flowerScale;
    private int[] flowerX;
    private int[][] flowerPositions;
    public int[][] flowerTable;
    private int fishCount;
    private int[][] particles;
    private String[] particleNames;
    private int[] particleX;
    private int[] particleY;
    private int[][] particleTable;
    public short[][] frameTable;
    private boolean[] menuItemEnabled;
    private boolean menuDirty;
    private int listCursor;
    private int listScroll;
    private int[] listIds;
    private boolean[] listChecked;
    private int[][] listTable;
    private int[] listOrder;
    private float[][] curveTable;
    private int[] curveIds;
    private float[] curveValues;
    private int[] trackIds;
    private int[][] trackTable;
    int[] touchState;
    private int touchCount;
    private AdvManager pendingAdv;
    private boolean configLoaded;
    public int[] rankingScores;
    public long[] rankingTimes;
    private int[] rankingIds;
    private int[] rankingOrder;
    private boolean rankingLoaded;
    private boolean rankingSent;
    private boolean rankingVisible;
    private int[] rankingColors;
    private int rankingCursor;
    private int rankingScroll;
    private String[] friendNames;
    public int[] friendIds;
    private byte[][] friendData;
    private int friendCount;
    private String[] presentNames;
    private int[] presentCounts;
    private String[] presentMessages;
    private int[] presentFlags;
    public String[] bitmapNames;
    public int[] bitmapIds;
    public String[] downloadNames;
    public int[] downloadSizes;
    public long[] downloadTimes;
    /**
     * A raw Map, so every value read from it comes back as Object and needs a cast. A wrong type
     * only fails at the cast, not when the entry is put in.
     */
    public Map resourceMap;
    public Object[] resourceObjects;
    public GActivity activity;
	public int currentState;
	/**
	 * Rows are indexed by pet slot, 0 to 149, like the other 150-long arrays.
	 */
	public short[][] petStats = new short[150][10];
	public int[][][] touchEllipses = new int[3][17][2];
	public int[][] touchEllipseBounds = new int[3][4];
	private boolean isAwaitingInput = false;
	public boolean ready = false;
	private boolean dragging = false;
	private boolean locked = false;
	public boolean[] active = new boolean[150];
	public short[] petIds = new short[150];
	public String[] petNames = new String[150];
	public String[] itemDescriptions = new String[150];
	public String[] adviceTexts = new String[150];
	public String[] descriptions = new String[150];
	public String[] dialogTexts = new String[150];
	public String[] petImageDirs = new String[150];
	public String[] petAnimeDirs = new String[150];
	public String[] captions = new String[150];
	public short[] eventIds = new short[150];
	public short[] presentIds = new short[150];
	public short[] frameWidths = new short[150];
	public short[] itemPrices = new short[150];
	public short[][] appearRates = new short[150][8];
	public int[] costs = new int[8];
	public long[] visitTimes = new long[150];
	public String[] pathNames = new String[250];
	public String[] goodsIconNames = new String[250];
	public String[][] itemTexts = new String[250][2];
	public boolean[] unlocked = new boolean[250];
	public String[] goodsImageNames = new String[250];
	public String[][] goodsAnimNames = new String[250][3];
	public byte[] itemFlags = new byte[250];
	public byte[] flags = new byte[250];
	public int[][] damageGrid = new int[250][10];
	public int[] animCounts = new int[250];
	public int[] goodsIdList = new int[250];
	public int[] costTable = new int[200];
	public int[] eventStarts = new int[200];
	public String[][] altTexts = new String[200][6];
	public String[][] descriptionTexts = new String[200][6];
	public int[][] cellLayoutA = new int[200][6];
	public int[][] eventLimits = new int[200][6];
	public int[] eventFlags = new int[200];
	public short[][] petGoodsWeights = new short[150][200];
	public int[] goodsWeightTotals = new int[200];
	public int[] attackBonusPct = new int[200];
	public int[] defenseBonusPct = new int[200];
	public int[] cellX = new int[200];
	public int[] bonusPct = new int[200];
	public int[] baseAppearRates = new int[200];
	public int[] cellHeight = new int[200];
	public int[] alphaTable = new int[250];
	public int[] cellTypes = new int[250];
	public boolean[] cellDone = new boolean[250];
	public int[] itemLevels = new int[250];
	public int[] itemWaitTurns = new int[250];
	public int[][] helpRowKinds = new int[50][64];
	public String[][] helpRowTexts = new String[50][64];
	public String[][] helpRowImages = new String[50][64];
	public boolean[][] helpRowCentered = new boolean[50][64];
	public int[][] cellValues = new int[50][64];
	public int[] cellCounts = new int[50];
	/**
	 * Matches the 150-long per-pet arrays. Those are sized with the literal 150, so changing this
	 * value does not resize them.
	 */
	final int maxSlots = 150;
	int[] animeIds = new int[150];
	int[] treasureImageSets = new int[150];
	int[] treasurePetIds = new int[150];
	String[] treasureTitles = new String[150];
	String[] treasureDescriptions = new String[150];
	String[] treasureImageNames = new String[150];
	int[] treasureAnimSets = new int[150];
	boolean[] treasureHighlights = new boolean[150];
	boolean albumFromList = false;
	int bowlSide = 0;
	String[] memoTexts = new String[5];
	int[] bannerIds = new int[5];
	public int[] textColors = new int[]{0, 16777215, 16711680, 255, 3000621, 16776960, 46335, 16714480, 15754480,
			15731440, 8421504, 8529485, 16753408};
	public int[] bonusPositions = new int[10];
	Tweener cardAnimation = new Tweener();
	private String[] customNames = new String[2];
	private int dressUpPose = 0;
	/**
	 * dressUpPoseWeights, dressUpPoseAnims, dressUpPoseOffsetX, dressUpPoseOffsetY and dressUpPoseTimes are parallel tables of 4 entries, indexed
	 * together.
	 */
	private final int[] dressUpPoseWeights = new int[]{0, 10, 10, 10};
	private final String[] dressUpPoseAnims = new String[]{"walk", "kezukuroi", "aomuke", "back"};
	private final int[] dressUpPoseOffsetX = new int[]{-10, -5, 10, 0};
	private final int[] dressUpPoseOffsetY = new int[]{0, 0, 0, 0};
	private final int[] dressUpPoseTimes = new int[]{0, 40, 40, 40};
	private boolean logoTapped = false;
	private final String[] cupImageNames = new String[]{"cup_yellow", "cup_blue", "cup_purple", "cup_orange",
			"cup_green", "cup_red"};
	int[][] bitmaps = new int[100][3];
	private IntQueue visitorQueue = new IntQueue();
	private IntQueue dismissedPetQueue = new IntQueue();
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
	private final int[] foodPortions = new int[]{6, 8, 4, 4, 4, 8, 8, 8};
	private boolean[] refillShown = new boolean[2];
	private final int[] bowlCounterIndexes = new int[]{9, 11};
	private boolean dialogOpen = false;
	private int lastSelected = -1;
	private boolean capturingPhoto = false;
	private boolean forceRedraw = false;
	private boolean autoScroll = true;
	/**
	 * Indexes 0 to 3 name the columns of a four-wide row such as those in touchEllipseBounds.
	 */
	private final int boxX = 0;
	private final int boxY = 1;
	private final int boxWidth = 2;
	private final int boxHeight = 3;
	public int worldWidth = 1586;
	public int listCount = 1138;
	private int worldMargin = 10;
	private int cachedBgIndex = -1;
	/**
	 * Rows are per map; only rows 0 and 2 have points, 14 each, the same count as the matching
	 * rows of placementRule, routeTargets and routeWalkable, so all four tables must change
	 * together. In row 0, the {0, 0} points at indexes 5 and 12 line up with -1 in placementRule.
	 */
	private int[][][] goodsSlotPositions = new int[][][]{{{982, 770}, {1189, 779}, {995, 551}, {1186, 551}, {1254, 1030},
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
	public IntStack spoonRiders = new IntStack(5);
	/**
	 * Three maps of 14, 5 and 17 points. walkLinks must keep the same shape.
	 */
	private int[][][] walkPoints = new int[][][]{{{543, 776}, {440, 788}, {330, 779}, {294, 844}, {275, 929},
			{286, 1059}, {384, 1059}, {490, 1053}, {617, 1043}, {744, 1031}, {845, 1015}, {923, 1006}, {1065, 943},
			{1208, 935}},
			{{169, 676}, {420, 667}, {312, 772}, {289, 926}, {249, 1056}},
			{{127, 772}, {226, 775}, {341, 789}, {526, 749}, {55, 956}, {178, 957}, {325, 919}, {355, 1047},
			{505, 900}, {653, 905}, {688, 1061}, {792, 929}, {902, 861}, {1030, 937}, {1102, 911}, {1176, 828},
			{1166, 1064}}};
	/**
	 * Each row lists the point indexes reachable from that point of the same map in walkPoints. The
	 * row counts 14, 5 and 17 match that map's point counts, so every index must stay below them.
	 * Map 0 is a plain chain 0-1-...-13.
	 */
	private int[][][] walkLinks = new int[][][]{{{1}, {0, 2}, {1, 3}, {2, 4}, {3, 5}, {4, 6}, {5, 7}, {6, 8},
			{7, 9}, {8, 10}, {9, 11}, {10, 12}, {11, 13}, {12}}, {{1, 2}, {0, 2}, {0, 1, 3}, {2, 4}, {3}},
			{{1}, {0, 2}, {1, 3, 6, 8}, {2, 8}, {5}, {4, 6, 7}, {2, 3, 5, 7, 8}, {5, 6, 8}, {2, 3, 6, 7, 9},
			{8, 10, 11}, {9, 11}, {9, 10, 12, 13}, {9, 11, 13, 14, 15}, {11, 12, 14, 16}, {12, 13, 15, 16},
			{12, 14}, {13, 14}}};
	/**
	 * These are the last four points (10 to 13) of walkPoints map 0. smallGardenWalkLinks links them as a
	 * chain 0-1-2-3.
	 */
	private int[][] smallGardenWalkPoints = new int[][]{{845, 1015}, {923, 1006}, {1065, 943}, {1208, 935}};
	private int[][] smallGardenWalkLinks = new int[][]{{1}, {0, 2}, {1, 3}, {2}};
	private int[][][] playgroundWalkPoints = new int[][][]{{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
			{0, 0}}, {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}};
	/**
	 * The first table holds the up, down, left and right neighbours of a 3x3 grid indexed row * 3
	 * + col; cell 4 has all four. The second links each of 5 nodes to every other. Their sizes, 9
	 * and 5, match the playgroundWalkPoints rows.
	 */
	private int[][][] playgroundWalkLinks = new int[][][]{{{1, 3}, {0, 2, 4}, {1, 5}, {0, 4, 6}, {1, 3, 5, 7}, {2, 4, 8},
			{3, 7}, {4, 6, 8}, {5, 7}}, {{1, 2, 3, 4}, {0, 2, 3, 4}, {0, 1, 3, 4}, {0, 1, 2, 4}, {0, 1, 2, 3}}};
	private int[] freePetStates = new int[10];
	private int[] freePetIds = new int[10];
	private Tweener[] freePetMovers = new Tweener[10];
	private int[] prevTargets = new int[10];
	private int[] currentTargets = new int[10];
	private int[] nextTargets = new int[10];
	private String[] freePetAnimNames = new String[10];
	private int[] freePetCountdowns = new int[10];
	private int[] ridePoses = new int[10];
	private int[] rideLevels = new int[10];
	private int[] rideVariants = new int[10];
	private int playgroundLayout = 1;
	/**
	 * actionNames, actionCosts, actionDurations and actionRewards are parallel and must stay 6
	 * long. For example, index 3 costs 15, lasts 10 and rewards 40.
	 */
	private final String[] actionNames = new String[]{"aseri", "kezukuroi", "azatoi", "sleep", "back_2", "aomuke"};
	private final int[] actionWeights = new int[]{10, 10, 15, 15, 10, 10};
	private final int[] actionMinTimes = new int[]{5, 5, 5, 10, 5, 5};
	private final int[] actionMaxTimes = new int[]{10, 10, 15, 40, 20, 30};
	private final int actionLimit = 10;
	private Tweener spoonMotion = new Tweener();
	private int[][][] mainMenuEntries = new int[][][]{{{130, 510}, {126, 30}, {122, 50}, {131, 60}, {127, 580}, {134, 40},
			{132, 70}, {123, 80}, {133, 500}}};
	private int[][][] subMenuEntries = new int[][][]{{{145, 20}, {116, 520}, {144, 380}, {121, 600}},
			{{148, 610}, {124, 620}, {-1}, {-1}}};
	private int disabledMenuEvent = -1;
	public int completed = 0;
	private boolean isAutoSaving = false;
	private int[] visitCounts = new int[150];
	private int[] scoopCounts = new int[150];
	private int[] seenStates = new int[150];
	private int[] albumExtraCapacity = new int[150];
	public String[] albumNames = new String[150];
	public int[][] goodsUseCounts = new int[150][250];
	private int[] frameIndexes = new int[150];
	private int[][] slotPositions = new int[][]{{28, 118}, {330, 118}, {28, 434}, {330, 434}};
	private int boardTop = 460;
	private int boardBottom = 633;
	private int[] albumCovers = new int[150];
	private int frameCursor = 0;
	private int frameLoops = 0;
	private float emptyPictureScale = 0.2F;
	private int[] tapeImageIds = new int[]{1, 2, 3, 4, 5, 6};
	public int[][] albumFlags = new int[150][4];
	/**
	 * Six cells in three rows of two. The rows are 248 px apart (140, 388, 636) and the columns
	 * sit at x 26 and 328.
	 */
	private int[][] photoFramePositions = new int[][]{{26, 140}, {328, 140}, {26, 388}, {328, 388}, {26, 636}, {328, 636}};
	private int animTotal = 0;
	private final float friction = 0.93F;
	private final float maxScale = 1.0F;
	private int[][] buttonPos = new int[][]{{28, 135}, {330, 135}, {28, 433}, {330, 433}};
	/**
	 * roomNames, roomPrices and gridHeights are indexed together. Entry 1 is null or -1 in all
	 * three.
	 */
	private String[] roomNames = new String[]{"\u5ba0\u7269\u6536\u96c6", null,
			"\u4eba\u7c7b\u7684\u4e16\u754c \u684c\u5b50\u4e0a", null, null};
	private int[] roomPrices = new int[]{120, -1, 250, 250, 250};
	private int[] goodsImageIds = new int[]{156, -1, 157, 158, 159};
	private int[][] roomGoods = new int[15][30];
	public short[][] gifts = new short[100][4];
	private ScrollPanel[] panels = new ScrollPanel[10];
	private boolean[] goodsInUse = new boolean[250];
	private boolean keepGoodsList = false;
	private int activeTab = 0;
	private int defaultTab = 1;
	private int[] helpHeaderImageIds = new int[]{65, 66, 67, 68, 69, 70, 71, 73, 74, 72, 75, 76};
	/**
	 * Sized from helpHeaderImageIds, so adding a code also adds its pressed flag.
	 */
	private boolean[] keyPressed = new boolean[helpHeaderImageIds.length];
	private int[][] helpListRows = new int[300][3];
	private int[] gridBounds = new int[]{9, 120, 561, 800, 570};
	private float[][] shotRects = new float[16][4];
	private int[] shotPetIds = new int[16];
	private float[] freeShotRect = new float[4];
	private int[] panoramaOffsets = new int[3];
	private int[][] mapPoints = new int[][]{{135, 700}, {136, 701}, {137, 702}, {138, 703}, {139, 704}, {140, 705},
			{141, 706}, {142, 707}, {143, 708}};
	int[] bgmSlider = new int[5];
	int[] seSlider = new int[5];
	int[] kidModeSlider = new int[5];
	/**
	 * 10 * msPerMinute.
	 */
	private final int autoSaveInterval = 600000;
	private int sceneFadeStep = 0;
	private IntStack recordPool = new IntStack(10);
	private final String fontName = "savedata_system";
	private final String soundName = "savedata_file_state";
	private final String backupSaveFile = "savedata_backup";
	private boolean hasMusic = false;
	public int[] counters = new int[21];
	public long[] timestamps = new long[3];
	private int[] digitImageIds = new int[]{286, 287, 288, 289, 290, 291};
	/**
	 * There are 18 sizes in six groups of three: {35, 44, 24} three times, then {29, 36, 20} three
	 * times. That gives one group per entry of digitImageIds.
	 */
	private int[] digitSizes = new int[]{35, 44, 24, 35, 44, 24, 35, 44, 24, 29, 36, 20, 29, 36, 20, 29, 36, 20};
	private boolean busy = false;
	private boolean canJump = false;
	private boolean actionBusy = false;
	private int[] savedColors = new int[3];
	private final String[] bannerMessageImages = new String[]{"sysimg_message_asobiba1", "sysimg_message_asobiba2",
			"sysimg_sita_mesaage1", "sysimg_sita_mesaage2", "sysimg_sita_mesaage3", "sysimg_sita_mesaage4",
			"sysimg_sita_mesaage5", "sysimg_sita_mesaage6", "sysimg_sita_mesaage7", "sysimg_sita_mesaage8",
			"sysimg_sita_mesaage9", "sysimg_sita_mesaage10"};
	private int bannerMessageId = 0;
	private int bannerSlideFrames = 5;
	private String[] bannerCardImages = new String[2];
	private Tweener[] bannerSprites = new Tweener[]{new Tweener(), new Tweener()};
	public int[] bitFlags = new int[50];
	private byte[][] playgroundGiftCounts = new byte[2][913];
	private final String[] menuLabels = new String[]{"\u5feb\u8fdb1\u5c0f\u65f6", "\u5feb\u8fdb6\u5c0f\u65f6",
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
	private ScrollPanel[] scrollLists = new ScrollPanel[7];
	private int chapterIndex = 0;
	public Map cache;
	private String[] messageLog;
	/**
	 * Allocates the fixed-size buffers the base view uses before any frame runs. Their lengths
	 * bound every slot index used later.
	 */
	public GameScene(GActivity activity) {
		super(activity);
		messageLog = new String[100];
		timers = new int[5];
		waitTimers = new int[5];
		animeSlots = new Stage[50];
		animeSlotNames = new String[50];
		animeSlotTypes = new int[50];
		cachedImages = new Bitmap2[64];
		cachedImageNames = new String[64];
		cachedImageTypes = new int[64];
		cacheKeys = new String[2];
		cacheSlots = new int[2];
		cacheTimes = new long[2];
		cache = new SpriteParentMap(this);
		// extraItems is read from cache's key set, so cache must be assigned on the line above
		// first.
		resourceObjects = cache.keySet().toArray();
		this.activity = activity;
	}
	// Shifts the entries in [from, to) by the current scroll offset
	private void scrollRange(int from, int to) {
		for (int i = from; i < to; i++) {
			buttons.setOffsetX(i, -scrollOffset);
		}
	}
	private boolean isActive() {
		return waitingForUi;
	}
	/**
	 * True only when the pet is not depleted and its mood is at or below zero. The index must be
	 * below 150.
	 */
	private boolean isSelectable(int index) {
		return !hasNoVisits(index)
				&& seenStates[index] <= 0;
	}
    /*
     * Scene that loads the game and runs the garden screen. Each update method handles one step per
     * call, picked by `state`, and most of them return false.
     */
    public AudioPlayer sound;
    public GameScreen messageWindow;
    public SpriteLayer buttons;
    public ColorFader screenFader;
    public SpriteBuffer bgLayer;
    public BillingManager scroller;
    public volatile boolean waitingForUi;
    int selectedPhotoSlot;
    boolean comboActive;
    int touchX;
    int touchY;
    int touchFrames;
    private int messageIndex;
    private boolean overGoodsSlot;
    private boolean overWalkPoint;
    public int giftCount;
    public int state;
    public int requestedSceneId;
    private boolean hasQueuedPets;
    private int dropButtonId;
    private int dropTarget;
    private boolean blinking;
    private int itemIndex;
    private boolean isDragging;
    private boolean spoonHeld;
    private boolean spoonHeldBefore;
    private boolean guideVisible;
    private int guideX;
    private int guideY;
    private int animationType;
    private int balloonResult;
    private boolean bannerVisible;
    private int bannerInset;
    private int bannerDuration;
    private String bannerImageName;
    private int fadeOutFrames;
    private int fadeInFrames;
    private int requestCount;
    private Bitmap2 backBuffer;
    public boolean debugMode = false;
    boolean reinitializing;
    public String[] labelTexts;
    public String[] helpTexts;
    public short[] treasureIds;
    private int[] topCandidates;
    private boolean loadFinished;
    public int activeEvent;
    public int[][] recordGrid;
    private String getPicturePath(int album, int picture) {
        return imageManager.getPngPath(fileNameOf(album, picture));
    }
    private void endScene() {
        backBuffer = null;
        requestCount = 0;
        clearCards();
        buttons.clear();
        ColorFader fader = screenFader;
        for (int i = 0; i < fader.layerCount; i++) {
            fader.setFade(i, 0, 0);
        }
        guideVisible = false;
        activeEvent = 0;
    }
    private void markPetSeen(int index) {
        seenStates[index] |= 1;
    }
    private int savePhoto(int col, int row) {
        return imageManager.saveFrame(activity, this, fileNameOf(col, row)) != 0 ? -2 : row;
    }
    /**
     * Runs one loading step per call. States 0, 1 and 500 return true and every other path returns
     * false. selectedPhotoSlot goes up by one for each finished step from 2 to 110.
     */
    private boolean updateLoading() {
        boolean result = true;
        switch (state) {
            case 0:
                {
                    new StringBuilder("\u8bfb\u53d6\u5f00\u59cb:")
                            .append(BitmapRecycler.formatTimestamp("yyyy/MM/dd HH:mm:ss"));
                    // itemIndex picks one of the loadingTips entries at random.
                    itemIndex = BitmapRecycler.randomRange(0, cupImageNames.length - 1);
                    state++;
                    return result;
                }
            case 1:
                endScene();
                selectedPhotoSlot = 0;
                state++;
                return result;
            case 2:
                // While waitingForUi is set, state stays at 2, so this step is tried again on the next
                // call.
                if (!waitingForUi) {
                    GActivity act = activity;
                    // Any task still posted to the activity handler is removed and cleared before
                    // save data is read.
                    if (act.pendingTask != null) {
                        if (act.workHandler != null) {
                            act.workHandler.removeCallbacks(act.pendingTask);
                        }
                        act.pendingTask = null;
                    }
                    System.gc();
                    // loadSaveData(true) runs only when loadSaveData(false) reports failure.
                    if (!loadSaveData(false)) {
                        loadSaveData(true);
                    }
                    loadGameConfig();
                    selectedPhotoSlot++;
                    state = 5;
                    return false;
                }
                break;
            case 5:
                imageManager.uploadPending();
                selectedPhotoSlot++;
                state = 10;
                return false;
            case 10:
                selectedPhotoSlot++;
                state = 20;
                return false;
            case 20:
                if (!reinitializing) {
                    loadDataEntry("evt00_data", "ENTRY_01_NEKO");
                }
                fillDefaultNames();
                selectedPhotoSlot++;
                state = 30;
                return false;
            case 30:
                if (!reinitializing) {
                    loadDataEntry("evt00_data", "ENTRY_02_GOODS");
                }
                selectedPhotoSlot++;
                state = 40;
                return false;
            case 40:
                if (!reinitializing) {
                    loadDataEntry("evt00_data", "ENTRY_03_SHOP");
                }
                selectedPhotoSlot++;
                state = 50;
                return false;
            case 50:
                if (!reinitializing) {
                    loadDataEntry("evt00_data", "ENTRY_04_TAKARA");
                }
                selectedPhotoSlot++;
                state = 60;
                return false;
            case 60:
                selectedPhotoSlot++;
                state = 70;
                return false;
            case 70:
                selectedPhotoSlot++;
                state = 80;
                return false;
            case 80:
                // The pet queue is rebuilt here only while slot flag 6 is not unlocked.
                if (!isBitFlagSet(6)) {
                    updatePetQueue();
                }
                // The queued visitors that are not seated walk in the garden.
                updatePetQueue2();
                selectedPhotoSlot++;
                state = 90;
                return false;
            case 90:
                // Pet images are loaded in two batches, 0 to 8 here and 9 to 17 in the next state.
                // Each call does one batch, and names that return null are skipped.
                for (int i = 0; i < 9; i++) {
                    if (SoundNames.getName(i) != null) {
                        loadSound(i);
                    }
                }
                selectedPhotoSlot++;
                state = 100;
                return false;
            case 100:
                for (int i = 9; i < 18; i++) {
                    if (SoundNames.getName(i) != null) {
                        loadSound(i);
                    }
                }
                selectedPhotoSlot++;
                state = 110;
                return false;
            case 110:
                touchEnabled = false;
                pickRandomSlot();
                // itemCounts[0] is set before refreshAllPictureFlags, so the refresh sees the new value.
                itemCounts[0] = 100;
                refreshAllPictureFlags();
                loadFinished = true;
                reinitializing = false;
                isAwaitingInput = true;
                selectedPhotoSlot++;
                state++;
                fadeToScene(300, 4);
                // fadeToScene overwrites eventX, eventY and the timers, so a fed pet ends up with
                // the 1700 effect instead of 300. Both branches return false.
                if (isKidModeTimeUp(false)) {
                    fadeToScene(1700, 4);
                    return false;
                }
                break;
            case 111:
                return false;
            case 500:
                setYesNo("\u672a\u53d1\u73b0\u5b58\u6863%r\u8981\u5236\u4f5c%r\u7cfb\u7684\u5b58\u6863\u5417\uff1f");
                screenFader.setFade(1, 64, 16);
                state++;
                return result;
            case 501:
                // balloonResult is read as the dialog result only after yesNoOpen has dropped. Until
                // then this state repeats.
                if (!actionBusy) {
                    if (balloonResult == 0) {
                        loadSaveData(true);
                        loadGameConfig();
                        state = 1;
                        return false;
                    }
                    setYesNo("\u8981\u7ed3\u675f\u6e38\u620f\u5417\uff1f%r\u9009\u62e9\u300c\u5426\u300d\u4f1a%r\u81ea\u52a8\u5b58\u6863\u540e\u7ee7\u7eed\u6e38\u620f");
                    state = 510;
                    return false;
                }
                break;
            case 510:
                if (!actionBusy) {
                    // When balloonResult is zero, the fade-out and a 4-frame countdown start before
                    // the exit. Any other value goes back to state 1.
                    if (balloonResult == 0) {
                        state = 520;
                        screenFader.fadeToBlack(64);
                        setCountDownFrameTimer(4);
                        return false;
                    }
                    state = 1;
                    return false;
                }
                break;
            case 520:
                // State 521 falls to default, so nothing runs after requestStop.
                if (isWaitOver(0)) {
                    requestStop();
                    state = 521;
                }
                break;
            default:
                break;
        }
        return false;
    }
    private boolean hasNoVisits(int index) {
        return visitCounts[index] <= 0;
    }
    /**
     * Rebuilds visitorQueue from dismissedPetQueue, marks the pets placed on the current background
     * as seen, and saves.
     */
    private void updatePetQueue() {
        dismissedPetQueue.size = 0;
        int consumed = consumeNekoPoints(false);
        // If consuming points left no neko playing, it forces up to three more consumptions and
        // stops at the first one that gets a neko playing.
        if (consumed > 0 && getTotalPlayingNekoCount() <= 0) {
            for (int i = 0; i < 3; i++) {
                consumeNekoPoints(true);
                if (getTotalPlayingNekoCount() > 0) {
                    break;
                }
            }
        }
        if (!isBitFlagSet(10)) {
            dismissedPetQueue.size = 0;
            visitorQueue.size = 0;
        }
        if (consumed > 0) {
            visitorQueue.size = 0;
            // This loop ends only once dismissedPetQueue is empty, so every pollReturnPetId call has to
            // take from it.
            while (!dismissedPetQueue.isEmpty()) {
                int petId = pollReturnPetId();
                // Each available pet has a 20 in 100 chance of joining visitorQueue.
                if (isRegularPet(petId) && BitmapRecycler.chance(20, 100)) {
                    IntQueue queue = visitorQueue;
                    int pos = 0;
                    while (true) {
                        if (pos >= queue.size) {
                            pos = -1;
                            break;
                        }
                        if (petId == queue.values[pos]) {
                            break;
                        }
                        pos++;
                    }
                    if (pos >= 0) {
                        // Move the pet already queued to the end
                        int found = queue.values[pos];
                        for (; pos < queue.size - 1; pos++) {
                            queue.values[pos] = queue.values[pos + 1];
                        }
                        queue.values[pos] = found;
                    } else {
                        // When the queue is full, the oldest entry is dropped to make room for the
                        // new pet.
                        if (queue.isFull()) {
                            queue.removeFirst();
                        }
                        queue.add(petId);
                    }
                }
            }
            // If no neko is playing and nothing got queued, pet 0 is queued so the garden is never
            // left empty, and its count goes up.
            if (getTotalPlayingNekoCount() <= 0 && visitorQueue.isEmpty() && isBitFlagSet(10)) {
                visitorQueue.add(0);
                incrementPetCount();
            }
        }
        int currentBg = getCurrentBg();
        // A pet is marked seen only if its placement is active and its stat 0 names a goods slot
        // on the current background that is not disabled.
        for (int slot = 0; slot < 30; slot++) {
            if (isPlaceAvailable(currentBg, slot) && !isPresentFlagOn(slot)) {
                for (int index = 0; index < 150; index++) {
                    if (hasPet(index) && isPlaying(index) && petStats[index][0] == slot) {
                        markPetSeen(index);
                    }
                }
            }
        }
        if (isBitFlagSet(5)) {
            dismissPet(0, false);
            visitorQueue.add(0);
            incrementPetCount();
        }
        saveGame(false);
    }
    private void requestScene(int cameraX, int cameraY) {
        this.requestedSceneId = cameraX;
        this.cameraY = cameraY;
    }
    private boolean isRegularPet(int index) {
        return petIds[index] == 0;
    }
    private void incrementPetCount() {
        // The count stops at 9999.
        visitCounts[0] = BitmapRecycler.addCapped(visitCounts[0], 1, 9999);
    }
    private void fadeToScene(int eventX, int eventY) {
        this.effectY = eventX;
        this.fadeOutFrames = eventY;
        fadeInFrames = 4;
        sceneFadeStep = 10;
    }
    private boolean isNormalPet(int value) {
        return isRegularPet(value) && hasPet(value);
    }
    // Offset from the layout table, growing with the number of decimal digits in value
    private int calcDigitOffset(int value, int index) {
        int base = digitSizes[index * 3 + 0];
        int step = digitSizes[index * 3 + 2];
        int digits;
        // Zero counts as one digit, and negative values use their magnitude. For example, 345
        // gives log10 of about 2.54, so 3 digits and an offset of base + 2 * step. digitLayout
        // holds three entries per index, and the middle one is not read here.
        if (value == 0) {
            digits = 1;
        } else {
            digits = (int) (Math.log10(value < 0 ? -value : value) + 1.0);
        }
        digits--;
        return digits * step + base;
    }
    private void setupRefillButtons() {
        // Both refillShown are set just above, so their checks below always pass within this call.
        refillShown[0] = true;
        refillShown[1] = true;
        if (slotGoods[0] >= 0) {
            addSlotTouchArea(10, getRoomSlotX(0), getPetY(0), 330, 0);
        }
        if (slotGoods[7] >= 0) {
            addSlotTouchArea(11, getRoomSlotX(7), getPetY(7), 330, 1);
        }
        if (isBitFlagSet(10)) {
            // An empty slot (goods below 0) gets a 104x122 refill frame placed 52 px left of and
            // 112 px above its anim position. Slot 7 also needs flag 50.
            if (slotGoods[0] < 0 && refillShown[0]) {
                defineTouchArea(10, getRoomSlotX(0) - 42 - 10, getPetY(0) - 102 - 10, 104, 122, 450, 0);
                ("!set refill button:" + buttons.originY[10]).toString();
            }
            if (slotGoods[7] < 0 && refillShown[1] && isBitFlagSet(50)) {
                defineTouchArea(11, getRoomSlotX(7) - 42 - 10, getPetY(7) - 102 - 10, 104, 122, 450, 1);
            }
        }
    }
    private static boolean isFreeAlbum(int index) {
        return 149 <= index;
    }
    private void setupCameraButtons() {
        int imageId = 0;
        int buttonId = 13;
        // Camera types 1 to 3 map to images 175 to 177 on button 13. Any other type lays out
        // nothing.
        switch (getAnytimeCameraType()) {
            case 1:
                imageId = 175;
                break;
            case 2:
                imageId = 176;
                break;
            case 3:
                imageId = 177;
                break;
            default:
                buttonId = 0;
                break;
        }
        switch (getAnytimeCameraType()) {
            case 1:
            case 2:
            case 3:
                setButtonImage(buttonId, imageId);
                setButtonTop(buttonId);
                shiftButtonX(buttonId, 10);
                setButtonCenterX(buttonId);
                break;
            default:
                break;
        }
    }
    private void clearPlacement(int index) {
        petStats[index][2] = 0;
        petStats[index][6] = 0;
        petStats[index][3] = 0;
    }
    private void pointAt(int x, int y) {
        guideVisible = true;
        this.guideX = x;
        this.guideY = y;
        animationType = 200;
    }
    // Draws the top and bottom 50px caps, then fills the middle in slices of up to 100px
    private void drawBackgroundStrip(int top, int height) {
        Bitmap2 image = loadSystemImage(200);
        int width = image.width;
        int x = canvas.centerX(width);
        canvas.drawRegion(image, 0, 0, width, 50, x, top, 0);
        int bottomSrcY = image.height - 50;
        canvas.drawRegion(image, 0, bottomSrcY, width, 50, x, top + height - 50, 0);
        // Example: a height of 260 puts the caps at top and top+210, and the middle 160 px is
        // drawn as 100 then 60. Heights under 100 draw no middle and the caps overlap. Middle
        // slices always copy source rows from 50 on.
        int remain = height - 100;
        int drawY = top + 50;
        while (remain > 0) {
            int chunk = 100;
            if (remain < 100) {
                chunk = remain;
            }
            canvas.drawRegion(image, 0, 50, width, chunk, x, drawY, 0);
            remain -= chunk;
            drawY += chunk;
        }
    }
    private boolean updateScene() {
        int front = 20;
        int bed = 35;
        boolean blocked = isSceneBlocked();
        // eventCode 640 or a blocked scene drops pending input and jumps to state 100 before any
        // touch is read.
        if (eventCode == 640 || blocked) {
            clearPending();
            state = 100;
        } else if (isMenuPressed()) {
            resetPetMoods();
            openMenu(90);
            state = 1000;
        } else {
            if (!isTriggered(13)) {
                if (!spoonRiders.isEmpty()) {
                    hasQueuedPets = true;
                } else {
                    hasQueuedPets = false;
                }
                scrollRange(20, 35);
                scrollRange(35, 50);
                updateTouchInput();
                if (spoonHeldBefore && !spoonHeld && !spoonRiders.isEmpty()) {
                    // Button ids 20 to 34 are bowl buttons and 35 to 49 are bed buttons. The param
                    // of the pressed sprite is its slot, and placeQueuedPets later reads it back
                    // through dropButtonId.
                    for (int id = 20; id < 35; id++) {
                        if (isButtonVisible(id) && hitsSpoonBowl(id)) {
                            dropButtonId = id;
                            dropTarget = buttons.getParam(0, id);
                            state += 3;
                            return false;
                        }
                    }
                    if (!isBitFlagSet(7)) {
                        for (int id = 35; id < 50; id++) {
                            if (isButtonVisible(id) && hitsSpoonBowl(id)) {
                                dropButtonId = id;
                                dropTarget = buttons.getParam(0, id);
                                state = 310;
                                state += 3;
                                return false;
                            }
                        }
                    }
                }
                handleSpoonHit();
                // While a rotated spoon is dragged below y 240, coming within 100 px of either
                // edge scrolls the garden by 20.
                if (isDragging && spoonHeld && spoonMotion.getY() > -canvas.offsetY + 240) {
                    if (spoonMotion.getX() <= -canvas.offsetX + 100) {
                        getNiwasakiScroller().scrollBy(20.0F);
                    }
                    if (canvas.getRight() - 100 <= spoonMotion.getX()) {
                        getNiwasakiScroller().scrollBy(-20.0F);
                    }
                }
                // The scroller is off during updateGardenScroll while the spoon is rotated, and it is
                // switched back on right after.
                if (spoonHeld) {
                    getNiwasakiScroller().enabled = false;
                }
                updateGardenScroll();
                getNiwasakiScroller().enabled = true;
                int secondMessage = -1;
                if (spoonRiders.isEmpty()) {
                    messageIndex = 2;
                } else {
                    int queued = spoonRiders.peek();
                    int bubbleState = ridePoses[queued];
                    if (bubbleState == 0) {
                        // spoonRiders.top is the index of the last entry, so top <= 0 here means
                        // exactly one pet is queued.
                        if (spoonRiders.top <= 0) {
                            messageIndex = 3;
                        } else {
                            messageIndex = 6;
                        }
                    } else if (bubbleState == 2) {
                        messageIndex = 5;
                    } else if (bubbleState == 1) {
                        messageIndex = 4;
                    } else if (bubbleState == 3) {
                        if (spoonRiders.top <= 1) {
                            messageIndex = 7;
                        } else {
                            messageIndex = 8;
                        }
                    }
                    secondMessage = 9;
                }
                overGoodsSlot = false;
                overWalkPoint = false;
                // front and bed start from their initial values of 20 and 35. After the loops they
                // hold the first ready id or the range end.
                for (; front < 35; front++) {
                    if (isButtonVisible(front) && hitsSpoonBowl(front) && spoonRiders.top >= 0) {
                        overGoodsSlot = true;
                        break;
                    }
                }
                for (; bed < 50; bed++) {
                    if (isButtonVisible(bed) && hitsSpoonBowl(bed) && spoonRiders.top >= 0) {
                        overWalkPoint = true;
                        break;
                    }
                }
                if (isBitFlagSet(7)) {
                    overWalkPoint = false;
                }
                // A ready bowl or bed while the spoon is rotated replaces the queued-pet message
                // and removes the second one.
                if ((overGoodsSlot || overWalkPoint) && spoonHeld) {
                    messageIndex = 10;
                    secondMessage = -1;
                }
                if (secondMessage >= 0) {
                    showMessageBanner(messageIndex, secondMessage);
                    return false;
                }
                // With no second message, the same message is passed for both banner parts.
                int message = messageIndex;
                showMessageBanner(message, message);
                return false;
            }
            clearPending();
            blinking = true;
            requestScene(1000, 0);
        }
        return false;
    }
    private boolean isPlaying(int index) {
        return petStats[index][2] > 0;
    }
    // Keeps the three most frequent entries of the given row in topCandidates, highest first
    private void rankTopCandidates(int row) {
        int[] counts = new int[3];
        topCandidates[0] = -1;
        topCandidates[1] = -1;
        topCandidates[2] = -1;
        // Equal counts rank the later candidate higher because of <=. Zero entries are skipped,
        // and ranks that are never filled stay at -1.
        for (int candidate = 0; candidate < 250; candidate++) {
            if (goodsUseCounts[row][candidate] != 0) {
                for (int rank = 0; rank < 3; rank++) {
                    if (counts[rank] <= goodsUseCounts[row][candidate]) {
                        for (int lower = 2; lower > rank; lower--) {
                            topCandidates[lower] = topCandidates[lower - 1];
                            counts[lower] = counts[lower - 1];
                        }
                        topCandidates[rank] = candidate;
                        counts[rank] = goodsUseCounts[row][candidate];
                        break;
                    }
                }
            }
        }
    }
    /**
     * Seats queued pets in the chosen bowl's free beds, oldest first. It stops when no bed is
     * free, and the rest stay queued.
     */
    private boolean placeQueuedPets() {
        int targetBowl = buttons.getParam(0, dropButtonId);
        int freeBed = 0;
        while (!spoonRiders.isEmpty()) {
            // Find a free bed for the bowl, or -1 when there is none
            findBed: {
                if (isPlaceAvailable(getCurrentBg(), targetBowl)) {
                    int goods = slotGoods[targetBowl];
                    if (goods >= 0) {
                        int bedCount = animCounts[goods];
                        // freeBed is not reset between pets, so each search resumes at the bed
                        // found last time.
                        for (; freeBed < bedCount; freeBed++) {
                            if (getOccupant(targetBowl, damageGrid[goods][freeBed]) < 0) {
                                break findBed;
                            }
                        }
                    }
                }
                freeBed = -1;
            }
            if (freeBed < 0) {
                break;
            }
            // Takes values[0], the oldest entry, and shifts the rest down. placeAllPets pops from
            // the other end.
            IntStack panel = spoonRiders;
            int pos;
            if (panel.isEmpty()) {
                pos = -1;
            } else {
                pos = panel.values[0];
                for (int i = 0; i < panel.top; i++) {
                    panel.values[i] = panel.values[i + 1];
                }
                panel.top--;
            }
            assignPet(freePetIds[pos], targetBowl, freeBed, BitmapRecycler.randomRange(5, 14), -1, false);
            removeFreePet(pos);
        }
        // Flag 7 and message 8 are cleared only after the queue has been handled.
        if (isBitFlagSet(7)) {
            clearBitFlag(7);
            setBitFlag(8);
        }
        screenFader.setFade(0, 0, 20);
        state = 100;
        return false;
    }
    private boolean sharePetImage(int row, int col) {
        GActivity act = activity;
        String name = getPicturePath(row, col);
        // 274 appears twice, so it is drawn twice as often as the others.
        int[] imageIds = {281, 274, 8, 26, 259, 274, 90, 171};
        String frame = SysImageTable.getPngName(imageIds[BitmapRecycler.randomIndex(imageIds)]);
        String topRow = SysImageTable.getPngName(9);
        String bottomRow = SysImageTable.getPngName(BitmapRecycler.randomRange(0, 5) + 1);
        String path = imageManager.renderToFile(act, name, frame, topRow, bottomRow);
        boolean shared;
        // Returns false without sharing when no image file was produced.
        if (path == null) {
            shared = false;
        } else {
            activity.shareContent("#\u6c64\u5319\u5ba0\u7269", new File(path));
            shared = true;
        }
        return shared;
    }
    /**
     * Rows 0 to 7 map to themselves, and anything else gives -1.
     */
    private static int physicalToLogicalRow(int row) {
        switch (row) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            default: return -1;
        }
    }
    private int computeSlotX(int index, int spacing) {
        return computeSpacing(index, -canvas.offsetX, canvas.getRight(), spacing);
    }
    /**
     * Sends every queued pet walking to the chosen bowl, newest first, with no bed check.
     */
    private boolean placeAllPets() {
        int targetBowl = buttons.getParam(0, dropButtonId);
        while (!spoonRiders.isEmpty()) {
            int pos = spoonRiders.pop();
            startWalkAnim(pos, freePetIds[pos], targetBowl);
        }
        state = 100;
        return false;
    }
    private static int toFoodIndex(int val) {
        switch (val) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            default: return -1;
        }
    }
    /**
     * Uses the horizontal visible range inset by 10 px on each side.
     */
    private int computeSlotY(int index, int spacing) {
        return computeSpacing(index, -canvas.offsetX + 10, canvas.getRight() - 10, spacing);
    }
    /**
     * Shows a bowl button at 20+j for each free-pet slot with goods and at least one free required
     * bed. It then shows a button at 35+j for each map-layer position. Sprites that are being
     * pressed are left alone.
     */
    private void showDropButtons() {
        int currentBg = getCurrentBg();
        int[] freePets = getSlotsByY(currentBg);
        for (int j = 0; j < freePets.length; j++) {
            int slot = freePets[j];
            if (!isResting(slot) && isPlaceAvailable(currentBg, slot) && slotGoods[slot] >= 0) {
                int goods = slotGoods[slot];
                int itemsNeeded = animCounts[goods];
                for (int bedType = 0; bedType < itemsNeeded; bedType++) {
                    // a free bed of a required type
                    if (getOccupant(slot, damageGrid[goods][bedType]) < 0) {
                        // The sprite id follows the slot's position in getSlotsByY, and the
                        // slot number itself travels as the param.
                        int spriteId = j + 20;
                        if (!isButtonVisible(spriteId)) {
                            addSlotTouchArea(spriteId, getGoodsX(currentBg, slot), getPointScreenY(currentBg, slot), 680, slot);
                        }
                        break;
                    }
                }
            }
        }
        int[][] posList = getWalkPoints(currentBg);
        for (int j = 0; j < posList.length; j++) {
            int spriteId = j + 35;
            if (!isButtonVisible(spriteId)) {
                addSlotTouchArea(spriteId, toCanvasX(posList[j][0]), toScreenY(posList[j][1]), 690, j);
            }
        }
    }
    /**
     * toBowlSlot and toBowlIndex map 0 and 7 to each other's indexes. toBowlIndex
     * gives -1 for any other value.
     */
    private static int toBowlSlot(int sound) {
        return sound == 0 ? 0 : 7;
    }
    /**
     * Unlocks the same sprite id ranges that showDropButtons draws.
     */
    private void resetPetTimers() {
        int j = 0;
        int bg = getCurrentBg();
        int[] freePets = getSlotsByY(bg);
        for (int i = 0; i < freePets.length; i++) {
            hideButton(i + 20);
        }
        int[][] posList = getWalkPoints(bg);
        for (; j < posList.length; j++) {
            hideButton(j + 35);
        }
    }
    // Shows a message banner built from two images sliding in over the base plate
    private void showMessageBanner(int newCard, int backCard) {
        int i = 0;
        // The banner is rebuilt only when the card changes. The sprites still update on every call
        // while it is visible.
        if (newCard != bannerMessageId) {
            if (newCard >= 0 && bannerMessageImages.length > newCard) {
                String topCardImg = bannerMessageImages[newCard];
                String backImg = bannerMessageImages[backCard];
                int style = bannerSlideFrames;
                // Phases are reset before loading, so a failed load leaves no sprite running.
                for (int b = 0; b < bannerSprites.length; b++) {
                    bannerSprites[b].phase = -1;
                }
                Bitmap2 base = loadImage("sysimg_mesaage_dodai", -1);
                Bitmap2 top = loadImage(topCardImg, -1);
                Bitmap2 back = loadImage(backImg, -1);
                if (base != null && top != null && back != null) {
                    bannerImageName = "sysimg_mesaage_dodai";
                    bannerCardImages[0] = topCardImg;
                    bannerCardImages[1] = backImg;
                    // The style value is used as the slide duration.
                    bannerDuration = style;
                    bannerInset = 60;
                    Bitmap2 base2 = loadImage(bannerImageName, -1);
                    Bitmap2 top2 = loadImage(bannerCardImages[0], -1);
                    Bitmap2 back2 = loadImage(bannerCardImages[1], -1);
                    int slide = bannerInset;
                    int duration = bannerDuration;
                    if (base2 != null && top2 != null && back2 != null) {
                        // Example: with a 300 px base centred at c, sprites start at c+240 and end
                        // 60 px short of c minus both card widths, 10 px above the bottom.
                        int startX = canvas.centerX(base2.width) + base2.width - slide;
                        int endX = canvas.centerX(base2.width) - top2.width - back2.width + slide;
                        int y = canvas.getBottom() - 10;
                        bannerSprites[0].setRange(startX, y, endX, y, duration);
                        bannerSprites[1].setRange(startX, y, endX, y, duration);
                        int firstDuration = bannerSprites[0].duration;
                        bannerSprites[0].setDelay(55);
                        // The second sprite starts half the first one's duration later, which
                        // staggers the two cards.
                        bannerSprites[1].setDelay(firstDuration / 2 + 55);
                    }
                    bannerVisible = true;
                }
            } else {
                clearCards();
            }
            bannerMessageId = newCard;
        }
        if (bannerVisible) {
            for (; i < bannerSprites.length; i++) {
                bannerSprites[i].stepOnce();
            }
        }
    }
    private static int toBowlIndex(int a) {
        return a == 0 ? 0 : a == 7 ? 1 : -1;
    }
    /**
     * Button 12 is hidden when bgId is 0 or less. Otherwise it sits 10 px in from the bottom-right
     * corner.
     */
    private void layoutMenu() {
        if (giftCount <= 0) {
            buttons.hideButton(12);
        } else {
            setButtonImage(12, 166, 40);
            setButtonBottom(12);
            setButtonRight(12);
            shiftButtonY(12, -10);
            shiftButtonX(12, -10);
        }
    }
    private void setButtonImage(int offset, int menuId) {
        addImageButton(offset, menuId, 0, 0, -1);
        setButtonWH(offset);
    }
    public ColorFader overlay;
    int takaraPet;
    float fadeProgress;
    int selectedIndex;
    public int sceneId;
    public int sceneParam;
    private boolean gameOver;
    private int[] freePetYsCache;
    private int photoShiftX;
    public int[][][] grid;
    public String[] captionTexts;
    public String[] messageTexts;
    public String[][] animNames;
    public int[][] animIndexes;
    String[] bannerNames;
    String[] itemLabels2;
    public int[] itemIds;
    /**
     * Returns the valid slot for this kind, -1 when there is no valid slot, or -2 when the slot's
     * limit has been reached.
     */
    private int getBowlFood(int i1) {
        int g1 = toBowlSlot(i1);
        int iSlot = toFoodIndex(slotGoods[g1]);
        if (iSlot < 0) {
            iSlot = -1;
        } else {
            int g2 = toBowlSlot(i1);
            int iSlot2 = toFoodIndex(slotGoods[g2]);
            // A slot counts only while foodPortions times 12 exceeds its counter. With
            // foodPortions 5 the limit is 60, and a counter of 60 already gives -2. drawPets
            // treats -2 as eating.
            boolean z1 = iSlot2 >= 0 && (foodPortions[iSlot2] * 12) > counters[bowlCounterIndexes[i1]];
            if (!z1) {
                iSlot = -2;
            }
        }
        return iSlot;
    }
    private void updateGardenScroll() {
        // The raw scroll is clamped to the range from worldMargin to getNiwasakiScrollMax before it
        // is used for drawing.
        this.scrollOffset = this.getNiwasakiScrollX();
        this.scrollOffset = this.clampScroll(this.scrollOffset);
        if (this.isBitFlagSet(50)) {
            this.getNiwasakiScroller().update();
        }
    }
    private void drawFrame(int framePath, int x) {
        this.defineTouchArea(framePath, 0, 0, 0, 0, x, 0);
    }
    private void drawPets() {
        if (this.photoShiftX != 0) {
            this.canvas.translate(this.photoShiftX);
        }

        drawTileGrid();

        if (this.gameOver) {
            for (int button = 20; button < 35; button++) {
                if (this.isButtonVisible(button)) {
                    this.setPosX(this.buttons.getParam(0, button), 0);
                }
            }
        }

        int bgIndex = this.getCurrentBg();
        int[] freeOrder = BitmapRecycler.sortedOrder(this.getFreePetYs());
        int[] petOrder = this.getSlotsByY(bgIndex);

        // Placed pets and free pets are merged by Y so that lower ones are drawn later
        int petPos = 0;
        int freePos = 0;
        // Placed pets and free pets are merged like two sorted lists, each read in ascending Y. An
        // exhausted side reports Y 9999999 so the other side always wins. On equal Y the placed
        // pet is drawn first, because the free pet must be strictly above (freeY < petY) to go
        // ahead.
        while (petOrder.length > petPos || freeOrder.length > freePos) {
            int pet = 0;
            int petY = 9999999;
            if (petPos < petOrder.length) {
                pet = petOrder[petPos];
                this.getCurrentBg();
                int currentBg = this.getCurrentBg();
                petY = this.goodsSlotPositions[currentBg][pet][1];
            }

            int freePet = 0;
            int freeY = 9999999;
            if (freePos < freeOrder.length) {
                freePet = freeOrder[freePos];
                freeY = this.freePetMovers[freePet].getY();
            }

            if (freeY < petY) {
                // Free pets in mood group 600 are passed over without an update, but still take
                // their place in the order.
                if (this.getPetStateGroup(freePet) != 600) {
                    this.drawPet(freePet);
                }
                freePos++;
                continue;
            }

            boolean eating = false;
            for (int slot = 0; slot < 150; slot++) {
                if (this.hasPet(slot) && this.isPlaying(slot) && this.petStats[slot][0] == pet) {
                    eating = true;
                    break;
                }
            }

            int kind = toBowlIndex(pet);
            if (kind >= 0 && this.getBowlFood(kind) == -2) {
                eating = true;
            }

            if (this.slotGoods[pet] >= 0) {
                Stage stage = this.loadSlotGoodsStage(pet);
                if (stage != null) {
                    boolean visible = this.isGoodsShown(pet);
                    // Animation 0 or 2 is drawn before the held items and 1 or 3 after them, so
                    // the items sit between two layers of the pet.
                    if (eating) {
                        stage.setAnimation(2);
                    } else {
                        stage.setAnimation(0);
                    }
                    // pet * 8 + pet % 8 shifts each pet's cycle so that pets do not animate in
                    // step. For pet 3 the shift is 27; at frameCount 10 the frame is 37 / 2 = 18.
                    stage.setFrame((this.frameCount + (pet * 8 + pet % 8)) / 2);
                    if (visible) {
                        int x = this.getPetXOffset(pet);
                        int y = this.getPetY(pet);
                        stage.draw(this.canvas, x, y);
                    }

                    if (eating) {
                        int slotType = this.slotGoods[pet];
                        for (int part = 0; part < this.animCounts[slotType]; part++) {
                            for (int slot = 0; slot < 150; slot++) {
                                if (this.isPlaying(slot) && this.petStats[slot][0] == pet
                                        && this.petStats[slot][1] == part) {
                                    Stage item;
                                    if (this.hasCustomAnimation(slot)) {
                                        short group = this.petStats[slot][4];
                                        short index = this.petStats[slot][5];
                                        if (index >= 0 && group >= 0) {
                                            item = this.loadPetAnimation(slot, this.animNames[group][index]);
                                        } else {
                                            item = null;
                                        }
                                    } else if (this.isBowlSlot(pet)) {
                                        item = this.loadPetAnimation(slot, "eat");
                                        if (item == null) {
                                            item = this.loadPetAnimation(slot, "gift");
                                        }
                                    } else {
                                        item = this.loadPetAnimation(slot, "anime");
                                    }

                                    if (item != null) {
                                        if (this.hasCustomAnimation(slot)) {
                                            short group = this.petStats[slot][4];
                                            short index = this.petStats[slot][5];
                                            item.setAnimation(this.animIndexes[group][index]);
                                        } else {
                                            item.setAnimation(0);
                                        }

                                        int frame = this.frameCount + (pet * 8 + pet % 8);
                                        // Items advance only on even ticks, matching the halved
                                        // frame, and stay still while capturingPhoto is set.
                                        if ((frame & 1) == 0 && !this.capturingPhoto) {
                                            item.advance();
                                        }
                                        item.setFrame(frame / 2);
                                        Stage petStage = this.loadSlotGoodsStage(pet);
                                        if (petStage != null) {
                                            int partX = getAnchorOffsetX(petStage, part);
                                            int partY = getAnchorOffsetY(petStage, part);
                                            int x = partX + this.getPetXOffset(pet);
                                            int y = partY + this.getPetY(pet);
                                            item.draw(this.canvas, x, y);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (eating) {
                        stage.setAnimation(3);
                    } else {
                        stage.setAnimation(1);
                    }
                    stage.setFrame((this.frameCount + (pet * 8 + pet % 8)) / 2);
                    if (visible) {
                        int x = this.getPetXOffset(pet);
                        int y = this.getPetY(pet);
                        stage.draw(this.canvas, x, y);
                    }
                }
            }
            petPos++;
        }

        // The engawa image is drawn after every pet, so it covers them.
        drawBackground();

        int[] order = this.getSlotsByY(this.counters[14]);
        for (int i = 0; i < order.length; i++) {
            int pet = order[i];
            boolean showIcon;
            if (!this.isBitFlagSet(10)) {
                showIcon = false;
            } else if (!this.isPetVisible(pet)) {
                showIcon = false;
            } else {
                int kind = toBowlIndex(pet);
                // The marker shows only in scene 300, for unlocked slot 10, for a visible pet
                // whose kind is flagged in refillShown. Kind 1 uses button 11 and every other kind
                // uses button 10.
                showIcon = kind >= 0 && this.refillShown[kind] && this.sceneId == 300;
            }

            if (showIcon) {
                int button = 10;
                if (toBowlIndex(pet) == 1) {
                    button = 11;
                }
                if (this.isButtonVisible(button)) {
                    GlGraphics g1 = this.canvas;
                    Bitmap2 icon = this.loadSystemImage(54);
                    float x = this.getPetXOffset(pet) - 42;
                    float y = this.getPetY(pet) + ImageManager.pingPong(this.frameCount, 10) - 15;
                    g1.drawImage(icon, x, y, 8);
                }
            }
        }

        // This undoes the translate made at the start. Both must stay paired or later drawing is
        // shifted.
        if (this.photoShiftX != 0) {
            this.canvas.translate(-this.photoShiftX);
        }
    }
    private void alignToButton(int slotIndex, int groupIdx) {
        if (this.buttons != null) {
            int x = this.getButtonRight(groupIdx);
            this.setButtonX(slotIndex, x + 10);
            int y = this.getButtonY(groupIdx);
            this.setButtonY(slotIndex, y);
        }
    }
    private boolean hitsSpoonBowl(int slotIndex) {
        boolean fallThrough;
        if (this.isLowQualityMode()) {
            int x1 = this.buttons.drawX[slotIndex] + this.buttons.offsetX[slotIndex];
            int y1 = this.buttons.drawY[slotIndex] + this.buttons.offsetY[slotIndex];
            int w = this.buttons.boxW[slotIndex];
            int x2 = this.buttons.boxH[slotIndex];
            fallThrough = false;
            int offsetX = this.getSpoonBowlX();
            int offsetY = this.getSpoonBowlY();
            // Axis-aligned box test with both edges inclusive. A box at x 100 with w 20 accepts
            // bowl x from 100 to 120.
            if ((x1 <= offsetX) && (offsetX <= x1 + w)) {
                if ((y1 <= offsetY) && (offsetY <= y1 + x2)) {
                    fallThrough = true;
                }
            }
        } else {
            int[][] convexLabel = this.buttons.polygons[slotIndex];
            int xPad = this.buttons.offsetX[slotIndex];
            // The polygon path returns false when no polygon is set for this slot.
            int yPad = this.buttons.offsetY[slotIndex];
            int sScroll = this.getSpoonBowlX();
            int sSpeed = this.getSpoonBowlY();

            if (convexLabel != null) {
                int len = convexLabel.length;
                // The bowl must lie on the same side of every edge as each vertex of the polygon
                for (int i1 = 0; i1 < len - 1; i1++) {
                    for (int i2 = 0; i2 < len - 1; i2++) {
                        float ax = convexLabel[i2][0] + xPad;
                        float ay = convexLabel[i2][1] + yPad;
                        float bx = convexLabel[i2 + 1][0] + xPad;
                        float by = convexLabel[i2 + 1][1] + yPad;

                        float cross1 = (ax - (convexLabel[i1][0] + xPad)) * (ay - by)
                                + (ax - bx) * (convexLabel[i1][1] + yPad - ay);
                        float cross2 = (ax - sScroll) * (ay - by) + (sSpeed - ay) * (ax - bx);

                        if (!(cross1 * cross2 >= 0.0F)) {
                            return false;
                        }
                    }
                }
                return true;
            }
            fallThrough = false;
        }

        return fallThrough;
    }
    private int toCanvasX(int slotIndex) {
        return -this.canvas.offsetX + slotIndex;
    }
    private void drawBackground() {
        int r2 = this.toScreenX(0);
        int r3 = this.toScreenY(0);
        Bitmap2 r6 = this.loadImage(this.getEngawaImageName(), -1);

        if (r6 != null) {
            int r7 = this.getCurrentBg();
            // In this mode the engawa is drawn at twice its bitmap size.
            if (this.isLowQualityMode()) {
                int r9 = getEngawaOffsetX(r7) + r2;
                int r11 = r3 + getEngawaOffsetY(r7);
                int r12 = r6.width * 2;
                int r13 = r6.height * 2;
                GlGraphics r15 = this.canvas;
                r15.drawImage(r6, r9, r11, r12, r13, 0);
            } else {
                int r9 = r2 + getEngawaOffsetX(r7);
                int r11 = r3 + getEngawaOffsetY(r7);
                GlGraphics r15 = this.canvas;
                r15.drawImage(r6, r9, r11, 0);
            }
        }
    }
    private void setButtonX(int i1, int i2) {
        if (this.buttons != null) {
            this.buttons.setPosX(i1, i2);
        }
    }
    /**
     * With canvas.offsetX 0 and scrollOffset 100, X 150 maps to 50, and fromScreenX(50) gives back
     * 150.
     */
    private int toScreenX(int i1) {
        return this.toCanvasX(i1) - this.scrollOffset;
    }
    private void drawHud() {
        int x = -this.canvas.offsetX + 3;
        int dy = this.canvas.getBottom();

        GlGraphics r1 = this.canvas;
        Bitmap2 imgSilver = this.loadSystemImage(112);
        r1.drawImage(imgSilver, x, dy, 8);

        x += widthOfImage(112);
        GlGraphics r2 = this.canvas;
        Bitmap2 imgGold = this.loadSystemImage(113);
        r2.drawImage(imgGold, x, dy, 8);

        int hudDy = dy - 5;
        // Each value is drawn 5 above its icon, starting 8 to the left of where the next icon
        // begins.
        int textX = -this.canvas.offsetX + 3 + this.widthOfImage(112) - 8;

        int silverVal = this.getSilver();
        this.drawSilverNumber(silverVal, textX, hudDy, 12);
        textX += this.widthOfImage(113);

        int goldVal = this.getGold();
        this.drawGoldNumber(goldVal, textX, hudDy, 12);
    }
    private void setButtonY(int i1, int i2) {
        if (this.buttons != null) {
            this.buttons.setPosY(i1, i2);
        }
    }
    /**
     * Maps a Y in the listCount-tall field to canvas space; fromScreenY undoes it.
     */
    private int toScreenY(int i1) {
        return -this.canvas.offsetY - (this.listCount - this.canvas.height) + i1;
    }
    private void shiftButtonX(int slotIndex, int nx) {
        if (this.buttons != null) {
            this.buttons.setPosX(slotIndex, this.buttons.originX[slotIndex] + nx);
        }
    }
    private boolean handleSpoonHit() {
        boolean handled = false;
        // Only pets in mood group 100, 200 or 500 can be fed, and only while dragging with the
        // spoon rotated.
        if (this.isDragging && this.spoonHeld) {
            for (int petIndex = 0; petIndex < 10; petIndex++) {
                int moodGroup = this.getPetStateGroup(petIndex);
                switch (moodGroup) {
                    case 100:
                    case 200:
                    case 500:
                        break;
                    default:
                        continue;
                }

                int hitX = this.getSpoonColliderX();
                int hitY = this.getSpoonColliderY();
                int hitW = this.getSpoonColliderW();
                int hitH = this.getSpoonColliderH();

                // The pet hit box is 80 by 35, centred on the bubble X and starting 17 above its
                // Y, in the same screen space as the spoon collider.
                int petX = this.toScreenX(this.freePetMovers[petIndex].getX()) - 40;
                int petY = this.toScreenY(this.freePetMovers[petIndex].getY()) - 17;
                int petW = 80;
                int petH = 35;

                boolean collided = BitmapRecycler.intersects(hitX, hitY, hitW + hitX, hitH + hitY, petX, petY,
                        petX + petW, petY + petH);
                // Only the first colliding pet is handled. The method returns here even when
                // feeding was refused, so pets further on are never tested.
                if (collided) {
                    boolean canFeed;

                    // Feeding is refused when the stack is full, or when isPlayground() holds and top
                    // is 0 or above. If the top entry's state is 3, feeding is allowed only while
                    // top is at most 1. Any other non-zero top state refuses it.
                    if (this.spoonRiders.isFull()) {
                        canFeed = false;
                    } else if (this.isPlayground() && this.spoonRiders.top >= 0) {
                        canFeed = false;
                    } else {
                        int targetSlot = -1;
                        int targetBin = -1;
                        canFeed = true;
                        if (!this.spoonRiders.isEmpty()) {
                            targetSlot = this.spoonRiders.peek();
                            targetBin = this.ridePoses[targetSlot];
                            if (targetBin == 3) {
                                if (1 < this.spoonRiders.top) {
                                    canFeed = false;
                                }
                            } else if (targetBin != 0) {
                                canFeed = false;
                            }
                        }

                        if (canFeed) {
                            this.spoonRiders.push(petIndex);
                            int feedLevel = this.spoonRiders.top;
                            int feedResult = targetBin;
                            // A non-zero freePetStates marks the slot as taken, and findFreePetSlot
                            // looks for 0. Writing 600 keeps this pet out of reuse.
                            this.freePetStates[petIndex] = 600;

                            if (this.sceneId != 1500) {
                                int petBowlId = this.freePetIds[petIndex];
                                // Counts feedings per freePetIds value, capped at 9999. Scene 1500
                                // does not count.
                                this.scoopCounts[petBowlId] = BitmapRecycler.addClamped(this.scoopCounts[petBowlId],
                                        0, 9999, 1);
                            }

                            // feedLevel is the new top index, 0 for the first pet fed. At level 0
                            // the result is state 0 at 50%, state 1 at 25% and state 2 at 25%. At
                            // level 1 it is state 0 at 50%; otherwise the pet and the one below
                            // become a state 3 pair with links 0 and 1. At higher levels the pet
                            // copies the state below it.
                            if (feedLevel == 0) {
                                if (BitmapRecycler.chance(50, 100)) {
                                    feedResult = 0;
                                } else if (BitmapRecycler.chance(50, 100)) {
                                    feedResult = 1;
                                } else {
                                    feedResult = 2;
                                }
                            } else if (feedLevel == 1) {
                                if (BitmapRecycler.chance(50, 100)) {
                                    feedResult = 0;
                                } else {
                                    this.ridePoses[targetSlot] = 3;
                                    this.rideVariants[targetSlot] = 0;
                                    this.rideVariants[petIndex] = 1;
                                    feedResult = 3;
                                }
                            } else if (feedResult == 3) {
                                this.rideVariants[targetSlot] = 0;
                            }

                            this.ridePoses[petIndex] = feedResult;
                            if (feedResult == 0) {
                                this.rideVariants[petIndex] = BitmapRecycler.randomBelow(1);
                            }

                            this.rideLevels[petIndex] = feedLevel;
                        }
                    }

                    if (canFeed) {
                        this.playCue3();
                        this.playRandomCue();
                        handled = true;
                    }
                    return handled;
                }
            }
        }
        return handled;
    }
    private int fromScreenX(int i1) {
        return i1 - (-this.canvas.offsetX - this.scrollOffset);
    }
    private void resetPets() {
        int i = 0;
        while (i < 10) {
            this.removeFreePet(i);
            i++;
        }
    }
    private void shiftButtonY(int slotIndex, int nx) {
        if (this.buttons != null) {
            int offsetY = this.buttons.originY[slotIndex];
            this.buttons.setPosY(slotIndex, offsetY + nx);
        }
    }
    private int findFreePetSlot() {
        int i1 = 0;
        while (i1 < 10) {
            if (this.freePetStates[i1] == 0) {
                return i1;
            }
            i1++;
        }
        return -1;
    }
    private int fromScreenY(int i1) {
        return i1 - (-this.canvas.offsetY - (this.listCount - this.canvas.height));
    }
    /**
     * Grows the hit width by val and shifts it left by half of val, keeping the centre. With val
     * 10, drawX moves by -5 and boxW grows by 10. With an odd val such as 7, the shift is -3
     * because integer division truncates.
     */
    private void resizeSprite(int idx, int val) {
        if (this.buttons != null) {
            int half = -val / 2;
            int x = this.buttons.drawX[idx];
            this.buttons.drawX[idx] = half + x;
            int width = this.buttons.boxW[idx];
            this.buttons.boxW[idx] = width + val;
        }
    }
    /**
     * Returns the highest taken slot, or -1 when all ten are free.
     */
    private int findLastPetSlot() {
        int idx = 9;
        while (idx >= 0) {
            if (this.freePetStates[idx] != 0) {
                return idx;
            }
            idx--;
        }
        return -1;
    }
    private int clampScroll(int i1) {
        int max = this.getNiwasakiScrollMax();
        int min = this.worldMargin;
        int clamped = BitmapRecycler.clamp(i1, min, max);
        return clamped;
    }
    /**
     * Same centring as resizeSprite, applied to drawY and boxH.
     */
    private void resizeSpriteVertical(int idx, int val) {
        if (this.buttons != null) {
            int half = -val / 2;
            int y = this.buttons.drawY[idx];
            this.buttons.drawY[idx] = half + y;
            int height = this.buttons.boxH[idx];
            this.buttons.boxH[idx] = height + val;
        }
    }
    /**
     * Scans from slot 9 down and returns the highest taken slot whose freePetIds is 0, or -1.
     */
    private int findLastPet0Slot() {
        int idx = 9;
        while (idx >= 0) {
            if (this.freePetStates[idx] != 0 && this.freePetIds[idx] == 0) {
                return idx;
            }
            idx--;
        }
        return -1;
    }
    /**
     * Bit 10 sets mask 4 in byte 1. Negative positions and positions past the array are ignored.
     */
    private void setBitmapFlag(int idx, int bitPos) {
        byte[] barr = this.playgroundGiftCounts[idx];
        if (bitPos >= 0) {
            int byteIdx = bitPos / 8;
            if (barr.length > byteIdx) {
                int mask = 1 << (bitPos & 7);
                barr[byteIdx] |= mask;
            }
        }
    }
    /**
     * The sorted order is cached per background index and rebuilt only when the index changes.
     * Callers share the same array, so they must not modify it.
     */
    private int[] getSlotsByY(int bgIndex) {
        if (bgIndex != this.cachedBgIndex) {
            this.freePetYsCache = null;
            this.cachedBgIndex = bgIndex;
        }

        if (this.freePetYsCache == null) {
            int len = this.goodsSlotPositions[bgIndex].length;
            int[] positions = new int[len];

            for (int i = 0; i < len; i++) {
                int y = this.goodsSlotPositions[bgIndex][i][1];
                positions[i] = y;
            }

            int[] sorted = BitmapRecycler.sortedOrder(positions);
            this.freePetYsCache = sorted;
        }

        return this.freePetYsCache;
    }
    private void clearBitmapFlag(int idx, int bitPos) {
        byte[] barr = this.playgroundGiftCounts[idx];
        if (bitPos >= 0) {
            int byteIdx = bitPos / 8;
            if (barr.length > byteIdx) {
                int maskInv = 1 << (bitPos & 7);
                // XOR with 0xffff turns mask 4 into 0xfffb, which clears only that bit of the
                // byte.
                int mask = 0xffff ^ maskInv;
                barr[byteIdx] &= mask;
            }
        }
    }
    /**
     * True only when playgroundLayout is a valid index into playgroundWalkLinks.
     */
    private boolean hasPlaygroundMap() {
        return this.playgroundLayout >= 0 && this.playgroundWalkLinks.length > this.playgroundLayout;
    }
    /**
     * Finds the first active placement that belongs to this pet. Placement slots 101-103, 107-109
     * and 111 hide the pet's body. With no match the index is -1 and the pet stays visible.
     */
    private boolean isGoodsShown(int i1) {
        boolean result = true;

        int slotIdx = 0;
        while (true) {
            int count = 150;
            if (slotIdx >= count) {
                slotIdx = -1;
                break;
            }

            boolean hasSlot = this.active[slotIdx];
            if (hasSlot) {
                boolean isActive = this.isPlaying(slotIdx);
                if (isActive) {
                    int barcode = this.petStats[slotIdx][0];
                    if (barcode == i1) {
                        break;
                    }
                }
            }
            slotIdx++;
        }

        switch (slotIdx) {
            case 101:
            case 102:
            case 103:
            case 107:
            case 108:
            case 109:
            case 111:
                result = false;
                break;
            default:
                result = true;
                break;
        }

        return result;
    }
    /**
     * Backgrounds 0 and 2 share the offset 377, 536. Background 1 and any other index use 0, 0.
     */
    private static int getEngawaOffsetX(int i1) {
        int x = 0;
        switch (i1) {
            case 0:
            case 2:
                x = 377;
                break;
            case 1:
                x = 0;
                break;
        }
        return x;
    }
    // Each entry uses two bits: 100/101 when a bit is out of range, otherwise the two bit values
    private int getDailyRewardCount(int index, int i1) {
        int flags = 0;
        int offset = i1 * 2 + 0;
        int halfX = i1 * 2 + 1;

        boolean isHalf1 = BitmapRecycler.isBitInRange(this.playgroundGiftCounts[index], offset);
        if (!isHalf1) {
            return 100;
        }

        boolean isHalf2 = BitmapRecycler.isBitInRange(this.playgroundGiftCounts[index], halfX);
        if (!isHalf2) {
            return 101;
        }

        boolean set1 = BitmapRecycler.isBitSet(this.playgroundGiftCounts[index], offset);
        if (set1) {
            flags = flags | 1;
        }

        boolean set2 = BitmapRecycler.isBitSet(this.playgroundGiftCounts[index], halfX);
        if (set2) {
            flags = flags | 2;
        }

        return flags;
    }
    /**
     * Clears the mood of all ten pets, then replaces every Tweener, so any earlier bubble
     * positions are lost.
     */
    private void initPets() {
        this.resetPets();

        int i = 0;
        do {
            Tweener r6 = new Tweener();
            this.freePetMovers[i] = r6;
            i = i + 1;
        } while (i < 10);
    }
    private static int getEngawaOffsetY(int i1) {
        int y = 0;
        switch (i1) {
            case 0:
            case 2:
                y = 536;
                break;
            case 1:
                y = 0;
                break;
        }
        return y;
    }
    /**
     * Returns null when either the label or the group tag is missing.
     */
    private Stage loadModel(int index, int i1) {
        Stage result = null;
        String lbl = this.goodsAnimNames[index][i1];
        if (lbl == null) {
            return result;
        }

        String tag = this.goodsImageNames[index];
        if (tag == null) {
            return result;
        }

        result = this.loadGoodsAnime(lbl, tag);
        return result;
    }
    /**
     * Queued slots that are no longer placed get a placement attempt and are then marked as seen.
     */
    private void updatePetQueue2() {
        this.initPets();

        int i = 0;
        while (i < this.visitorQueue.size) {
            int slot = this.visitorQueue.get(i);
            boolean valid = this.isPlaying(slot);
            if (!valid) {
                this.tryAddFreePet(slot);
                this.markPetSeen(slot);
            }
            i++;
        }
    }
    private int getPetXOffset(int i1) {
        int bg = this.getCurrentBg();
        int r4 = this.getPointScreenX(bg, i1);
        return r4;
    }
    /**
     * Returns null unless a saved file exists for the sprite key.
     */
    private Bitmap2 loadPhoto(int index, int i1) {
        String key = imageFileName(index, i1);
        boolean exists = this.imageManager.hasSavedFile(key);
        if (exists) {
            String name = fileNameOf(index, i1);
            Bitmap2 bmp = this.loadImage(name, -2);
            return bmp;
        } else {
            return null;
        }
    }
	// ================================================================================
	// Constants
	// ================================================================================
	private static final int COUNTER_COUNT  = 21;
	// Pet states
	private static final int STATE_WALK  = 100;
	private static final int STATE_WANDER = 200;
	private static final int STATE_ACTION  = 500;
	// ================================================================================
	// Fields
	// ================================================================================

	public GlGraphics canvas;
	/** Animation counter. */
	public int frameCount;
	int bowlOffsetY;
	float fadeAlpha;
	int edgeHoldFrames;
	public int status;
	// ---- Message / menu data ----------------------------------------------
	public String[] names;
	private int[] waitTimers;
	// ================================================================================
	// Utility helpers
	// ================================================================================

	//===============================================

	/** Per-pet update of the state machine. */
	private void updatePetStates() {
		// Pets are not set up yet, so there is nothing to update.
		if(freePetStates == null) {
			return;
		}
		// Each pet may pass through up to 10 state changes per call. A case that leaves result at
		// 0 stops the pet until the next call, so a pet never loops forever inside one call.
		for(int k = 0; k < freePetStates.length; k++) {
			for(int counter = 0;counter < 10;counter++) {
				int result = 0;
				switch(freePetStates[k]) {
				
					//繁殖したまま
					case STATE_WALK:
						
						setNextTargetPoint(k);
						freePetStates[k]++;
						result=1;
						
						break;
						
					case STATE_WALK+1:
						
						//移動中
						stepPetMover(k);
						
						//移動完了
						if(isMoverFinished(k)) {
							
							freePetStates[k]++;
							result=1;
							
						}
						
						break;
						
										
					case STATE_WALK+2://移動完了
						
						if(isPlayground() == true) {
							
							freePetStates[k]= STATE_WANDER;
							result=0;
							
							break;
							
						}
					
						int [] weights = {45,25,30};
						
						// When isNodeTargetedByOtherPet is true the evolving weight is zeroed, so only staying
						// (45) or importing (25) can be picked.
						if(isNodeTargetedByOtherPet(nextTargets[k],k) == true) {
						
							weights[2] = 0;
							
						}
						
						int tmp2 = BitmapRecycler.pickWeighted(weights);
						if(tmp2 == 0) {

							//繁殖したまま
							freePetStates[k]= STATE_WALK;
							result=0;
							
						} else if(tmp2 == 1) {
							
							//取り込み
							freePetStates[k]= STATE_WANDER;	
							result=0;
							
						} else if(tmp2 == 2) {
							
							//進化
							freePetStates[k]= STATE_ACTION;
							
						}

						break;
						
					case STATE_WANDER:
						
						//イベント発生
						if(BitmapRecycler.chance(70,100) == true) {
							
							// freePetCountdowns holds the number of moves left: 2 with a 70 in 100
							// chance, otherwise 3.
							freePetCountdowns[k] = 2;
							
						} else {
							
							freePetCountdowns[k] = 3;
							
						}
						
						setNextTargetPoint(k);
						freePetStates[k]++;
						
						result=1;
						
						break;
						
					case STATE_WANDER+1:

						//移動中
						stepPetMover(k);
						
						//移動完了
						if(isMoverFinished(k)) {
							
							freePetCountdowns[k] = BitmapRecycler.countDown(freePetCountdowns[k]);
							// Advance only when no moves are left; otherwise pick another target
							// and keep moving.
							if(freePetCountdowns[k] <= 0) {
								
								freePetStates[k]++;
		
							} else {
							
								setNextTargetPoint(k);
								
							}
							result=1;
							
						}
						

						break;
						
										
					case STATE_WANDER+2://移動完了

						if(isPlayground() == true) {
							
							freePetStates[k]= STATE_WANDER;
							result=0;
							
							break;
							
						}
						
						// weights was declared in the STATE_WALK+2 case and is still in scope
						// here, but it is not initialized on this path, so it must be assigned
						// again.
						weights = new int[]{45,25,30};
						
						if(isNodeTargetedByOtherPet(nextTargets[k],k) == true) {
						
							weights[2] = 0;
							
						}
						
						tmp2 = BitmapRecycler.pickWeighted(weights);
						if(tmp2 == 0) {

							//繁殖したまま
							freePetStates[k]= STATE_WALK;
							result=0;
							
						} else if(tmp2 == 1) {
							
							//取り込み
							freePetStates[k]= STATE_WANDER;
							result=0;
							
						} else if(tmp2 == 2) {
							
							//進化
							freePetStates[k]= STATE_ACTION;
							
						}
						
						break;
						
					case STATE_ACTION:

						currentTargets[k] = nextTargets[k];
						int action = BitmapRecycler.pickWeighted(actionWeights);
						freePetAnimNames[k] = actionNames[action];
						int minTime = actionMinTimes[action];
						int maxTime = actionMaxTimes[action];
						// The wait is drawn in whole units and scaled by ten, so a draw of 4 gives
						// a wait of 40 calls.
						freePetCountdowns[k] = BitmapRecycler.randomRange(minTime, maxTime) * 10;
						freePetStates[k]++;
						result=1;

						break;
						
					case STATE_ACTION+1:
						
						// This case sets result to 1 only when the wait ends, so the wait counts
						// one step per call.
						freePetCountdowns[k] = BitmapRecycler.countDown(freePetCountdowns[k]);
						if(freePetCountdowns[k] <= 0) {
							
							freePetStates[k]++;
							result=1;
							
						}
						
						break;
						
						
					case STATE_ACTION+2:

						// Shift the target history: the old current target becomes the previous
						// one.
						prevTargets[k] = currentTargets[k];
						currentTargets[k] = nextTargets[k];
						tmp2 = BitmapRecycler.pickWeighted(new int[]{70,30});
						if(tmp2 == 0) {

							//繁殖したまま
							freePetStates[k]= STATE_WALK;
							result=0;
							
						} else if(tmp2 == 1) {
							
							//取り込み
							freePetStates[k]= STATE_WANDER;

							
						}
						
						break;
				}
				
				if(result == 0) {
					break;
					
				}
			}
			

			
		}
		
	}
	//===============================================

	private static int getAnchorOffsetX(Stage stage, int i) {
		// A missing stage reads as 0. Anchor values start at parameter index 4.
		return stage == null ? 0: stage.getCollision(4 + i);
		
	}
	private static int calcPercent(int[] values, int value) {
		// Integer percentage of values[2], so 30 of 120 gives 25. A values[2] of 0 throws
		// ArithmeticException.
		return value * 100 / values[2];
	}
    //===============================================
	/**
	 * 未ログイン時間を加算
	 */
	private int consumeNekoPoints(boolean force) {
		long l;
		String.format("现在点数:%d (%.2f min)",getNekoPoint(),(getNekoPoint() / 1000f / 60f));
		// Adds the time passed since timestamps[0] to timestamps[2].
		l = System.currentTimeMillis() - timestamps[0];
		String.format("加算点数:%d (%.2f min)",l,(l / 60000f));
		timestamps[2] += l;
		String.format("合计点数:%d (%.2f min)",getNekoPoint(),(getNekoPoint() / 1000f / 60f));
		if(getNekoPoint() <= 0){
			return 0;
		}

		// If either the current time or the time in timestamps[0] fails isThresholdReached, the stored
		// points are dropped and nothing is consumed.
		if ((!isThresholdReached(BitmapRecycler.getYear(System.currentTimeMillis(), Locale.JAPAN),
				BitmapRecycler.getMonth(System.currentTimeMillis(), Locale.JAPAN),
				BitmapRecycler.getDay(System.currentTimeMillis(), Locale.JAPAN))) ||
			(!isThresholdReached(BitmapRecycler.getYear(timestamps[0], Locale.JAPAN),
				BitmapRecycler.getMonth(timestamps[0], Locale.JAPAN),
				BitmapRecycler.getDay(timestamps[0], Locale.JAPAN)))) {
			if (0 < getNekoPoint()) {
				setNekoPoint(0L);
			}
			return 0;
		}
		// Once slot 5 is unlocked, exactly one step runs, whatever the stored points.
		boolean force2 = isBitFlagSet(5) ? true: force;
		int step;
		if(force2){
			step = 1;
		}else{
			// one step per 5 minutes
			step = (int)(getNekoPoint() / 300000L);
			new StringBuilder().append(5*step).append("经过了几分钟");
			step = BitmapRecycler.clamp(step, 0, 576);
		}
		for(int i = 0; i < step; i++) {
			this.runGardenStep(force);
		}
		
		String.format("消费点数:%d (%d min)",300000*step,step*5);
		// Keep only the part under 5 minutes, for example 1,000,000 ms leaves 100,000 ms for next
		// time.
		timestamps[2] %= 300000L;
		String.format("剩余点数:%d (%.2f min)",getNekoPoint(),(getNekoPoint() / 1000f / 60f));
		return step;
	}
	//===============================================
	// Save/load
	//===============================================

	/** Counters: 21 entries of 4 bytes. */
	private int serializeCounters(boolean save, byte[] buf) {
		if (save) {
			for (int i	= 0; i <	COUNTER_COUNT; i++) ImageManager.writeInt(counters[i], buf, i * 4 + 0, 4);
		} else {
			for (int i	= 0; i <	COUNTER_COUNT; i++) counters[i]	= ImageManager.readInt(buf, i * 4 + 0, 4);
		}
		// Counters use 84 bytes, but the next block always starts at offset 200. Save and load
		// must keep this layout the same.
		return	200;
	}
	/** Name list: 2 entries of 30 bytes each. */
	private int serializeCustomNames(boolean save, byte[] buf, int off) {
		if (save) {
			for (int k	= 0, l = off; k <	2; k++, l += 30) ImageManager.writeString(customNames[k], buf, l);
		} else {
			for (int k	= 0, l = off; k <	2; k++, l += 30) customNames[k] =	ImageManager.readString(buf, l);
		}
		// Returns the offset just past the two 30-byte names.
		return	off + 60;
	}
	//===============================================

	private void setSingleShotX(int matrixIndex, float value) {
		// A negative index writes the single value instead of a matrix row.
		if(matrixIndex < 0) {
			freeShotRect[0] = value;
		} else {
			shotRects[matrixIndex][0] = value;
		}
	}
	private void drawDigitGlyph(int petImgNo,float x,	float y) {
		canvas.drawRegion(loadSystemImage(digitImageIds[0]), digitSizes[0]*petImgNo, 0, digitSizes[0], digitSizes[1], x, y, 12);
	}
	private void drawGoldNumber(int l,	float x,	float y, int i) {
		drawNumber(l,x,y,4,i);
	}
	//===============================================
	/**
	 * Draws the number l with the digit images of the given kind; bit 4 of i aligns right, bit 1 centers.
	 */
	private void drawNumber(int l,	 float x,	float y, int kind ,int i) {
		// digitSizes stores three values per kind: width, height and advance.
		int w    = digitSizes[kind*3+0];
		int h    = digitSizes[kind*3+1];
		int kete = digitSizes[kind*3+2];
		
		int width2Magane = calcDigitOffset(l,kind);
		// Holds up to 12 digits, with -1 marking an empty slot. pushFront puts the most
		// significant digit first, so 305 becomes 3,0,5,-1,...
		int kele[] = new int[12];
		BitmapRecycler.fillInts(kele, -1);
		// do/while makes a value of 0 draw a single "0".
		do {
			BitmapRecycler.pushFront(kele, l % 10);
			l /= 10;
		} while(l > 0);
		
		if(BitmapRecycler.hasFlag(i, 4)) {
			x -= width2Magane;
			
		} else if(BitmapRecycler.hasFlag(i, 1)) {
			x -= width2Magane / 2;
			
		}
		// Clears the alignment bits, because alignment is already applied to x and drawRegion gets
		// only the remaining anchor bits.
		i &= ~4 & ~1 | 0;
		int x1;
		for(; kele[0] != -1; x += kete) {
			x1 = kele[0];
			BitmapRecycler.removeFirst(kele, -1);
			canvas.drawRegion(loadSystemImage(digitImageIds[kind]), w*x1, 0, w, h, x, y, i);
				
		}
		
	}
	private void addItem(int index, int amount) {
		// Clamped to 0..127 so the value always fits in a signed byte.
		itemCounts[index] = (byte) BitmapRecycler.addClamped(itemCounts[index], 0, 127, amount);
	}
	//===============================================
	// Item / egg drawing
	// ================================================================================

	private Stage loadPetAnimation(int id, String animName) {
		// The cache can map an animation name to a different image name. When there is no entry,
		// the image uses the animation name itself.
		String ini=(String) cache.get(animName);
		Stage stage = loadAnimation( petAnimeDirs[id] == null?	("anime/pets/"+BitmapRecycler.zeroPad(id,3)+"/"+animName):
														("anime/"+petAnimeDirs[id]+animName));
		// No image is loaded when the animation is missing.
		if(stage == null) {
			return null;

		}
		if(ini==null) ini=animName;
		Bitmap2 stage2 = loadImage(petImageDirs[id]==null?("anime/pets/"+BitmapRecycler.zeroPad(id,3)+"/"+ini):
																	("anime/"+petImageDirs[id]+ini));
		stage.images[0] = stage2;
		return	stage;
	}
	//===============================================

	/**
	 * Draws the gauge frame and fills it by energyPercent (0..1).
	 */
	private void drawPointGauge(float energyPercent) {
		// A full gauge is 228 px wide (12 * 19), so 0.5 fills 114 px.
		int gauge_width =	(int)(12*19*energyPercent);
		Bitmap2	async  = loadSystemImage(28);

       for(int i = 0; i <	5;i++){
			canvas.drawRegion(async,	32, 0, 33, 22, 230+(i*32), 370, 0);

		}
		canvas.drawRegion(async,	32, 0, 20, 22, 230+(5*32), 370, 0);

		canvas.drawRegion(async,	0, 0, 32, 22, 200, 370,0);

		canvas.drawRegion(async,	64, 0, 32, 22, 440, 370,4);
		if(gauge_width ==	0) return;
		async  = loadSystemImage(29);

		// Narrow fills are drawn as the left and right halves of the fill image. Width 10 becomes
		// 11, giving two 5-px halves.
		if(gauge_width <	50) {
			if(gauge_width <	2)
				gauge_width =	2;
			gauge_width++;
			canvas.drawRegion(async,	0,0, gauge_width/2, 22, 206, 370, 0);
			canvas.drawRegion(async,	96-gauge_width/2, 0, gauge_width/2, 22,(gauge_width+206)-1,  370, 4);

		} else {
			// The middle is tiled over width minus 60. For 114 px that is one 32-px tile plus 22
			// px.
			int l =	(gauge_width-60)/32;
			int l1 =	(gauge_width-60)%32;
			int i1;
			for(i1 = 0; i1 <	l; i1++) {
				canvas.drawRegion(async,	32,	0, 33, 22,236+(32*i1),370, 0);
			}
			if(l1 > 0) {
				canvas.drawRegion(async,	32,	0, l1, 22, 236+(32*i1),  370, 0);
			}

			canvas.drawRegion(async,	0, 0, 32, 22, 206, 370, 0);
			canvas.drawRegion(async,	64, 0, 32, 22, (gauge_width+206),  370, 4);
		}

	}
	/**
	 * Draws a menu cell: text with @cc (set color) / @cb (restore color) codes (1),
	 * an image (2) or a key icon (10).
	 */
	private void drawPanelCell(int alignType,	int p, float x, float y,	int line_id) {
		String tmp,	tmp2;
		int anchor;

		switch(alignType){
			case 2:
				anchor = 0;
				x = 44 + x;
				// p packs the table row in the high 16 bits and the column in the low 8 bits, so
				// 0x00020005 is row 2, column 5.
				if(helpRowCentered[(p>>16)][(p&0xff)]) {
					anchor = 1;
					// When enabled, the net result is x + line_id/2 with a centered anchor.
					x += line_id/2 - 44;
				}
				canvas.drawImage(loadImage(helpRowImages[(p>>16)][(p&0xff)],-1), x, y+4, anchor);
				break;
			case 1:
				anchor = 0;
				x = 44 + x;
				if(helpRowCentered[(p>>16)][(p&0xff)]) {
					anchor = 1;
					x += line_id/2 - 44;
				}

				canvas.setColor(0, 0, 0, 0xff);

				// This runs before the y range check, so it also runs for lines that are not
				// drawn.
				setFontSize28();

				if(y < 100)
					return;

				if(y > 920)
					return;

				tmp =	helpRowTexts[(p>>16)][(p&0xff)];

				if(tmp  == null) {
					return;
				}

				tmp2 =	tmp;
				int offset = 0;
				int w;
				do {
					if((w	=	tmp2.indexOf("@")) < 0) {

						canvas.drawString(tmp2, x + offset, y, anchor);
						break;
					}
					if (w > 0) {
						canvas.drawString(tmp2.substring(0, w), x + offset, y, anchor);
						offset += canvas.measureWidth(tmp2.substring(0, w));
						tmp2 = tmp2.substring(w);
					}
					// "@ccRRGGBB" sets a color and skips 10 characters, and "@cb" skips 4. Any
					// other '@' is drawn as plain text. Only one saved color is kept, so a second
					// @cc overwrites the first.
					String code = tmp2.length() < 3 ? "" : tmp2.substring(1, 3);
					if (code.equals("cc")) {
						savedColors[0] = canvas.colors[0];
						savedColors[1] = canvas.colors[1];
						savedColors[2] = canvas.colors[2];
						int micoloc[] = new int[3];
						micoloc[0] =	Integer.parseInt(tmp2.substring(3, 5), 16);
						micoloc[1] =	Integer.parseInt(tmp2.substring(5, 7), 16);
						micoloc[2] =	Integer.parseInt(tmp2.substring(7, 9), 16);
						canvas.setColor(micoloc[0], micoloc[1], micoloc[2]);
						tmp2 =	tmp2.substring(10);
					} else if (code.equals("cb")) {
						canvas.setColor(savedColors[0], savedColors[1], savedColors[2]);
						tmp2 =	tmp2.substring(4);
					} else {
						canvas.drawString(tmp2.substring(0, 1), x + offset, y, anchor);
						offset += canvas.measureWidth(tmp2.substring(0, 1));
						tmp2 =	tmp2.substring(1);
					}
				} while(true);
				break;

			case 10:
				canvas.drawImage(loadSystemImage(helpHeaderImageIds[p]), x + 24, y, 0);
				break;
		}
	}
	//===============================================
	private void blockBackOnTap(int x, int y, int w, int h){
		if(imageManager.hitTest(x, y, w, h))	waitTimers[1] = 10;
	}
	/** Registers a touch area, offset by the first bounds entry or taken from the grid. */
	private void addSlotTouchArea(int id, int x, int y, int type, int value) {
		if (isLowQualityMode()) {
			int left = x + touchEllipseBounds[0][0];
			int top = y + touchEllipseBounds[0][1];
			buttons.addArea(id, 1000, 1000, left, top, touchEllipseBounds[0][2], touchEllipseBounds[0][3], type, value);
		} else {
			buttons.addAreaFromTable(id, touchEllipses[0], x, y, type, value);
		}
	}
	private void addTouchArea(int id, int size, int x, int y, int type, int value) {
		// Does nothing until buttons exists.
		if (buttons != null) {
			buttons.addArea(id, size, size, x, y, 0, 0, type, value);
		}
	}
	/**
	 * Draws a frame of size w x h from a nine-slice image: tiled center, tiled edges, then corners.
	 */
	private void drawFrameBox(int imageId, int cornerW, int cornerH, int x, int y, int w, int h) {
		// Tiles are at most 80 px and one less than the corner size. cols rounds up, so the center
		// may extend under the borders, and the edges and corners drawn later cover it.
		int tileW = Math.min(80, cornerW - 1);
		int tileH = Math.min(80, cornerH - 1);
		int cols = (w - cornerW * 2 + tileW - 1) / tileW;
		int rows = (h - cornerH * 2 + tileH - 1) / tileH;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				canvas.drawRegion(loadSystemImage(imageId), cornerW, cornerH, tileW, tileH,
						x + cornerW + col * tileW, y + cornerH + row * tileH, 0);
			}
		}
		Bitmap2 image = loadSystemImage(imageId);
		int drawX = x + cornerW;
		for (int i = 0; i < (w - (cornerW + cornerW)) / tileW; i++) {
			canvas.drawRegion(image, cornerW, 0, tileW, cornerH, drawX, y, 0);
			canvas.drawRegion(image, cornerW, image.height - cornerH, tileW, cornerH, drawX, y + h - cornerH, 0);
			drawX += tileW;
		}
		int restW = (w - (cornerW + cornerW)) % tileW;
		if (restW > 0) {
			canvas.drawRegion(image, cornerW, 0, restW, cornerH, drawX, y, 0);
			canvas.drawRegion(image, cornerW, image.height - cornerH, restW, cornerH, drawX, y + h - cornerH, 0);
			drawX += restW;
		}
		int drawY = y + cornerH;
		for (int i = 0; i < (h - (cornerH + cornerH)) / tileH; i++) {
			canvas.drawRegion(image, 0, cornerH, cornerW, tileH, x, drawY, 0);
			canvas.drawRegion(image, image.width - cornerW, cornerH, cornerW, tileH, x + w - cornerW, drawY, 0);
			drawY += tileH;
		}
		int restH = (h - (cornerH + cornerH)) % tileH;
		if (restH > 0) {
			canvas.drawRegion(image, 0, cornerH, cornerW, restH, x, drawY, 0);
			canvas.drawRegion(image, image.width - cornerW, cornerH, cornerW, restH, x + w - cornerW, drawY, 0);
			drawY += restH;
		}
		// shrink the corners when the frame is smaller than two corners
		int leftW;
		// A frame narrower than two corners splits its width between the corners. With w=40 and
		// cornerW=30, this gives 20 + 20.
		if (w < cornerW + cornerW) {
			leftW = cornerW - (cornerW + cornerW - w) / 2;
			cornerW = w - leftW;
			drawX = x + leftW;
		} else {
			leftW = cornerW;
		}
		int topH;
		if (h < cornerH + cornerH) {
			topH = cornerH - (cornerH + cornerH - h) / 2;
			cornerH = h - topH;
			drawY = y + topH;
		} else {
			topH = cornerH;
		}
		// Corners are drawn last so that they cover tile overdraw.
		canvas.drawRegion(image, 0, 0, leftW, topH, x, y, 0);
		canvas.drawRegion(image, image.width - cornerW, 0, cornerW, topH, drawX, y, 0);
		canvas.drawRegion(image, 0, image.height - cornerH, leftW, cornerH, x, drawY, 0);
		canvas.drawRegion(image, image.width - cornerW, image.height - cornerH, cornerW, cornerH, drawX, drawY, 0);
	}
	/**
	 * Renders an animation.
	 */
	private void drawAnimated(int ani_id, Stage stage,int x, int y) {
		if(stage == null) {
			return;
		}
		stage.setAnimation(0);
		// Multiplying the id by 7 offsets the phase of each animation, and dividing by 2 advances
		// a frame every second count.
		stage.setFrame((ani_id * 7 + frameCount)/2);
		stage.draw(canvas, x, y);
	}
	/** Draws a pet image at its center, tinted while touched. */
	private void drawButton(int index, Bitmap2 image) {
		int centerX = getCenterX(index);
		int centerY = getCenterY(index);
		if (isButtonHeld(index)) {
			canvas.setTint(0.8F, 0.8F, 0.95F);
		}
		canvas.drawImage(image, centerX, centerY, 3);
		// Reset the tint so it does not carry over to later draws.
		if (isButtonHeld(index)) {
			canvas.resetTint();
		}
	}
	public int shopItemCount;
	public volatile boolean loading;
	int holdFrames;
	float zoom;
	int viewX;
	int viewY;
	int viewDepth;
	int giftListPage;
	int bgIndex2;
	public int stateArg;
	private int subMenuY;
	private int subMenuHeight;
	private int selectedItem;
	private boolean capturing;
	private int savedSpoonX;
	private int savedSpoonY;
	public String[] messages;
	public short[] slotBonus;
	public short[] moodValues;
	public String[] labels;
	public String[][] textTable;
	public int[] levelTable;
	public int[] kindBonus;
	public boolean[][] seenFlags;
	int[] orderList;
	int pickCount;
	public int[] sizeTable;
	public int resumeState;
	public int resumeStep;
	private void dismissPet(int slot, boolean withGift) {
		if (hasPet(slot)) {
			if (withGift) {
				short baseValue = petStats[slot][6];
				short spent = petStats[slot][2];
				short petId = petStats[slot][0];
				short itemId = petStats[slot][7];
				short kind = petStats[slot][4];
				int earned = baseValue - spent;
				if (earned > 0) {
					short bonus = slotBonus[slot];
					int rate = kindBonus[kind];
					int silver = earned * bonus;
					if (silver >= 0) {
						// Silver is earned times slot bonus plus a random extra, scaled by
						// rate/100/250 and floored at 1: 500 earned at bonus 10 and rate 100 with
						// no extra gives 5000*100/100/250 = 20.
						silver = BitmapRecycler.clamp((silver
								+ BitmapRecycler.randomBelow(BitmapRecycler.clamp(silver / 2, 1, Integer.MAX_VALUE) - 1))
								* rate / 100 / 250, 1, Integer.MAX_VALUE);
					}
					if (silver >= 0) {
						("orei sliver:" + silver + ":" + slot + ", " + (int) baseValue + ", " + (int) bonus + ", "
								+ rate + ", " + (int) itemId).toString();
						short gold;
						// Nothing spent yet: small chance the gift is paid in gold instead of silver
						if (spent <= 0 && BitmapRecycler.chance(checkRange(getCurrentBg(), petId) ? 4 : 8, 100)) {
							silver = 0;
							gold = (short) BitmapRecycler.clamp(earned * 1 / 2, 1, Integer.MAX_VALUE);
							("orei gold:" + (int) gold + ":" + slot + ", " + (int) baseValue + ", " + (int) bonus
									+ ", " + rate).toString();
						} else {
							gold = 0;
						}
						String.format("礼物 (G:%d S:%d) - 现在 (G:%d S:%d)", Integer.valueOf(gold),
								Integer.valueOf(silver), Integer.valueOf(getGold()), Integer.valueOf(getSilver()));
						// The queue holds at most 100 gifts; when full, the oldest is paid out
						// through acceptGift and the rest shift down before the new one is
						// appended.
						if (giftCount == 100) {
							acceptGift(0);
						}
						gifts[giftCount][0] = (short) slot;
						gifts[giftCount][1] = (short) itemId;
						gifts[giftCount][2] = (short) silver;
						gifts[giftCount][3] = (short) gold;
						giftCount++;
					}
				}
			}
			clearPlacement(slot);
			// Return timer grows by 8 to 23, since nextInt() & 0xf is 0..15.
			petStats[slot][3] += (BitmapRecycler.random().nextInt() & 0xf) + 8;
			new StringBuilder().append(petNames[slot]).append("后回来");
		}
	}
	private static boolean isThresholdReached(int day, int rank, int level) {
		// True when (day, rank, level) is at least (2016, 2, 5), compared field by field in that
		// order.
		return day >= 2016 && (2016 < day || rank >= 2 && (2 < rank || level >= 5));
	}
	private static void consume(Object o) {
		o.toString();
	}
	public static void drawAnimated(Stage node, GlGraphics g, int x, int y) {
		if (node != null) {
			node.draw(g, x, y);
		}
	}
	private void drawSpoon(GlGraphics g) {
		if (isDragging) {
			float x = spoonMotion.getX();
			float y = spoonMotion.getY();
			// With capturing set, the custom position replaces the action box position after
			// conversion to screen coordinates.
			if (capturing) {
				x = toScreenX(savedSpoonX);
				y = toScreenY(savedSpoonY);
			}
			Bitmap2 img = getSpoonImage();
			// The spoon is tilted 30 degrees while rotated, anchored at its full width and height.
			float deg = this.spoonHeld ? 30.0f : 0.0f;
			float anchorX = (float) img.width;
			float anchorY = (float) img.height;
			g.drawImage(img, anchorX, anchorY, x, y, deg);
		}
	}
	private void drawPhotoWindow(Bitmap2 item) {
		int iconHeight = widthOfImage(9);
		int iconWidth = heightOfImage(9);
		int x = centerX(iconHeight);

		GlGraphics g = this.canvas;
		Bitmap2 icon = loadSystemImage(9);
		g.drawImage(icon, (float) x, 160.0f, 0);

		if (item != null) {
			// Entries 2 and 3 of slotSizes are the shelf item's width and height.
			int pw = slotSizes[2];
			int ph = slotSizes[3];

			int px = centerBetween(pw, x, x + iconHeight);
			int py = centerBetween(ph, 160, (160 + iconWidth));
			drawImageScaled(item, px, py, pw, ph, 0);
		}
	}
	private void drawHeaderAt(Bitmap2 item, int y) {
		if ( item != null ) {
			GlGraphics g = this.canvas;
			g.drawImage(item, (float) (this.canvas.viewWidth / 2),  y, 1);
		}
	}
	private void drawButtonAt(Bitmap2 item, int x, int y) {
		//　ボタン絵
		int iconPosX = getCenterX(12);
		int iconPosY = getCenterY(12);
		if ( isButtonHeld(12) ) {
			this.canvas.setTint(0.8f, 0.8f, 0.95f);
		}
		GlGraphics g = this.canvas;
		g.drawImage(item, iconPosX, iconPosY, x, y, 3);
		// Reset after drawing so the touch tint does not carry over to later draws.
		if ( isButtonHeld(12) ) {
			this.canvas.resetColor();
		}
	}
	private void drawImageScaled(Bitmap2 img, int dx, int dy, int dw, int dh, int rotation) {
		if (img != null) {
			try {
				this.canvas.drawRegion(img, 0, 0, img.width, img.height, dx, dy, dw, dh, rotation);
			} catch (Exception e) {
				setFontSize20();
				this.canvas.setColor(0, 0, 0, 192);
				GlGraphics g = this.canvas;
				float f = (float) ((dw / 2) + dx);
				float f2 = (float) ((dh / 2) + dy);
				g.drawString("Read error", f, f2, 3);
				this.canvas.setAlpha(255);
			}
		}
    }
	private void drawPanelList(ScrollPanel paper) {
		if (paper != null) {
			paper.drawScrollBar();
			paper.clip();

			for (int i = 0; i < paper.itemCount; i++) {
				// Only rows inside the visible area are drawn.
				if (paper.isVisible(i)) {
					Rect ui = paper.getItemRect(i, false);

					if (ui != null) {
						int left = ui.left;
						int top = ui.top;
						int region_width = ui.width();
						int region_height = ui.height();
						int u_vcenter = top + (region_height / 2);
						String txt = paper.getLabel(i);
						drawPanel(left, top, region_width, region_height);
						setFontSize30();
						if (paper.enabled[i]) {
							this.canvas.setColor(0, 0, 0);
						} else {
							this.canvas.setColor(128, 128, 128);
						}
						int p = 40;
						int dx = left + 96 + p;
						int u_hcenter = u_vcenter + 5;
						GlGraphics g = this.canvas;
						g.drawString(txt, (float) dx, (float) u_hcenter, 2);
						int value = paper.getItemId(i);
						int u_right = (left + region_width) - 24;

						if (!isFreeAlbum(value)) {
							GlGraphics g1 = this.canvas;
							String countStr = countSetBits(value) + "/" + getAlbumCapacity(value);
							g1.drawString(countStr, (float) u_right, (float) u_vcenter, 6);

							GlGraphics g2 = this.canvas;
							Bitmap2 img = getFaceImage(value);
							int dx2 = left + 76;
							g2.drawImage(img, dx2, u_vcenter, 3);
						} else {
							GlGraphics g3 = this.canvas;
							String countStr = countSetBits(value) + "/" + getAlbumCapacity(value);
							g3.drawString(countStr, (float) u_right, (float) u_vcenter, 6);

							GlGraphics g4 = this.canvas;
							Bitmap2 img = loadSystemImage(0);
							g4.drawImage(img, left + 80 - 4, u_vcenter, 3);
						}
					}
				}
			}
			this.canvas.resetClip();
		}
	}
	private static void initSlider(int[] row, int a, int b, int c) {
		row[0] = a;
		row[1] = b;
		row[2] = c;
		// Entry 3 is always 100 and entry 4 starts at 0.
		row[3] = 100;
		row[4] = 0;
	}
	private void drawSlider(int[] rc, Bitmap2 itemImg, Bitmap2 labelImg, Bitmap2 htm, int dx, int dy) {
		// ボタン本体
		int r_left = rc[0];
		int r_top = rc[1];
		int r_width = rc[2];
		int r_height = rc[3];
		int r_hcenter = (r_width / 2) + r_left;
		int r_vcenter = r_top + (r_height / 2);

		GlGraphics g = this.canvas;
		g.drawImage(itemImg, r_hcenter, r_vcenter, 3);
		// Bar clipped to the current fill width in rc[4]
		GlGraphics g2 = this.canvas;
		int r_hw = rc[4];
		int h_label = labelImg.height;
		int x2 = centerBetween(itemImg.width, r_left, r_left + r_width);
		g2.drawRegion(labelImg, 0, 0, r_hw, h_label, (float) (x2 + dx), (float) (r_vcenter + dy), 2);
		GlGraphics g3 = this.canvas;
		float f3 = (float) (rc[4] + r_left);
		float f4 = (float) r_vcenter;
		g3.drawImage(htm, f3, f4, 3);
	}
	private void layoutMenu(int[][] contents, int x, int y, int ofsy) {
		widthOfImage(150);
		int base_height = heightOfImage(150);
		getSubMenuWindowW();
		int subMenuH = getSubMenuWindowH();

		int scroll_width = widthOfImage(130);
		int scroll_height = heightOfImage(130);

		int width;
		int base_x_gap;
		int base_y_gap;
		// Fewer than 9 entries: two columns with 30-pixel gaps, centered against the base window;
		// otherwise three columns with 15-pixel gaps.
		if (9 > contents.length) {
			int ty = this.canvas.centerY(base_height) + ofsy;
			this.subMenuY = (base_height / 2) + ty - (subMenuH / 2);
			base_y_gap = 30;
			width = 2;
			base_height = subMenuH;
			base_x_gap = 30;
		} else {
			this.subMenuY = this.canvas.centerY(base_height) + ofsy;
			width = 3;
			base_y_gap = 15;
			base_x_gap = 15;
		}
		this.subMenuHeight = base_height;

		int ofsx = (this.canvas.viewWidth / 2) + 0;
		int ofsy2 = (this.canvas.viewHeight / 2) + ofsy;

		int startx = ofsx - (((scroll_width * width) + 30) / 2);
		int starty = ofsy2 - (((scroll_height * width) + 30) / 2);
		int spx = scroll_width + base_x_gap;
		int spy = scroll_height + base_y_gap;

		for (int i = 0; i < contents.length; i++) {
			int px = i % width;
			int py = i / width;
			// Button ids run from x; entries with a negative first value are skipped but still
			// take their grid cell.
			int fn = x + i;
			int xx = startx + (spx * px);
			int yy = starty + (spy * py);
			if (contents[i][0] >= 0) {
				addFrameWithSize(fn, contents[i][0], xx, yy, contents[i][1]);
				// The entry whose second value equals y is shown disabled.
				if (contents[i][1] == y) {
					buttons.active[fn] = false;
				}
			}
		}
	}
	public static boolean isValidSlot(int slot) {
		// Both ends are inclusive, so 0..250 passes.
		return slot >= 0 && 250 >= slot;
	}
	private boolean assignPet(int slot, int petId, int colorChoice, int baseColor, int attractXor, boolean needSpace) {
		boolean occupied = false;
		int itemId = slotGoods[petId];

		if (isValidSlot(itemId)) {
			boolean locked;

			int bg = getCurrentBg();
			if (!isBowlSlot(petId) || !checkRange(bg, petId)) {
				locked = false;
			} else {
				locked = true;
			}

			if (!locked) {
				petStats[slot][0] = (short) petId;
				petStats[slot][1] = (short) colorChoice;
				// Spent and base both start at baseColor, so a pet dismissed at once earns
				// nothing.
				petStats[slot][2] = (short) baseColor;
				petStats[slot][6] = (short) baseColor;
				petStats[slot][7] = (short) itemId;
				petStats[slot][8] = (short) attractXor;
				int koid = damageGrid[itemId][colorChoice];
				petStats[slot][4] = (short) koid;
				// A kind with no animation frames is cleared and the method returns false.
				if (animCounts[koid] <= 0) {
					clearPlacement(slot);
				} else {
					int setKoid = BitmapRecycler.randomBelow(animCounts[koid] - 1);
					petStats[slot][5] = (short) setKoid;
					if (needSpace) {
						if (isBowlSlot(petId)) {
							int monoIds = toBowlIndex(petId);
							while (getBowlFood(monoIds) >= 0) {
								consumeBowlFood(monoIds);
							}
						}

						visitCounts[slot] = BitmapRecycler.addClamped(visitCounts[slot], 0, 9999, 1);

						goodsUseCounts[slot][itemId] = BitmapRecycler.addClamped(goodsUseCounts[slot][itemId], 0, 200, 1);
						// Once one entry passes 99, scale all others down to 70%
						if (99 < this.goodsUseCounts[slot][itemId]) {
							for (int idx = 0; idx < 250; idx++) {
								if (1 < this.goodsUseCounts[slot][idx]) {
									this.goodsUseCounts[slot][idx] = (this.goodsUseCounts[slot][idx] * 7) / 10;
								}
							}
						}

						if (counters[12] <= 0 && !isPresentFlagOn(slot)) {
							// With hunger 30 on an available slot, debt is 20 and the odds are (2
							// + 2.5) * 100 = 450 in 10000.
							float debt = visitCounts[slot] - (isRegularPet(slot) ? 10f : 4f);
							if (!(debt < 0)) {
								occupied = BitmapRecycler.chance((int) (((debt / 10f) + 2.5f) * 100), 10000);
							}
							if (occupied) {
								setPresentRequest(slot);
							}
						}
					}
					// True whenever the pet is placed; the present roll only decides
					// setPresentRequest.
					occupied = true;
				}
			}
		}
		return occupied;
	}
	private static boolean isSliderFull(int[] ls) {
		// Full when entry 2 equals entry 4.
		return ls[2] == ls[4];
	}
	/**
	 * Returns false in the waiting states so the caller keeps this flow active.
	 */
	private boolean updateBuyFlow() {
		boolean back = true;
		switch (state) {
		case 0:
			playBgm(1);
			clearAllButtons();
			resetButtonLayer();
			releaseAllPanels();
			state = 100;
			break;

		case 100:
			resetState();
			buttons.clear();
			setMenuButton(0);
			setHouseButton(5);
			state++;
			break;

		case 101:{
			back = false;
			// Finishing or cancelling leaves the flow, with the same exit as after a purchase.
			if (isFinished() || isHouseButtonPressed()) {
				clearPending();
				setTrigger5();
				resetButtonLayer();
				fadeToScene(300, 4);
				break;
			}
			if( isMenuPressed()){
				openMenu(470);
				state = 1000;
				break;
			}
			ScrollPanel area = getPanel(0, 0);
			if (area != null) {
				area.update(this.imageManager);
				int hit = area.findTouchedIndex(this.imageManager);
				if (hit >= 0) {
					this.selectedItem = area.selectedValue();

					// Until slot 50 is unlocked only item 0 reacts and leads to the expansion
					// prompt; afterwards the current background is ignored, an owned entry goes to
					// the use prompt and any other to the purchase prompt.
					if (!isBitFlagSet(50)) {
						if (this.selectedItem == 0) {
							state = 200;
						}
					} else {
						if ( this.selectedItem != this.getCurrentBg()) {
							if (isRoomOwned(this.selectedItem)) {
								state = 400;
							} else {
								state = 300;
							}
						}
					}
				}
			}
			break;}

		case 200:
			hideGuide();
			showConfirm("要扩建房子吗？", -20);
			state++;
			break;

		case 201:{
			back = false;
			// Waits until the prompt is no longer busy before reading the answer.
			if (this.actionBusy) {
				break;
			}
			if (isConfirmYes()) {

				if (canAffordPrice(this.selectedItem)) {
					// The price paid is the one checked, half while counter 15 is positive, which
					// uses up one count as a room's purchase does in buyRoom.
					addGold(-(counters[15] > 0 ? this.roomPrices[0] / 2 : this.roomPrices[0]));
					counters[15] = BitmapRecycler.countDown(counters[15]);

					setBitFlag(50);
					getNiwasakiScroller().position = this.scrollOffset;
					saveGame(false);
					this.autoScroll = true;
					hideGuide();
					playBuySound();
					setSystemMessage("房子已经扩建啦！");
					state++;
					break;

				}
				hideGuide();
				setSystemMessage("【金汤匙】不足...");
				state = 100;
				break;
			}
			state = 100;
			break;
		}

		case 202:
			back = false;
			if (!busy) {
				fadeToScene(300, 4);
			}
			break;

		case 300:
			hideGuide();
			showConfirm("【" + this.roomNames[selectedItem] + "】%r要购买吗？", -20);
			state++;
			break;

		case 301:{
			back = false;
			if (this.actionBusy) {
				break;
			}
			if (isConfirmYes()) {

				if (canAffordPrice(this.selectedItem)) {
					buyRoom(this.selectedItem);

					hideGuide();
					playBuySound();
					setSystemMessage("【" + this.roomNames[selectedItem] + "】%r买了！");
					state++;
				} else {
					hideGuide();
					setSystemMessage("【金汤匙】不足...");
					state = 100;
				}
			} else {
				state = 100;
			}
			break;}

		case 302:
			back = false;
			if (!busy) {
				// After buying, go straight to the use prompt.
				state = 400;
			}
			break;

		case 400:
			hideGuide();
			showConfirm("【" + this.roomNames[this.selectedItem] + "】%r需要吗？", -20);
			state++;
			back = false;
			break;

		case 401:{
			back = false;
			if (this.actionBusy) {
				break;
			}
			// Set before checking, so declining also returns to the list.
			state = 100;
			if (isConfirmYes()) {
				playCue4();
				switchPage(this.selectedItem);
				fadeToScene(300, 4);
				clearAllButtons();
				resetButtonLayer();
			}
			break;}

		case 1000:
			back = updateMenu();
			if (!isMenuOpen()) {
				// Once the opened menu is no longer ready, rebuild this screen's buttons.
				state = 100;
			}
			break;

		default:
			back = false;
			break;
		}
		return back;
	}
	private boolean isRoomOwned(int index) {
		return isBitFlagSet(index + 50);
	}
	private boolean updateGiftFlow() {
		boolean back = true;
		boolean handled = false;
		switch (state) {
		case 0:
			playBgm(1);
			clearAllButtons();
			resetButtonLayer();
			this.giftListPage = 0;
			this.bgIndex2 = 0;
			state = 100;
			break;

		case 100: {
			releasePanel(0);
			ScrollPanel area = getPanel(0, 0);
			if (area != null) {
				// Restores the list's previous selection saved by copyListState.
				area.selectedIndex = this.giftListPage;
				area.setScrollOffset(this.bgIndex2);
			}

			resetState();
			buttons.clear();
			setMenuButton(0);
			setHouseButton(5);
			setButtonImage(1, 169, 190);
			setButtonCenterX(1);
			setButtonBaseBottom(1);
			shiftButtonY(1, -55);

			// Accept-all is disabled while no gifts are pending.
			if (this.giftCount <= 0) {
				buttons.active[1] = false;
			}
			state++;
			break;
		}

		case 101:{
			ScrollPanel area = getPanel(0, 0);
			// A hit on a list row ends the step here, so no event code is handled in the same
			// frame.
			picked: {
				if (area != null) {
					area.update(this.imageManager);
					int placed = area.findTouchedIndex(this.imageManager);
					if (placed >= 0) {
						if (isWaitOver(0)) {
							setCountDownFrameTimer(1);
							playSe(2);
							acceptGift(area.getItemId(placed));
							saveGame(false);
							copyListState(area);
							// Going back to 100 rebuilds the list without the accepted gift.
							state -= 1;
							handled = true;
						}
						break picked;
					}
				}
				switch (this.eventCode) {
				case 0:
					copyListState(area);
					openMenu(40);
					state = 1000;
					break;
				case 10:
				case 90:
					clearPending();
					fadeToScene(300, 4);
					setTrigger5();
					resetButtonLayer();
					break;
				case 190: {
					// Accept every pending gift at once
					playSe(2);
					for(int i = 0; i < this.giftCount ; i++){
						addSilver(this.gifts[i][2]);
						addGold(this.gifts[i][3]);
					}
					// Reset only after every entry has been credited.
					this.giftCount = 0;
					saveGame(false);
					state -= 1;
				}
					break;
				default:
					break;
				}
			}
			// Only a gift taken from the list reports true.
			back = handled;
			break;
		}

		case 1000:
			back = updateMenu();
			if (!isMenuOpen()) {
				state = 100;
			}
			break;

		default:
			back = false;
			break;
		}
		return back;
	}
	private boolean canAffordPrice(int index) {
		int price = this.roomPrices[index];
		// The price is halved while counter 15 is positive: 300 becomes 150.
		return hasEnoughGold(counters[15] > 0 ? price / 2 : price);
	}
	private void releaseAllPanels() {
		for (int i = 0; i < this.panels.length; i++) {
			releasePanel(i);
		}
	}
	/**
	 * Pays the entry's silver and gold into counters 5 and 6 before dropping it; selected must be
	 * below giftCount.
	 */
	private void acceptGift(int selected) {
		addSilver(this.gifts[selected][2]);
		addGold(this.gifts[selected][3]);
		int ic = selected;
		// Rows selected+1..99 each move down one place; row 99 keeps its old contents, and
		// giftCount marks where the live entries end.
		while (ic < 99) {
			for (int l = 0; l < 4; l++) {
				this.gifts[ic][l] = this.gifts[ic + 1][l];
			}
			ic++;
		}
		this.giftCount--;
	}
	private void drawSlots() {
		for (int i2 = 0; i2 < 4; i2++) {
			int item_h = widthOfImage(91);
			int item_w = heightOfImage(91);
			defineTouchArea(i2 + 20, this.buttonPos[i2][0], this.buttonPos[i2][1], item_h,
					item_w, 170, i2);
		}
	}
	private boolean hasPanel(int len) {
		return panels != null && panels[len] != null;
	}
	private void clearSlots() {
		for (int i = 0; i < 4; i++) {
			buttons.releaseSprite(i + 20);
		}
	}
	private void releasePanel(int index) {
		if (hasPanel(index)) {
			this.panels[index].release();
			// Cleared after release so a second call does nothing.
			this.panels[index] = null;
		}
	}
	private ScrollPanel loadGoodsPanel(int mode) {
		int sz = 0;
		// This count pass must use the same filter as the fill pass below, or the panel's size and
		// its items disagree; item 95 is always left out.
		for (int i = 0; i < this.shopItemCount; i++) {
			int item = this.goodsIdList[i];
			if ((this.unlocked[item] || itemCounts[item] != 0) && item != 95) {
				if (isInCategory(item, mode)) {
					sz++;
				}
			}
		}
		ScrollPanel panel = new ScrollPanel(this, sz, 1);
		panel.setGrid(7, 1);
		panel.setSpacing(12, 8);
		panel.setCellSize(510, 96);
		panel.setPosition(canvas.centerX(panel.contentWidth() + 60), 216);
		panel.itemsPerRow = 0;
		panel.orientation = 0;
		for (int i2 = 0; i2 < this.shopItemCount; i2++) {
			int i = this.goodsIdList[i2];
			if (this.unlocked[i] || itemCounts[i] != 0) {
				if (i != 95) {
					if (isInCategory(i, mode)) {
						panel.setItemValue(panel.createItem(""), 0, i);
					}
				}
			}
		}
		panel.touchEnabled = true;
		panel.showScrollBar = true;
		panel.layout();
		panel.scrollTo(0);
		panel.overscroll = 60;
		panel.friction = 0.93f;
		return panel;
	}
    int stateTimer;
    int nextState;
    boolean redrawRequested;
    int selectedPage;
    float scale;
    int dragDelta;
    int waitFrames;
    int fadeFrames;
    public int previousState;
    private int goodsNotebookPageCount;
    private int locatingItemId;
    private int chosenGoodsId;
    private int[] filteredIds;
    private int pageScrollX;
    private float fadeAlpha2;
    private int goodsNotebookPage;
    private int selectedCell;
    private boolean guideShown;
    public int[][] cellLayout;
    public boolean visible;
    public boolean[] visibleFlags;
    public byte[] flagBytes2;
    public short[][] animFrames;
    public int[] slotCounts;
    private boolean updateGoodsNotebook() {
        boolean keepRunning = true;
        switch (this.state) {
            case 0: {
                playBgm(1);
                resetButtonLayer();
                // State 102 sets keepGoodsList when it launches effect 900. Returning here with it set
                // keeps the current tab, fade and waiting flags instead of resetting them.
                if (this.keepGoodsList) {
                    this.keepGoodsList = false;
                } else {
                    releaseAllPanels();
                    this.activeTab = 0;
                    this.defaultTab = 1;
                    updateUnlockFlags();
                    this.fadeAlpha2 = 1.0F;
                }
                this.state = 100;
            }break;
            case 100:
                resetState();
                this.buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                if (this.activeTab == 0) {
                    setLeftArrowButton(2);
                    setRightArrowButton(3);
                    drawSlots();
                    hideButtons15To18();
                } else {
                    this.buttons.releaseSprite(2);
                    this.buttons.releaseSprite(3);
                    clearSlots();
                    // The category buttons end 10 pixels short of the panel's right edge, after
                    // leaving room for the width of image 250.
                    setCategoryButtons(getPanel(this.activeTab, 0).right - widthOfImage(250) - 10);
                }
                setButtonImage(4, 84, 630);
                alignTabButtonX();
                alignTabButtonY();
                if (isBitFlagSet(3)) {
                    setAdvice(24);
                }
                if (isBitFlagSet(4)) {
                    setAdvice(26);
                }
                this.state++;
                break;
            case 101:
                if (isBitFlagSet(4)) {
                    disableButton(0);
                    disableButton(4);
                    disableButton(5);
                    // Which guide hint appears depends on the page currently shown.
                    if (this.goodsNotebookPage == 0) {
                        pointAt(getCenterX(20), getCenterY(20) + 50);
                    } else if (this.goodsNotebookPage <= 1) {
                        showGuide(40);
                    } else {
                        showGuide(30);
                    }
                } else if (isBitFlagSet(3)) {
                    disableButton(0);
                    disableButton(4);
                    disableButton(5);
                    if (this.goodsNotebookPage == 2) {
                        pointAt(getCenterX(20), getCenterY(20) + 50);
                    } else if (this.goodsNotebookPage == 0) {
                        showGuide(40);
                    } else {
                        showGuide(30);
                    }
                }
                // Input is handled here only while the screen is neither finished nor cancelled.
                // Otherwise the tail below runs and starts the exit effect.
                if (!isFinished() && !isHouseButtonPressed()) {
                    if (isMenuPressed()) {
                        openMenu(50);
                        this.state = 1000;
                    } else if (isTabButtonPressed()) {
                        clearPending();
                        // Toggles between the grid (tab 0) and the last chosen list tab, then
                        // steps back to 100 so the buttons are rebuilt for that tab.
                        if (this.activeTab == 0) {
                            this.activeTab = this.defaultTab;
                            this.state--;
                        } else {
                            this.activeTab = 0;
                            this.state--;
                        }
                        resetSpoonFlags();
                        break;
                    } else {
                        if (this.activeTab == 0) {
                            updateArrowButtons();
                            ScrollPanel currentPanel = getPanel(this.activeTab, 0);
                            if (isLeftArrowPressed()) {
                                currentPanel.flingVelocity = -350.0F;
                                currentPanel.flinging = true;
                            }
                            if (isRightArrowPressed()) {
                                currentPanel.flingVelocity = 350.0F;
                                currentPanel.flinging = true;
                            }
                            if (isButtonHeld(2) || isButtonHeld(3)) {
                                currentPanel.touchBlocked = true;
                            }

                            // Holds the page before the panel update, so the comparison below
                            // detects a page turn.
                            int previousTab = this.goodsNotebookPage;
                            currentPanel.update(this.imageManager, true);
                            // Converts the panel scroll into grid pixels. With scrollX 100 on a
                            // 1280 by 720 canvas this gives 177; the multiply comes first so the
                            // integer division keeps precision.
                            this.pageScrollX = currentPanel.orientation * this.canvas.width / this.canvas.height;
                            this.goodsNotebookPage = currentPanel.page;
                            // A page change drops the pending selection and the scroll, so the
                            // cursor and info text never point into another page.
                            if (this.goodsNotebookPage != previousTab) {
                                this.selectedCell = -1;
                                playCursorSound();
                                currentPanel.resetScroll();
                                this.pageScrollX = 0;
                            }
                            if (!isPanelMoving(currentPanel) && eventCode == 170) {
                                // Each page holds four cells, so touching cell 3 on page 2 gives
                                // index 11. Taps past the end of a partly filled last page are
                                // ignored.
                                int selectedIndex = (this.goodsNotebookPage * 4) + this.buttons.getTouchedId(0);
                                if (this.filteredIds.length > selectedIndex) {
                                    // the first tap on a cell selects it, the second one confirms
                                    if (selectedCell != this.buttons.getTouchedId(0)) {
                                        playCursorSound();
                                        selectedCell = this.buttons.getTouchedId(0);
                                    } else {
                                        this.chosenGoodsId = this.filteredIds[selectedIndex];
                                        this.state++;
                                    }
                                }
                            }
                        } else {
                            ScrollPanel currentPanel = getPanel(this.activeTab, 0);
                            currentPanel.update(this.imageManager);
                            int tag = -1;
                            if ((tag = currentPanel.findTouchedIndex(this.imageManager)) >= 0) {
                                this.chosenGoodsId = currentPanel.getItemId(tag);
                                this.state++;
                            }
                            if (eventCode == 660) {
                                clearPending();
                                int m = this.buttons.getTouchedId(0);

                                ("tab:" + m).toString();
                                // Button ids 250 to 253 pick list tabs, but not in order: 250 is
                                // tab 1, 253 tab 2, 252 tab 3 and 251 tab 4. defaultTab is set as
                                // well, so toggling back from the grid returns here.
                                if (m == 250) {
                                	this.defaultTab = 1;
                                    this.activeTab = 1;
                                }
                                if (m == 253) {
                                	this.defaultTab = 2;
                                    this.activeTab = 2;
                                }
                                if (m == 252) {
                                	this.defaultTab = 3;
                                    this.activeTab = 3;
                                }
                                if (m == 251) {
                                	this.defaultTab = 4;
                                    this.activeTab = 4;
                                }
                            }
                        }
                    }
                    keepRunning = false;
                    break;
                }

                clearPending();
                fadeToScene(300, 4);
                setTrigger5();
                resetButtonLayer();
                keepRunning = false;
                break;
            case 102:
                int selected = this.chosenGoodsId;
                // During these guide steps only one item is accepted: item 0 while slot 4 is
                // unlocked, item 8 while slot 3 is. Any other pick shows the advice again and goes
                // back to 101.
                if (isBitFlagSet(4)) {
                    if (selected != 0) {
                        setAdvice(26);
                        this.state--;
                        keepRunning = false;
                        break;
                    }
                } else if (isBitFlagSet(3) && selected != 8) {
                    setAdvice(24);
                    this.state--;
                    keepRunning = false;
                    break;
                }
                // An item with a waiting marker goes to the confirmation prompt. Otherwise an
                // unlocked item with a zero count is ignored, and any other item opens effect 900.
                if (this.goodsInUse[selected]) {
                    hideGuide();
                    this.state++;
                } else {
                    if (this.unlocked[selected] && this.itemCounts[selected] == 0) {
                        this.state--;
                        keepRunning = false;
                        break;
                    }
                    clearPending();
                    this.locatingItemId = selected;
                    fadeToScene(900, 4);
                    // Makes the next pass through state 0 skip the reset, so the player comes back
                    // to the same tab.
                    this.keepGoodsList = true;
                }
                keepRunning = false;
                break;
            case 103:
                showConfirm("设置为%r【" + this.pathNames[this.chosenGoodsId] + "】%r可以吗？", -20);
                this.state++;
                break;
            case 104:
                // Waits for any running action to finish before reading the answer. Either answer
                // returns to the list through state 100, which lays its buttons out again.
                if (!this.actionBusy) {
                    if (isConfirmYes()) {
                        playCue4();
                        int selected2 = this.chosenGoodsId;
                        selectItem(selected2);
                        // The marker is cleared only after the item has been selected.
                        this.goodsInUse[selected2] = false;
                    } else {
                        playCancelSound();
                    }
                    this.state = 100;
                }
                keepRunning = false;
                break;
            case 1000:
                keepRunning = updateMenu();
                // Once the screen driven by updateMenu is no longer ready, state 100
                // rebuilds this screen's buttons.
                if (!isMenuOpen()) {
                    this.state = 100;
                }
                break;
            default:
                keepRunning = false;
                break;
        }
        return keepRunning;
    }
    private Bitmap2 getBadgeImage(int itemIndex){
    	// A zero item flag uses image 212; any other value uses 211.
    	if(this.itemFlags[itemIndex] == 0)
    		return loadSystemImage(212);
    	else
    		return loadSystemImage(211);
    }
    private void drawItemList() {
        tileBackgroundOffset(274);
        int bgY = -this.canvas.offsetY;
        int headerY = 3 + bgY;	
        drawHeaderAt(loadSystemImage(279), headerY);

        ScrollPanel currentPanel = getPanel(this.activeTab, 0);

        if (this.activeTab != 0) {
            if (currentPanel != null) {
                currentPanel.drawScrollBar();
                currentPanel.clip();

                for (int i = 0; i < currentPanel.itemCount; i++) {
                    if (currentPanel.isVisible(i)) {
                        Rect row = currentPanel.getItemRect(i, false);
                        if (row != null) {
                            int rowX = row.left;
                            int rowY = row.top;
                            int rowW = row.width();
                            int rowH = row.height();
                            int midY = rowY + (rowH >> 1);
                            int index = currentPanel.getItemId(i);
                            
                            boolean scaled = false;
                            // Rows that are unlocked, have none left and carry no waiting marker
                            // are drawn at half brightness. The scale is reset at the end of the
                            // row so it does not carry over to the next one.
                            if (this.unlocked[index] 
                                    && !hasItem(index) 
                                    && !this.goodsInUse[index]) {
                                scaled = true;
                                this.canvas.setTint(0.5F, 0.5F, 0.5F);
                            }
                            
                            drawPanel(rowX, rowY, rowW, rowH);
                            this.canvas.setFontSize(30);
                            if (currentPanel.enabled[i]) {
                                this.canvas.setColor(0, 0, 0);
                            } else {
                                this.canvas.setColor(128, 128, 128);
                            }

                            this.canvas.drawString(this.pathNames[index], (float) (rowX + 140), (float) midY, 2);
                            Bitmap2 itemIcon = loadGoodsIcon(this.goodsIconNames[index]);
                            if (itemIcon != null) {
                                int iconX = rowX + 80;
                                // With no active-pet badge at the row's left, the icon moves 15
                                // pixels further left.
                                if (!hasBadge(index)){
                                    iconX -= 15;
                                }
                                // Icons draw at half size, or at two thirds when isFood
                                // holds. A 120 pixel icon becomes 60 or 80.
                                int width2 = itemIcon.width / 2;
                                int height2 = itemIcon.height / 2;
                                if (isFood(index)) {
                                	width2 = (itemIcon.width*2)/3;
                                	height2 = (itemIcon.height*2)/3;
                                }

                                this.canvas.drawImage(itemIcon, iconX, midY, width2, height2, 3);
                            }

                            if (hasBadge(index))
                                this.canvas.drawImage(getBadgeImage(index), rowX, rowY, 0);

                            int starX = rowX + rowW - 20;
                            if (this.unlocked[index]) {
                                drawNumber((int) this.itemCounts[index], (float) starX, (float) midY, 3, 6);
                            }

                            if (this.goodsInUse[index]) {
                                Bitmap2 msgIcon = loadSystemImage(59);
                                int msgW = msgIcon.width / 2;
                                int msgH = msgIcon.height / 2;
                                this.canvas.drawImage(msgIcon, rowX + rowW - 45, midY, msgW, msgH, 3);
                            }

                            if (scaled) {
                                this.canvas.resetTint();
                            }
                        }
                    }
                }
                this.canvas.resetClip();
            }
        } else if (currentPanel != null) {
            // draws the previous, current and next page of the grid so scrolling shows its neighbours
            for (int i = -4; i < 8; i++) {
                // Covers twelve cells at four per page: i from -4 to -1 is the previous page, 0 to
                // 3 the current one and 4 to 7 the next. goodsNotebookPageCount * 4 is the cell count over all
                // pages.
                int picIndex = BitmapRecycler.wrap((this.goodsNotebookPage << 2) + i, this.goodsNotebookPageCount * 4);
                if (picIndex >= 0 && this.filteredIds.length > picIndex) {
                    int bitmapX2 = this.filteredIds[picIndex];
                    // For i = -3 this gives column 1 on page offset -1, and for i = 5 column 1 on
                    // offset +1. Each neighbouring page is therefore drawn one canvas width to the
                    // side.
                    int displayIndex = (i + 4) % 4;
                    int displayY = (i + 4) / 4 - 1;
                    int bitmapHeight = widthOfImage(62);
                    int bitmapWidth = heightOfImage(62);
                    int displayX = this.buttonPos[displayIndex][0] + displayY * this.canvas.width - this.pageScrollX;
                    // Skips cells outside the view. The value from widthOfImage(62) is added to
                    // X here, so it acts as the cell's horizontal extent.
                    if (this.canvas.getRight() >= displayX && displayX + bitmapHeight >= -this.canvas.offsetX) {
                        boolean scaleFlag2 = false;
                        if (this.unlocked[bitmapX2] 
                                && !hasItem(bitmapX2) 
                                && !this.goodsInUse[bitmapX2]) {
                            scaleFlag2 = true;
                            this.canvas.setTint(0.5F, 0.5F, 0.5F);
                        }

                        int displayY2 = this.buttonPos[displayIndex][1];
                        int midX = displayX + (bitmapHeight >> 1);
                        int midY = displayY2 + (bitmapWidth >> 1);
                        this.canvas.drawImage(loadSystemImage(62), displayX, displayY2, 0);
                        int iconY = midY + 30;
                        this.canvas.drawImage(loadGoodsIcon(this.goodsIconNames[bitmapX2]), midX, iconY, 3);

                        if (this.goodsInUse[bitmapX2]) {
                            this.canvas.drawImage(loadSystemImage(59), midX, iconY, 3);
                        }

                        if (hasBadge(bitmapX2))
                            this.canvas.drawImage(getBadgeImage(bitmapX2), displayX + 21, displayY2 + 80, 0);

                        setFontSize22();
                        this.canvas.resetColor();
                        this.canvas.drawString(this.pathNames[bitmapX2], (float) midX, (float) (displayY2 + 52), 3);

                        if (this.unlocked[bitmapX2]) {
                            drawStockCount(this.itemCounts[bitmapX2], displayX + 190, displayY2 + 270);
                        }
   
                        if (scaleFlag2) {
                            this.canvas.resetTint();
                        }
                    }
                }
            }

            int infoHeight = widthOfImage(296);
            heightOfImage(296);
            int infoX = centerX(infoHeight);
            this.canvas.drawImage(loadSystemImage(296), infoX, 726.0F, 0);
            
            // selectedCell is only set after the bounds check in updateGoodsNotebook and goes back to -1 on
            // every page change, which keeps realIndex inside filteredIds.
            if (this.selectedCell >= 0) {
                int realIndex = (this.goodsNotebookPage * 4) + this.selectedCell;
                int itemId = this.filteredIds[realIndex];
                setFontSize28();
                this.canvas.resetColor();
                int textX = infoX + 70;
                int textY = 726 + this.canvas.getFontHeight() + 45;
                this.imageManager.drawWrappedText(this.canvas, this.itemTexts[itemId][1], textX, textY, 60);
                // The cursor sits at a fixed cell position, so it is only drawn once the page has
                // stopped scrolling.
                if (this.pageScrollX == 0)
                    drawSlotCursor(this.selectedCell);
            }
            drawPageNumber(this.goodsNotebookPage + 1, this.goodsNotebookPageCount);
            this.buttons.drawLayer(0);
        }
    }
    private void markEffectSlots() {
        int bg = getCurrentBg();
        int[] shelves = getSlotsByY(bg);
        
        // shelves must hold at least as many entries as goodsSlotPositions[bg]. Button ids start at 1
        // because id 0 is the menu button. The -scrollOffset shift keeps the buttons in line with
        // the scrolled room.
        for (int i = 0; i < this.goodsSlotPositions[bg].length; i++) {
            int slot = shelves[i];
            if (isPlaceAvailable(bg, slot)) {
                this.buttons.setOffsetX(i + 1, -this.scrollOffset);
            }
        }
    }
	private void tileBackgroundOffset(int bitmapId) {
		Bitmap2 bmp = loadSystemImage(bitmapId);
		if (bmp != null) {
		    int bw = bmp.width;
		    int bh = bmp.height;
		    // the tiles drift with the frame counter
		    int startX = -this.canvas.offsetX + (this.frameCount % bw) - bw;
		    // With bw 64 at frame 100, startX lies 28 pixels left of the visible edge. startY
		    // moves up by frameCount % bh, so the first row always begins at or above the top.
		    int startY = -this.canvas.offsetY - (this.frameCount % bh);
		    // Two extra tile widths cover the column hanging off the left edge and the partial
		    // column at the right.
		    int endX = this.canvas.width + bw * 2;
		    int endY = this.canvas.height;
		    for (int y = startY; y < endY; y += bh) {
		        for (int x = startX; x < endX; x += bw) {
		            this.canvas.drawImage(bmp, x, y, 32);
		        }
		    }
		}
	
	}
	private void updateUnlockFlags() {
		// Everything is cleared first, so ids that fail isValidSlot stay false.
		clearUnlockFlags();
		for (int i = 0; i < 250; i++) {
		    if (isValidSlot(i)){
		    	boolean unlock = false;
		        // An id counts as waiting when it sits in any of the 30 slots except positions 0
		        // and 7.
		        for (int j = 0; j < this.slotGoods.length; j++) {
		        	if (this.slotGoods[j] == i) {
		        		if (j != 0 && j != 7){
		        			unlock = true;
		        			break;
		        		}
		        	}
		        }
		        if (250 <= i && counters[14] == i - 250){
		        	unlock = true;
		        }

		        this.goodsInUse[i] = unlock;
		    }
		}
	}
	private void tileBackgroundFill(int bitmapId) {
	    Bitmap2 bmp = loadSystemImage(bitmapId);
	    if (bmp != null) {
	        int bw = bmp.width;
	        int bh = bmp.height;
	        int startX = -this.canvas.offsetX;
	        int startY = -this.canvas.offsetY;
	        int endX = this.canvas.width;
	        int endY = this.canvas.height;
	        for (int y = startY; y < endY; y += bh) {
	            for (int x = startX; x < endX; x += bw) {
	                this.canvas.drawImage(bmp, x, y, 32);
	            }
	        }
	    }
	}
	private void clearUnlockFlags() {
		// goodsInUse needs at least 250 entries, one per item id.
		for (int i = 0; i < 250; i++) {
		    this.goodsInUse[i] = false;
		}
	}
    private void drawDetailPanel(int bitmapId) {
        int bitmapHeight = widthOfImage(62);
        int bitmapWidth = heightOfImage(62);
        int centerX = this.canvas.centerX(bitmapHeight);
        this.canvas.drawImage(loadSystemImage(62), centerX, 200.0F, 0);
        blockBackOnTap(centerX, 200, bitmapHeight, bitmapWidth);

        int imgCenterX = centerX + (bitmapHeight >> 1);
        int imgCenterY = 200 + (bitmapWidth >> 1);

        this.canvas.drawImage(getTreasureImage(bitmapId), imgCenterX, imgCenterY + 30, 3);

        this.canvas.resetColor();
        
        playCue24();
        this.canvas.drawString(this.treasureTitles[bitmapId], imgCenterX, 255.0F, 3);

        int panelHeight = widthOfImage(297);
        int panelWidth = heightOfImage(297);
        int panelX = centerX(panelHeight);
        this.canvas.drawImage(loadSystemImage(297), panelX, 500.0F, 0);
        blockBackOnTap(panelX, 500, panelHeight, panelWidth);

        setFontSize28();
        this.canvas.resetColor();
        int textX = panelX + 70;
        int textY = 500 + this.canvas.getFontHeight() + 45;
        this.imageManager.drawWrappedText(this.canvas, this.treasureDescriptions[bitmapId], textX, textY, 60);
    }
    private void drawShade(int intensity) {
        // keeps the current colour, fills the screen with black at the given alpha, then restores it
        BitmapRecycler.push(this.canvas.colorStack[0], this.canvas.colors[0]);
        BitmapRecycler.push(this.canvas.colorStack[1], this.canvas.colors[1]);
        BitmapRecycler.push(this.canvas.colorStack[2], this.canvas.colors[2]);
        BitmapRecycler.push(this.canvas.colorStack[3], this.canvas.colors[3]);
        this.canvas.setColor(0, 0, 0, intensity);
        this.canvas.fillScreen();
        this.canvas.setColor(BitmapRecycler.pop(this.canvas.colorStack[0]), BitmapRecycler.pop(this.canvas.colorStack[1]), BitmapRecycler.pop(this.canvas.colorStack[2]), BitmapRecycler.pop(this.canvas.colorStack[3]));
    }
    private boolean updateLocateItem() {
    	boolean needsCue = false;
        switch (this.state) {
            case 0: {
                playBgm(1);
                this.state = 100;
                return true;
            }
            case 100: {
                this.guideShown = false;
                resetState();
                this.buttons.clear();
                setCloseButton(0);

                ("locatingItemId:" + locatingItemId).toString();
				int bg = counters[14];
				int[] s = getSlotsByY(bg);
				// A slot that fails the checks gets no button. Button ids are i + 1 because id 0
				// is the close button.
				for (int i=0; i<s.length; i++){
					int slot = s[i];
					boolean put = false;
					if (isPlaceAvailable(bg, slot) && canUseItem(bg, slot, locatingItemId) ){
						int itype = itemFlags[locatingItemId];
						
						// the slot's placement rule decides which kind of item fits
						switch (placementRule[bg][slot]) {
						// Rules 0 and 1 take items with item flag 0 for which isFood is
						// false, and rule 2 the same with flag 1. Rule 3 takes only items for
						// which isFood holds. Any other rule value places nothing.
						case 0:
							if (!isFood(locatingItemId) && itype == 0)
								put = true;
							break;
						case 1:
							if (!isFood(locatingItemId) && itype == 0)
								put = true;
							break;
						case 2:
							if (!isFood(locatingItemId) && itype == 1) 
								put = true;
							break;
						case 3:
							if (isFood(locatingItemId))
								put = true;
						}
					}
					if (!put){
						("can't put:"+locatingItemId+" to "+slot).toString();
						continue;
					}
					("can put:"+locatingItemId+" to "+slot).toString();
			        addSlotTouchArea(i+1, getGoodsX(bg, slot), getPointScreenY(bg, slot), 180, slot);
				}

                if (isBitFlagSet(3)) {
                    disableButton(0);
                    setAdvice(25);
                	showGuide(10);
                }
                if (isBitFlagSet(4)) {
                	disableButton(0);
                }
                if (!this.guideShown && !isBitFlagSet(10)){
               		showGuide(20);
                }
                
                updateGardenScroll();
                this.state++;
                return true;
            }
            case 101: {
	            markEffectSlots();
	            
	            // Codes 10 and 90 leave without placing anything. Code 180 places the item at the
	            // touched button and refreshes the waiting markers before moving on.
	            switch (eventCode){
	            case 10:
	            case 90:
                    playCancelSound();
                    fadeToScene(800, 4);
	            	break;
	            case 180:
                    playCue4();
                    int slot = buttons.getTouchedId(0);
                    setSlotItem(slot, this.locatingItemId);
                    updateUnlockFlags();
                    ++this.state;
                    break;
	            }
	            updateGardenScroll();
                break;
            }
            case 102: {
                // A 20 frame countdown runs before state 103 checks the selection.
                setCountDownFrameTimer(20);
                this.state++;
                return true;
            }
            case 103: {
            	// The slot 3 guide step and normal play both save with false and leave through
            	// effect 800. The slot 4 step saves with true and advances the state instead.
            	if (isWaitOver(0)){
            	    boolean guideContinues = true;
	                if (isBitFlagSet(3)) {
	                    setBitFlag(4);
	                    clearBitFlag(3);
	                    guideContinues = false;
	                } else if (isBitFlagSet(4)) {
	                    clearBitFlag(4);
	                    setBitFlag(5);
	                    setAdvice(27);
	                    saveGame(true);
	                    this.guideShown = false;
	                    ++state;
	                } else {
	                    guideContinues = false;
	                }
					if (!guideContinues){
		                saveGame(false);
						fadeToScene(800, 4);
					}
            	}
                break;
            }
            case 104:
                // The food step's advice stays up while the garden fades in, where the tutorial's
                // pet comes and walks. The goods notebook is not returned to, so the flag that
                // keeps its list for that return is dropped.
                visitorQueue.add(0);
                updatePetQueue2();
                this.keepGoodsList = false;
                fadeToScene(300, 4);
                ++this.state;
                break;
            default:
                break;
        }
        // Cases 0, 100 and 102 return true directly; every other path returns false.
        return needsCue;
    }
	private int getAlbumCapacity(int model) {
		// Extra-slot models start from 64 and others from 18, so 5 exercises give 69 or 23.
		return albumExtraCapacity[model] + (isFreeAlbum(model) ? 64 : 18);
	}
    public DataLoader eventLoader;
    int bgIndex;
    int frameCount3;
    public int bowlOffsetX;
    public int savedOffsetX;
    boolean frameDragging;
    int columnPageCount;
    int focusedPicture;
    private int anytimeMode;
    private int albumId;
    private int cameraMode;
    private int photoFrameSlot;
    private Bitmap2 temporaryImage;
    private int chosenPicture;
    private float dragStartX;
    private float dragStartY;
    private boolean frameTapBlocked;
    private boolean modeChanged;
    private int captureIndex;
    public int[] bgIds = new int[30];
    public int[][] textOffsetCache;
    public short[] itemStocks;
    public int[] tileXs;
    public int[] tileYs;
    public int[] tileScales;
    public int[] tileAlphas;
    public int[][] cellIndices2;
    public int listStartX;
    public int anytimeBowl;
    /**
     * Runs one step of the photo-mode state machine per call and returns its step's result. States
     * come in groups: 100-101 camera, 200-203 screen save, 300-310 wide save, 400-403 framed shot
     * into an album, 500-502 album pick, 600-610 replacing a picture. Any step that sets capturing
     * skips updatePetStates for that call.
     */
    private boolean runStateMachine() {
        boolean result = false;
        // Cleared on every call, so updatePetStates is skipped only on calls where the current step
        // sets it again.
        this.capturing = false;
        switch (this.state) {
            case 0:
                playBgm(1);
                resetButtonLayer();
                this.cameraMode = 0;
                this.state = 100;
                result = true;
                break;
            case 100:
                resetSpoonFlags();
                if (this.blinking) {
                    this.anytimeMode = getAnytimeCameraType();
                }
                refreshView();
                this.photoShiftX = 0;
                updateSpoonOffset();
                this.buttons.clear();
                setModeCamera(this.cameraMode);
                this.modeChanged = true;
                this.frameTapBlocked = false;
                this.state++;
                result = true;
                break;
            case 101: {
                if (this.modeChanged) {
                    this.modeChanged = false;
                    setCloseButton(1);
                    drawFrameButtons();
                    setCameraFrameButtons(this.cameraMode);
                }
                // In mode 2, finishing returns to the camera in mode 0 instead of leaving.
                boolean cameraFinished = isFinished();
                if (cameraFinished) {
                    if (this.blinking) {
                        playCancelSound();
                        refreshView();
                        hideButton(15);
                        requestScene(300, 300);
                    } else if (this.cameraMode == 2) {
                        this.state = 100;
                        this.cameraMode = 0;
                    } else {
                        playCancelSound();
                        fadeToScene(300, 4);
                    }
                    result = false;
                    break;
                }
                boolean cancelled = isHouseButtonPressed();
                if (cancelled) {
                    playCancelSound();
                    fadeToScene(300, 4);
                    result = false;
                    break;
                }
                if (this.cameraMode == 0) {
                    this.frameDragging = false;
                    hideSpoonTriggers();
                    int petKind;
                    if (this.freePetStates != null) {
                        for (petKind = 0; petKind < this.freePetStates.length; petKind++) {
                            boolean showEffect = isPetSlotTaken(petKind);
                            if (showEffect) {
                                // Pet bubble buttons use slots 40 and up, one per bubble index. A
                                // frame is added only when that slot is not pressed, so a press in
                                // progress is not replaced.
                                int drawSlot = petKind + 40;
                                boolean slotPressed = isButtonVisible(drawSlot);
                                if (!slotPressed) {
                                    defineTouchArea(drawSlot, 0, 0, 80, 80, 240, -1);
                                    this.buttons.setTag(drawSlot, petKind);
                                }
                                // Moved every frame so the button follows its bubble. The -40 and
                                // -80 offsets place it over the bubble.
                                placeButton(drawSlot, toScreenX(this.freePetMovers[petKind].getX() - 40), toScreenY(this.freePetMovers[petKind].getY() - 80));
                            }
                        }
                    }
                } else if (this.cameraMode == 2) {
                    // Releasing the touch ends the drag. frameTapBlocked is kept only while panelY is 240.
                    if (this.imageManager.isReleased()) {
                        this.frameDragging = false;
                        if (this.eventCode != 240) {
                            this.frameTapBlocked = false;
                        }
                    }
                    float albumX = getSingleShotX(this.photoFrameSlot);
                    float albumY = getSingleShotY(this.photoFrameSlot);
                    float albumW = getSingleShotFrameW(this.photoFrameSlot);
                    float albumH = getSingleShotFrameH(this.photoFrameSlot);
                    boolean albumHit = this.imageManager.hitAnyPointer((int) albumX, (int) albumY, (int) albumW, (int) albumH);
                    if (albumHit) {
                        if (!this.frameDragging) {
                            this.dragStartX = this.imageManager.startX[this.imageManager.activeIndex];
                            this.dragStartY = this.imageManager.startY[this.imageManager.activeIndex];
                        }
                        this.frameDragging = true;
                        long diffTime = System.currentTimeMillis() - this.imageManager.downTime[this.imageManager.activeIndex];
                        // The frame only follows the finger after it has been held for more than
                        // 100 ms, so a quick tap does not nudge it.
                        if (100 < diffTime) {
                            // drag the frame by half of the finger movement
                            float moveX = (this.imageManager.currentX[this.imageManager.activeIndex]
                                    - this.imageManager.startX[this.imageManager.activeIndex]) / 2;
                            float moveY = (this.imageManager.currentY[this.imageManager.activeIndex]
                                    - this.imageManager.startY[this.imageManager.activeIndex]) / 2;
                            int slot = this.photoFrameSlot;
                            setSingleShotX(slot, moveX + getSingleShotX(slot));
                            float tileY = getSingleShotY(slot);
                            float newY = moveY + tileY;
                            setSingleShotY(slot, newY);
                            clampSingleShotToScreen(slot);
                            addFrame(15, (int) (getSingleShotX(this.photoFrameSlot)), (int) (getSingleShotY(this.photoFrameSlot)), (int) (getSingleShotFrameW(this.photoFrameSlot)), (int) (getSingleShotFrameH(this.photoFrameSlot)), 240);
                            // A tap means the finger drifted under 16 px from where it first
                            // touched and has been down under 500 ms. dragStartX/Y hold the first
                            // contact, while touchStart is rebased every frame below.
                            boolean isTouch = Math.abs(this.dragStartX - this.imageManager.startX[this.imageManager.activeIndex]) < 16
                                    && Math.abs(this.dragStartY - this.imageManager.startY[this.imageManager.activeIndex]) < 16
                                    && (System.currentTimeMillis() - this.imageManager.downTime[this.imageManager.activeIndex]) < 500;
                            if (isTouch) {
                                this.buttons.buttonStates[12] = 11;
                            }
                            // Rebasing the start point to the current point makes the next frame's
                            // move incremental. Without it the frame would move by the whole
                            // distance from the first touch on every frame.
                            this.imageManager.startX[this.imageManager.activeIndex] = this.imageManager.currentX[this.imageManager.activeIndex];
                            this.imageManager.startY[this.imageManager.activeIndex] = this.imageManager.currentY[this.imageManager.activeIndex];
                        }
                    }
                }
                // bgIndex 1000 and 2000 are fixed codes for camera modes 1 and 3. Any other
                // non-negative value is a tile slot. It is reset to -1 so a choice is handled only
                // once.
                if (this.bgIndex >= 0) {
                    if (this.bgIndex == 1000) {
                        this.cameraMode = 1;
                    } else if (this.bgIndex == 2000) {
                        this.cameraMode = 3;
                    } else {
                        this.photoFrameSlot = this.bgIndex;
                        this.albumId = getSingleShotPet(this.photoFrameSlot);
                        this.frameTapBlocked = true;
                        this.cameraMode = 2;
                    }
                    this.buttons.clear();
                    setModeCamera(this.cameraMode);
                    this.modeChanged = true;
                    this.bgIndex = -1;
                    result = true;
                    break;
                }
                // Anytime mode 1 opens a free frame at the action box. The album is the free album
                // 149 unless a HUD entry is selected. Modes 2 and 3 jump straight to those camera
                // modes, and the request is cleared to 0 so it is handled once.
                if (this.blinking && this.anytimeMode > 0) {
                    if (this.anytimeMode == 1) {
                        this.photoFrameSlot = -1;
                        setSingleShotFrameW(-1);
                        setSingleShotFrameH(-1);
                        int l = -1;
                        float x = (float) (this.spoonMotion.getX() + this.bowlOffsetX - 225);
                        float y = (float) (this.spoonMotion.getY() - 100);
                        setSingleShotX(l, x);
                        setSingleShotY(l, y);
                        this.albumId = 149;
                        int selected = this.spoonRiders.peek();
                        if (selected >= 0) {
                            this.albumId = this.freePetIds[selected];
                        }
                        this.cameraMode = 2;
                    } else if (this.anytimeMode == 2) {
                        this.cameraMode = 1;
                    } else if (this.anytimeMode == 3) {
                        this.cameraMode = 3;
                    }
                    this.anytimeMode = 0;
                    this.frameTapBlocked = true;
                    this.buttons.clear();
                    setModeCamera(this.cameraMode);
                    this.modeChanged = true;
                    result = true;
                    break;
                }
                boolean b1 = isTriggered(0xA);
                if (b1) {
                    clearPending();
                    setModeCamera(0);
                    this.modeChanged = true;
                } else {
                    b1 = isTriggered(0xB);
                    if (b1) {
                        clearPending();
                        setModeCamera(1);
                        this.modeChanged = true;
                    } else {
                        b1 = isTriggered(0xC);
                        if (b1) {
                            clearPending();
                            setModeCamera(0x3);
                            this.modeChanged = true;
                        } else {
                            // Codes 230 and 360 start the screen save (200) and the wide save
                            // (300). 240 either opens a framed shot in mode 0 or, outside a drag,
                            // starts the album save at 400.
                            switch (this.eventCode) {
                                case 240:
                                    int cameraMode = this.cameraMode;
                                    if (cameraMode == 0) {
                                        clearPending();
                                        this.photoFrameSlot = this.buttons.getTouchedId(0);
                                        // A negative tag on button 0 means no tile was chosen.
                                        // Button 1's tag then picks the bubble, and freePetIds
                                        // supplies its album.
                                        if (this.photoFrameSlot < 0) {
                                            int i = this.buttons.getTouchedId(1);
                                            setSingleShotFrameW(-1);
                                            setSingleShotFrameH(-1);
                                            int bubble = toScreenX(this.freePetMovers[i].getX());
                                            int x = bubble + this.bowlOffsetX - 150;
                                            int y = toScreenY(this.freePetMovers[i].getY()) - 100 - 40;
                                            int l = -1;
                                            float x1 = x;
                                            setSingleShotX(l, x1);
                                            float y1 = y;
                                            setSingleShotY(l, y1);
                                            this.albumId = this.freePetIds[i];
                                            this.cameraMode = 2;
                                        } else {
                                            this.albumId = getSingleShotPet(this.photoFrameSlot);
                                            this.cameraMode = 2;
                                        }
                                        this.buttons.clear();
                                        setModeCamera(this.cameraMode);
                                        this.modeChanged = true;
                                    } else if (!this.frameTapBlocked) {
                                        playSe(0xC);
                                        this.state = 400;
                                    }
                                    break;
                                case 230:
                                    playSe(0xC);
                                    this.state = 200;
                                    break;
                                case 360:
                                    playSe(0xC);
                                    this.state = 300;
                                    break;
                                default:
                                    break;
                            }
                            boolean stageStart = isNoButtonTouched();
                            if (stageStart) {
                                // Counts are refreshed only when no frame drag is in progress.
                                if (!this.frameDragging) {
                                    updateGardenScroll();
                                }
                            }
                        }
                    }
                }
                result = false;
                break;
            }
            case 200:
                this.buttons.clear();
                // capturingPhoto is true only while refreshAllPictureFlags runs here.
                this.capturingPhoto = true;
                this.capturing = true;
                refreshAllPictureFlags();
                this.capturingPhoto = false;
                this.canvas.capture(this, 0);
                this.state++;
                result = false;
                break;
            case 201:
                this.capturing = true;
                // Preset as the failure text; it is shown if saveScreen ends with a positive
                // result.
                imageManager.saveMessage = "照片保存失败";
                imageManager.saveFrame(activity, this, null);
                this.state++;
                result = false;
                break;
            case 202: {
                int saveResult = this.imageManager.lastSaveResult;
                // A negative saveResult means the save is still running, so the state stays put. 0
                // is success, and a positive value shows saveMessage.
                if (saveResult < 0) {
                    result = false;
                    break;
                } else if (saveResult == 0) {
                    setSystemMessage("已经保存的%r照片、可以在画廊%r中查看");
                    playCue13();
                } else {
                    setSystemMessage(this.imageManager.saveMessage);
                }
                recycleBitmaps();
                this.state++;
                result = false;
                break;
            }
            case 203:
                // Waits for the message to close before returning to the camera.
                if (this.busy) {
                    result = false;
                    break;
                } else {
                    this.state = 100;
                    result = false;
                    break;
                }
            case 300:
                this.capturing = true;
                this.captureIndex = 0;
                refreshAllPictureFlags();
                this.buttons.clear();
                this.capturingPhoto = true;
                // The wide save works with bowlOffsetX at 0, and the previous value is kept in
                // savedOffsetX.
                this.savedOffsetX = this.bowlOffsetX;
                this.bowlOffsetX = 0;
                // The shots start at the garden's left end; back in the camera the scroll is read again.
                this.scrollOffset = 0;
                this.state++;
                result = false;
                break;
            // Steps 301-306 alternate captureWideShotPart and scrollToNextWideShotPart three times, and each returns this
            // call's result.
            case 301:
                result = captureWideShotPart();
                break;
            case 302:
                result = scrollToNextWideShotPart();
                break;
            case 303:
                result = captureWideShotPart();
                break;
            case 304:
                result = scrollToNextWideShotPart();
                break;
            case 305:
                result = captureWideShotPart();
                break;
            case 306:
                result = scrollToNextWideShotPart();
                break;
            case 307: {
                capturing = true;
                imageManager.saveMessage = "照片保存失败";
                ImageManager renderer = imageManager;
                GActivity owner = activity;
                GlGraphics graphics = this.canvas;
                int[] offsets = this.panoramaOffsets;

                // size of the whole scrolled scene
                float totalWidth = graphics.viewWidth - 640 + 640 + 770 + 10;
                float totalHeight = graphics.viewHeight;
                // The scene size is in virtual units and is multiplied by scale to get bitmap
                // pixels.
                Bitmap bitmap = Bitmap.createBitmap((int) (totalWidth * graphics.scale), (int) (graphics.scale * totalHeight), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // offsets supplies one x position per layer, so layerBitmaps must be at least as
                // long as panoramaOffsets. Null layers are skipped.
                for (int i = 0; i < offsets.length; i++) {
                    // Only layers with a bitmap are drawn.
                    if (frameBitmaps[i] != null) {
                        canvas.drawBitmap(frameBitmaps[i], offsets[i], 0, null);
                    }
                }
                renderer.lastSaveResult = renderer.saveToGallery(owner, bitmap, null);

                // The bitmap is recycled right after saving; only saveResult is kept.
                BitmapRecycler.recycle(bitmap);
                int saveResult = renderer.lastSaveResult;
                this.state++;
                result = false;
                break;
            }
            case 308: {
                this.capturing = true;
                int saveResult = this.imageManager.lastSaveResult;
                if (saveResult < 0) {
                    result = false;
                    break;
                } else if (saveResult == 0) {
                    setSystemMessage("已经保存的%r照片、可以在画廊%r中查看");
                    playCue13();
                } else {
                    setSystemMessage(this.imageManager.saveMessage);
                }
                this.capturingPhoto = false;
                this.state++;
                result = false;
                break;
            }
            case 309:
                this.capturing = true;
                recycleBitmaps();
                this.state++;
                result = false;
                break;
            case 310:
                if (this.busy) {
                    result = false;
                    break;
                } else {
                    this.state = 100;
                    result = false;
                    break;
                }
            case 400: {
                this.capturingPhoto = true;
                refreshAllPictureFlags();
                this.buttons.clear();
                this.photoShiftX = 0;
                // Shifts the shot so the 300-wide frame lies inside the view. With tileX 100 and
                // offsetX -150 the left edge sits at -50, so photoShiftX becomes 50.
                if (getSingleShotX(this.photoFrameSlot) + (float) this.canvas.offsetX < 0) {
                    this.photoShiftX = -((int) getSingleShotX(this.photoFrameSlot) + this.canvas.offsetX);
                } else {
                    // Past the right edge the shift is negative. With offsetX 0 and tileX 500 it
                    // is -(800 - 640) = -160.
                    if ((this.canvas.viewWidth - this.canvas.offsetX) < getSingleShotX(this.photoFrameSlot)
                            + 300) {
                        this.photoShiftX = -((int) getSingleShotX(this.photoFrameSlot)
                                + 300 - (this.canvas.offsetX + 640));
                    }
                }
                capturing = true;
                this.capturingPhoto = false;
                {
                    GlGraphics graphics = this.canvas;
                    int x = (int) getSingleShotX(this.photoFrameSlot) + this.canvas.offsetX
                            + this.photoShiftX;
                    int y = (int) getSingleShotY(this.photoFrameSlot) + this.canvas.offsetY;
                    int w = (int) getSingleShotFrameW(this.photoFrameSlot);
                    int h = (int) getSingleShotFrameH(this.photoFrameSlot);
                    bitmapIndex = 0;
                    // convert the frame to screen pixels with the origin at the bottom
                    x = (int) ((float) x * graphics.screenWidth / graphics.viewWidth);
                    y = (int) ((float) y * graphics.screenHeight / graphics.viewHeight);
                    w = (int) ((float) w * graphics.screenWidth / graphics.viewWidth);
                    h = (int) ((float) h * graphics.screenHeight / graphics.viewHeight);
                    // Flips y so the origin is at the bottom edge. For example, y 100 and h 50 on
                    // a 480-pixel screen give 480 - 150 = 330.
                    y = graphics.screenHeight - (y + h);
                    captureRequested = true;
                    captureX = x;
                    captureY = y;
                    captureWidth = w;
                    captureHeight = h;
                }
                this.state++;
                result = false;
                break;
            }
            case 401: {
                capturing = true;
                temporaryImage = this.imageManager.createTexture(this);
                this.hideGuide();
                // 149 is the free album and is not an index into albumNames.
                String question = (albumId == 149 ? "自由相册" : albumNames[albumId] + "的相册")
                        + "%r要保存吗？";
                this.setYesNo(question);
                this.setButtonImage(13, 41, 540);
                this.setButtonCenterX(13);
                if (this.buttons != null) {
                    int dialogBottom = getButtonBottom(58);
                    setButtonY(13, dialogBottom + 10);
                }
                this.photoShiftX = 0;
                this.state++;
                result = false;
                break;
            }
            case 402: {
                // While the yes/no prompt is up, only the album button code is checked.
                if (!this.actionBusy) {
                    if (this.isConfirmYes()) {
                        clearPending();
                        int albumId = this.albumId;
                        int slot = this.findFreeSlot(albumId);
                        // A free slot is used only while it is below getAlbumCapacity for the album.
                        // Otherwise the album counts as full (-1).
                        if (slot >= 0 && getAlbumCapacity(albumId) > slot) {
                            slot = savePhoto(albumId, slot);
                        } else {
                            slot = -1;
                        }
                        this.focusedPicture = slot;
                        if (slot == -1) {
                            this.setSystemMessage("相册已满%r请选择要%r替换的相册");
                            // 0x258 is 600: with the album full, the player picks a picture to
                            // replace.
                            this.state = 0x258;
                        } else if (slot == -2) {
                            this.cameraMode = 0;
                            this.setSystemMessage("照片保存失败");
                            // 0x1A4 is 420, which shows the failure message and returns to 100.
                            this.state = 0x1A4;
                        } else {
                            this.saveAlbumData();
                            this.playCue13();
                            this.cameraMode = 0;
                            this.setSystemMessage("保存在相册里了");
                            this.buttons.setLayer(3);
                            this.setButtonImage(14, 178, 310);
                            this.setButtonCenterX(14);
                            this.setButtonY(14, this.getSystemMessageY() + this.getSystemMessageH() + 20);
                            this.canJump = true;
                            this.releaseFwBitmap();
                            this.state++;
                        }
                    } else {
                        this.playCancelSound();
                        // 423 opens the pet result menu instead of saving.
                        this.state = 423;
                    }
                } else {
                    int panelY = this.eventCode;
                    switch (panelY) {
                        // Code 540 during the prompt opens the album list at 500.
                        case 540:
                            this.clearPending();
                            this.closeBalloonButtons();
                            this.state = 500;
                            break;
                        default:
                            break;
                    }
                }
                result = false;
                break;
            }
            case 403: {
                int panelY = this.eventCode;
                switch (panelY) {
                    case 310:
                        // Code 310 (the tweet button) shares the new picture before the message
                        // closes.
                        this.sharePetImage(this.albumId, this.focusedPicture);
                        break;
                    default:
                        break;
                }
                if (this.busy) {
                    result = false;
                    break;
                } else {
                    this.resetButtonLayer();
                    // 0x64 is 100, back to the camera.
                    this.state = 0x64;
                    result = false;
                    break;
                }
            }
            case 420:
                recycleBitmaps();
                this.state++;
                result = true;
                break;
            case 421:
                if (this.busy) {
                    result = false;
                    break;
                }
                this.state = 100;
                result = false;
                break;
            case 423:
                result = openPetResultMenu();
                break;
            case 500:
                this.buttons.clear();
                this.setCloseButton(1);
                this.releasePanel(6);
                this.state++;
                result = true;
                break;
            case 501: {
                boolean isFinished = this.isFinished();
                if (isFinished) {
                    this.playCancelSound();
                    // Closing the list moves to 502, the pet result menu.
                    this.state++;
                } else {
                    ScrollPanel albumUi = getSelectList();
                    if (albumUi != null) {
                        albumUi.update(this.imageManager);
                        int kind = albumUi.findTouchedIndex(this.imageManager);
                        if (kind >= 0) {
                            this.albumId = albumUi.getItemId(kind);
                            if (this.albumId < 0) {
                                // no album chosen: use the free album
                                this.albumId = 149;
                            }
                            this.state = 402;
                            this.balloonResult = 0;
                        }
                    }
                }
                result = false;
                break;
            }
            case 502:
                result = openPetResultMenu();
                break;
            case 600:
                // Cleared before waiting, so an early failure in 604 still reads as -1.
                focusedPicture = -1;
                if (busy) {
                    result = false;
                    break;
                } else {
                    updatePictureFlags(this.albumId);
                    // Opens the album at its first page with no picture marked.
                    this.photoPage = 0;
                    this.selectedPhotoSlot = -1;
                    this.releasePanel(5);
                    this.state++;
                    result = true;
                    break;
                }
            case 601:
                result = showPetMenu();
                break;
            case 602: {
                if (isFinished()) {
                    playCancelSound();
                    this.state = 610;
                } else {
                    int previousPage = this.photoPage;
                    ScrollPanel albumList = getPanel(5, this.albumId);
                    albumList.update(this.imageManager, true);
                    // Converts the list's vertical scroll into a horizontal slide. On a 960x640
                    // view, scrollY 48 gives 48 * 960 / 640 = 72.
                    this.pageScrollX = albumList.itemsPerRow * (this.canvas.viewWidth) / this.canvas.viewHeight;
                    this.photoPage = albumList.page;
                    // When the page changes, the scroll restarts at zero and the picture flags are
                    // rebuilt for the new page.
                    if (this.photoPage != previousPage) {
                        this.selectedPhotoSlot = -1;
                        playCursorSound();
                        albumList.resetScroll();
                        this.pageScrollX = 0;
                        updatePictureFlags(this.albumId);
                    }
                    // A tap on code 350 counts only once the list has stopped scrolling.
                    if (!isPanelMoving(albumList) && this.eventCode == 350) {
                        this.clearPending();
                        // Turns the tapped frame into an album index. Tag 2 on page 3 gives 2 + 3
                        // * 6 = 20.
                        this.chosenPicture = this.buttons.getTouchedId(0) + this.photoPage * 6;
                        this.state++;
                    }
                }
                result = false;
                break;
            }
            case 603:
                this.hideGuide();
                this.setYesNo("要删除照片吗？");
                this.state++;
                result = true;
                break;
            case 604: {
                if (!this.actionBusy) {
                    if (this.isConfirmYes()) {
                        this.clearPending();
                        // The chosen slot is overwritten. A non-negative result is the placed
                        // index and marks success for step 605.
                        int placed = this.savePhoto(this.albumId, this.chosenPicture);
                        if (placed >= 0) {
                            this.focusedPicture = placed;
                            this.reapplyPendingEntries();
                        }
                        this.state++;
                    } else {
                        this.playCancelSound();
                        this.state = 601;
                    }
                }
                result = false;
                break;
            }
            case 605:
                // focusedPicture stays -1 on failure, which was set on entry to 600.
                if (this.focusedPicture < 0) {
                    this.setSystemMessage("照片保存失败");
                } else {
                    this.setSystemMessage("保存在相册里了");
                    this.playCue13();
                }
                this.state++;
                result = true;
                break;
            case 606:
                if (this.busy) {
                    result = false;
                    break;
                }
                this.state = 610;
                result = true;
                break;
            case 610:
                recycleBitmaps();
                reapplyPendingEntries();
                // Returns to state 0, which resets the camera to mode 0.
                this.state = 0;
                result = true;
                break;
            default:
                break;
        }
        if (!this.capturing) {
            updatePetStates();
        }
        return result;
    }
    private void refreshView() {
        recycleBitmaps();
        releaseFwBitmap();
    }
    private void drawAlbumPage(int drawSlot) {
        // This placeholder shows when slot 0 is not owned, or when the first page has no picture
        // at 0.
        if (!isOwned(drawSlot, 0) || (loadPhoto(drawSlot, 0) == null && this.photoPage == 0)) {
            int frame = this.getButtonWidth(0x14);
            int y = this.getButtonHeight(0x14);
            int offset = this.getButtonX(0x14);
            int margin = this.getButtonY(0x14);
            int width = this.widthOfImage(9);
            int height = this.heightOfImage(9);
            int left = centerBetween(width, offset, offset + frame);
            int top = centerBetween(height, margin, margin + y);
            int cx = left + width / 2;
            int cy = top;
            GlGraphics gfx = this.canvas;
            Bitmap2 frameImg = this.loadSystemImage(9);
            gfx.drawImage(frameImg, left, top, 0);
            int iconX = left + width / 2;
            int iconY = top + 100;
            canvas.setScale(this.emptyPictureScale);
            GlGraphics g1 = this.canvas;
            Bitmap2 b1 = this.getFaceImage(drawSlot);
            g1.drawImage(b1, iconX, iconY, 3);
            canvas.resetScale();
            this.playCue24();
            canvas.setColor(0, 0, 0, 128);
            GlGraphics g = canvas;
            int centerX = iconX;
            int centerY = iconY + 50;
            g.drawString("No picture", (float) centerX, (float) centerY, 3);
            canvas.setAlpha(255);
            GlGraphics g2 = this.canvas;
            Bitmap2 b2 = this.loadSystemImage(this.tapeImageIds[0]);
            g2.drawImage(b2, cx - 6, cy - 30, 0);
            return;
        }
        int width = this.widthOfImage(9);
        int height = this.heightOfImage(9);
        // one row above and below the visible page, six pictures per row
        for (int i = -6; i < 12; i++) {
            // Only a non-negative index is drawn, so slots outside the album are skipped.
            int index = BitmapRecycler.indexInRange(this.photoPage * 6 + i, this.columnPageCount * 6);
            if (index >= 0) {
                Bitmap2 picture = !this.isOwned(drawSlot, index) ? null : this.loadPhoto(drawSlot, index);
                if (picture != null) {
                    // i runs -6..11, which is the previous, current and next page of six. row0 is
                    // -1, 0 or 1, and each neighbour page sits one virtual width to the side. For
                    // example, i = 7 gives col 1 and row0 1.
                    int col = (i + 6) % 6;
                    int row0 = (i + 6) / 6 - 1;
                    int margin = col + 0x14;
                    int frame = this.getButtonWidth(margin);
                    int y = this.getButtonHeight(margin);
                    int offset = this.getButtonX(margin);
                    // pageScrollX is the current scroll, so all three pages slide together while
                    // dragging.
                    int stepY = row0 * this.canvas.viewWidth + offset - this.pageScrollX;
                    int x0 = this.getButtonY(margin);
                    int left = centerBetween(width, stepY, stepY + frame);
                    int top = centerBetween(height, x0, x0 + y);
                    int cx = left + width / 2;
                    int cy = top + height / 2;
                    // The album cover gets a different frame image from the other pictures.
                    if (isCoverPicture(drawSlot, index)) {
                        GlGraphics g = this.canvas;
                        Bitmap2 coverFrame = this.loadSystemImage(10);
                        g.drawImage(coverFrame, left, top, 0);
                    } else {
                        GlGraphics gfx = this.canvas;
                        Bitmap2 frameImage = this.loadSystemImage(9);
                        gfx.drawImage(frameImage, left, top, 0);
                    }
                    // slotSizes[2] and [3] give a 246x164 picture, inset 15 px below the frame
                    // top.
                    int pictureWidth = slotSizes[2];
                    int pictureHeight = slotSizes[3];
                    int pictureLeft = centerBetween(pictureWidth, left, left + width);
                    this.drawImageScaled(picture, pictureLeft, top + 15, pictureWidth, pictureHeight, 0);
                    GlGraphics g2 = this.canvas;
                    // Tape images cycle with the picture index, repeating every six.
                    Bitmap2 tapeImage = this.loadSystemImage(this.tapeImageIds[index % 6]);
                    g2.drawImage(tapeImage, cx - 6, top - 30, 0);
                    if (index == this.focusedPicture) {
                        ("draw album selectingPictureId:" + this.focusedPicture).toString();
                        GlGraphics gfx1 = this.canvas;
                        Bitmap2 b2 = this.loadSystemImage(186);
                        gfx1.drawImage(b2, cx, cy, 3);
                        // The highlight over the focused picture blinks, and alpha is restored to
                        // 255 afterwards.
                        canvas.setAlpha(ImageManager.pingPong(this.frameCount, 16) * 16);
                        GlGraphics g1 = this.canvas;
                        Bitmap2 b3 = this.loadSystemImage(187);
                        g1.drawImage(b3, cx, cy, 3);
                        canvas.setAlpha(255);
                    }
                }
            }
        }
        // Page numbers shown to the player start at 1.
        drawPageNumber(this.photoPage + 1, this.columnPageCount);
    }
    /**
     * Frame buttons 10, 11 and 12 sit 130, 250 and 370 px from the view's left edge and 10 px from
     * its top, and are drawn only when not blinking. Button 12 appears only when slot 50 is
     * unlocked.
     */
    private void drawFrameButtons() {
        if (!this.blinking) {
            int height = this.widthOfImage(0xAF);
            int width = this.heightOfImage(0xAF);
            int offsetX = -this.canvas.offsetX + 10 + 120;
            int y2 = -this.canvas.offsetY + 10;
            addFrame(10, offsetX, y2, height, width, 210);

            int height1 = this.widthOfImage(0xB0);
            int width1 = this.heightOfImage(0xB0);
            addFrame(11, -this.canvas.offsetX + 10 + 240, y2, height1, width1, 220);

            if (isBitFlagSet(50)) {
                int height2 = this.widthOfImage(0xB1);
                int width2 = this.heightOfImage(0xB1);
                addFrame(12, -this.canvas.offsetX + 10 + 360, y2, height2, width2, 370);
            }
        }
    }
    public int scrollVelocity;
    float zoomRate;
    int touchTimer;
    int moveTimer;
    int moveCount;
    private int closeDialogState;
    private AdvManager adState;
    private int flyerPet;
    private int flyerSkipCount;
    private int adPromptStep;
    private int[][] mainMenuRows;
    private int[][] activeRoute;
    private int menuStep;
    private int shotCount;
    private int gravityValue;
    private int settingsStep;
    public byte[] saveBuffer = new byte[250];
    public int[] flagValues = new int[30];
    public short[][] itemTable;
    public boolean[] ownedFlags;
    public String[] titleTexts;
    public String[] detailTexts;
    public String[] nameTexts;
    public String[] infoTexts;
    public String[] hintTexts;
    public short[] itemKinds;
    public short[][] itemGrid;
    public int[] tileStates;
    public int[] tileWidths;
    public int[] tileHeights;
    public boolean[] tileVisible;
    public int[][] rewardTable;
    public String[][] pageTexts;
    public String[][] pageTitles;
    public int[][] bgTable;
    int[] slotStates;
    boolean[] slotFlags;
    int panelIndex;
    public int[] panelStates;
    public int pageIndex;
    public int pageCount;
    private int[] timers;
    private void drawShotTargetMarks(int offsetX) {
        for (int i = 0; i < this.shotCount; i++) {
            float tileXOf = getSingleShotX(i) + (getSingleShotFrameW(i) / 2.0f) + offsetX;
            float tileYOf = getSingleShotY(i) + (getSingleShotFrameH(i) / 2.0f) + 0.0f;
            GlGraphics graphics = this.canvas;
            Bitmap2 loadSystemImage = loadSystemImage(260);
            graphics.drawImage(loadSystemImage, tileXOf, tileYOf, 3);
        }
    }
    private void updateSpoonOffset() {
        this.savedSpoonX = fromScreenX(this.spoonMotion.getX());
        this.savedSpoonY = fromScreenY(this.spoonMotion.getY());
    }
    private void setScene(int sceneId) {
        // cameraX always mirrors the scene id. A positive cameraY is a one-shot start state: it is
        // consumed and reset to 0.
        this.sceneId = sceneId;
        this.requestedSceneId = sceneId;
        this.state = 0;
        if (this.cameraY > 0) {
            this.state = this.cameraY;
            this.cameraY = 0;
        }
        this.timers[1] = 0;
    }
    private void requestScene(int index) {
        requestScene(index, 0);
    }
    private boolean captureWideShotPart() {
        this.capturing = true;
        // Stores the scroll offset in canvas units for the current captureIndex slot. Example: offset
        // 100 at scale 1.5 stores 150.
        this.panoramaOffsets[this.captureIndex] = (int) (this.scrollOffset * this.canvas.scale);
        this.canvas.capture(this, this.captureIndex);
        this.state++;
        return false;
    }
    private void fadeToScene(int index) {
        fadeToScene(index, 4);
    }
    private boolean scrollToNextWideShotPart() {
        this.capturing = true;
        // Scrolls by the canvas width minus 5, clamped to 0..scrollMax. Example: width 800,
        // offset 0, max 600 gives 600.
        int height = (this.canvas.width - 5) + this.scrollOffset;
        int scrollMax = getNiwasakiScrollMax();
        this.scrollOffset = height;
        this.scrollOffset = BitmapRecycler.clamp(height, 0, scrollMax);
        // captureIndex advances after scrolling, so the next captureWideShotPart call writes the following
        // panoramaOffsets slot.
        this.captureIndex++;
        this.state++;
        return false;
    }
    private static int clampPercent(int value) {
        return BitmapRecycler.clamp(value, 0, 100);
    }
    private boolean openPetResultMenu() {
        this.cameraMode = 2;
        releaseFwBitmap();
        resetState();
        setCloseButton(1);
        drawFrameButtons();
        clampSingleShotToScreen(this.photoFrameSlot);
        addFrame(15, (int) getSingleShotX(this.photoFrameSlot), (int) getSingleShotY(this.photoFrameSlot), (int) getSingleShotFrameW(this.photoFrameSlot), (int) getSingleShotFrameH(this.photoFrameSlot), 240);
        this.frameTapBlocked = false;
        this.state = 101;
        return false;
    }
    private void loadSound(int index) {
        if (this.sound != null) {
            String name = SoundNames.getName(index);
            if (name != null) {
                AudioPlayer cache = this.sound;
                // A negative id marks a sound not yet loaded, so each index is loaded into the
                // SoundPool at most once.
                if (cache.soundIds[index] < 0) {
                    int identifier = cache.context.getResources().getIdentifier(name, "raw", cache.context.getPackageName());
                    cache.soundIds[index] = cache.soundPool.load(cache.context, identifier, 1);
                }
            }
        }
    }
    private boolean showPetMenu() {
        this.buttons.resetAll();
        setButtonLeft(5);
        // Six pet frames use ids 20..25, each sized from slotSizes[0] and slotSizes[1].
        for (int i = 0; i < 6; i++) {
            defineTouchArea(i + 20, this.photoFramePositions[i][0], this.photoFramePositions[i][1], slotSizes[0], slotSizes[1], 350, i);
        }
        setCloseButton(10);
        this.state++;
        return true;
    }
    private int getRoomSlotX(int index) {
        return getGoodsX(getCurrentBg(), index);
    }
    private boolean isPlayground() {
        return this.sceneId == 1500;
    }
    private int getPetY(int index) {
        return getPointScreenY(getCurrentBg(), index);
    }
    private void copyQueuedPets() {
        int i = 0;
        IntStack panel = this.spoonRiders;
        // top is the index of the last entry, so top + 1 entries are copied. Example: top 2 copies
        // 3 values, and an empty stack gives a zero-length array. The loop runs only over the
        // entries present when the copy was taken.
        int[] values = panel.isEmpty() ? new int[0] : new int[(panel.top + 1)];
        if (!panel.isEmpty()) {
            System.arraycopy(panel.values, 0, values, 0, panel.top + 1);
        }
        while (i < values.length) {
            drawPet(values[i]);
            i++;
        }
    }
    private void resetPetMoods() {
        this.isDragging = false;
        while (true) {
            // The loop ends at the first negative pop, which is how an empty stack is detected
            // here. Each popped pet gets mood 500, so it falls into mood group 500.
            int elem = this.spoonRiders.pop();
            if (elem >= 0) {
                this.freePetStates[elem] = 500;
            } else {
                return;
            }
        }
    }
    private void markPresentFlag(int index) {
        setPresentFlagOn(index);
    }
    private void clearBuffers() {
        this.isDragging = true;
        this.spoonHeld = false;
        // Setting top to -1 empties the stack without clearing its values array.
        this.spoonRiders.top = -1;
        this.spoonMotion.setStart(getSpoonInitX(), getSpoonInitY());
    }
    private int[][] getWalkPoints(int index) {
        int[][] layer;
        // An index past the end of walkPoints yields an empty 0x0 layer instead of throwing.
        if (this.walkPoints.length <= index) {
            layer = (int[][]) Array.newInstance(int.class, new int[]{0, 0});
        } else {
            layer = this.walkPoints[index];
        }
        // On scene 1500 the layer comes from playgroundWalkPoints, or is empty when there is no free pet
        // table.
        if (isPlayground()) {
            if (!hasPlaygroundMap()) {
                return (int[][]) Array.newInstance(int.class, new int[]{0, 0});
            }
            layer = this.playgroundWalkPoints[this.playgroundLayout];
        }
        // While slot 50 is locked, layer 0 is always smallGardenWalkPoints. This override runs after the
        // scene-1500 substitution.
        if (!isBitFlagSet(50)) {
            if (index == 0) {
                layer = this.smallGardenWalkPoints;
            }
        }
        return layer;
    }
    private void updateTouchInput() {
        // -1 means no pointer grabbed the spoon this frame.
        this.selectedIndex = -1;
        // isHolding keeps last frame's grab state before spoonHeld is cleared. spoonHeld
        // becomes true again only if a pointer hits the collider below.
        this.spoonHeldBefore = this.spoonHeld;
        this.spoonHeld = false;
        if (this.isDragging) {
            this.spoonMotion.stepOnce();
            // Auto-return only runs when no pointer grabbed the spoon this frame, at least one pet
            // is queued, no tween is still running, and the scene is 1500.
            if (!(this.spoonHeld || this.spoonRiders.isEmpty() || this.spoonMotion.hasDuration() || !isPlayground())) {
                int initX = getSpoonInitX();
                int initY = getSpoonInitY();
                Tweener tweener = this.spoonMotion;
                // Snap back directly when close to the initial position, otherwise animate the return
                if ((int) (BitmapRecycler.distance((double) tweener.getRawX(), (double) tweener.getRawY(), (double) (initX * tweener.scale), (double) (initY * tweener.scale)) / (tweener.scale * 25)) < 10) {
                    this.spoonMotion.setTarget(initX, initY, 10);
                } else {
                    // A fresh 25-step return: elapsed goes back to 0 and the start becomes the
                    // current position. Start and end are stored multiplied by scale, the same
                    // units as getRawX and the init*scale target in the distance test above.
                    tweener = this.spoonMotion;
                    int x = tweener.getX();
                    int y = tweener.getY();
                    tweener.elapsed = 0;
                    tweener.startX = x * tweener.scale;
                    tweener.startY = tweener.scale * y;
                    tweener.endX = tweener.scale * initX;
                    tweener.endY = tweener.scale * initY;
                    tweener.duration = 25;
                }
            }
            int touchX = getSpoonTouchColliderX();
            int touchY = getSpoonTouchColliderY();
            int touchW = getSpoonTouchColliderW();
            int touchH = getSpoonTouchColliderH();
            if (this.imageManager.hitTestAny(touchX, touchY, touchW, touchH)
                    || this.imageManager.hitAnyPointer(touchX, touchY, touchW, touchH)) {
                this.selectedIndex = this.imageManager.activeIndex;
                this.spoonHeld = true;
                this.spoonMotion.setStart(this.imageManager.currentX[this.imageManager.activeIndex], this.imageManager.currentY[this.imageManager.activeIndex]);
                // Moving the pointer's start to its current position makes later drag deltas count
                // from the grab frame, not from the original touch-down.
                this.imageManager.startX[this.imageManager.activeIndex] = this.imageManager.currentX[this.imageManager.activeIndex];
                this.imageManager.startY[this.imageManager.activeIndex] = this.imageManager.currentY[this.imageManager.activeIndex];
            }
        }
    }
    private void removeFreePet(int index) {
        if (isPetSlotTaken(index)) {
            this.freePetStates[index] = 0;
        }
    }
    private boolean isMenuOpen() {
        return this.menuStep != 0;
    }
    private boolean hasLayerAt(int index) {
        // Scene 1500 always counts as having a layer, whatever getWalkPoints returns.
        return isPlayground() || getWalkPoints(index).length > 0;
    }
    private boolean isSubMenuOpen() {
        return isMenuOpen() && this.activeRoute != null;
    }
    /**
     * Returns true only when the flag is set, a free pet slot exists and the current background
     * has a layer, that is, only when a walk was actually started.
     */
    private boolean tryAddFreePet(int eventId) {
        boolean result = false;
        if (hasPet(eventId)) {
            int freeSlot = findFreePetSlot();
            if (freeSlot >= 0) {
                int bg = getCurrentBg();
                if (hasLayerAt(bg)) {
                    startWalkAnim(freeSlot, eventId, pickNextWaypoint(bg, -1, -1));
                    result = true;
                }
            }
        }
        return result;
    }
    private void stepPetMover(int index) {
        this.freePetMovers[index].stepOnce();
    }
    /**
     * menuStep 100 is set when a menu opens. The first frame arms waitTimers[1] and moves to
     * 101, where the menu runs every frame. Returns true on that first frame and when an event
     * leaves the menu.
     */
    private boolean updateMenu() {
        boolean result = false;
        switch (this.menuStep) {
            case 100:
                resetSpoonFlags();
                this.waitTimers[1] = 10;
                this.menuStep++;
                result = true;
                break;
            case 101:
                if (isBitFlagSet(3) || isBitFlagSet(4)) {
                    pointAt(getCenterX(32), getCenterY(32));
                } else if (isBitFlagSet(1)) {
                    pointAt(getCenterX(31), getCenterY(31));
                }
                if (!isAdviceShown()) {
                    // adPromptStep is the ad-prompt sub-state: 10 prepares and asks, 20 waits for
                    // the dialog, 21 checks balloonResult, and 25 polls loading. A load leads to 30,
                    // a failure to the banner scene at 100..102, and every path ends at 0.
                    int effectId = this.adPromptStep;
                    switch (effectId) {
                        case 10:
                            this.completed = 150;
                            AdvManager advManager = this.adState;
                            // Ad reload starts only from state 0. Textures in the 16 sprite slots
                            // are deleted, and any pending refresh task is removed before a new
                            // one is posted, so at most one is queued.
                            if (advManager.index == 0) {
                                for (int i = 0; i < 16; i++) {
                                    if (advManager.adItems[i] != null) {
                                        advManager.callback.imageManager.deleteTexture(advManager.adItems[i]);
                                        advManager.adItems[i] = null;
                                    }
                                }
                                advManager.index = 1;
                                advManager.count = 0;
                                advManager.mode = 0;
                                if (advManager.refreshTask != null) {
                                    if (advManager.handler != null) {
                                        advManager.handler.removeCallbacks(advManager.refreshTask);
                                    }
                                    advManager.refreshTask = null;
                                }
                                advManager.loadTask = null;
                                advManager.loading = true;
                                advManager.refreshTask = new AdvRefreshTask(advManager);
                                advManager.handler.post(advManager.refreshTask);
                            }
                            hideGuide();
                            setYesNo(this.albumNames[this.flyerPet] + "%r" + "\u8981\u89c2\u770b" + "%r" + "\u5e7f\u544a\u5417\uff1f");
                            effectId = 20;
                            break;
                        case 20:
                            if (!this.actionBusy) {
                                effectId = 21;
                            }
                            break;
                        case 21:
                            // Any nonzero balloonResult abandons the prompt and returns to idle.
                            if (this.balloonResult != 0) {
                                effectId = 0;
                                break;
                            }
                            playCue13();
                            startUiRequest();
                            effectId = 25;
                            break;
                        case 25:
                            // 1 keeps polling here, 2 shows the interstitial, and any other value
                            // falls back to the banner scene.
                            switch (getInterstitialAdvLoadingState()) {
                                case 1:
                                    break;
                                case 2:
                                    this.completed = 0;
                                    postPendingTask();
                                    effectId = 30;
                                    break;
                                default:
                                    effectId = 100;
                                    break;
                            }
                            break;
                        case 30:
                            // The flyer is suppressed for the next five menu openings, because
                            // openMenu decrements flyerSkipCount once per call.
                            this.flyerSkipCount = 5;
                            effectId = 0;
                            break;
                        case 100:
                            setupAdScene();
                            effectId++;
                            break;
                        case 101:
                            // Button 58 closes the banner. Button 59 opens the link. Both lead to
                            // teardown at 102.
                            if (isTriggered(58)) {
                                playCancelSound();
                                effectId++;
                                break;
                            }
                            if (isTriggered(59)) {
                                effectId++;
                                this.activity.openUrl("http://www.game-studio.example");
                            }
                            break;
                        case 102:
                            teardownAdScene();
                            effectId = 0;
                            break;
                        default:
                            break;
                    }
                    // The yes/no prompt took the menu's buttons: back at rest, the menu closes and
                    // the scene lays out its own buttons again.
                    if (effectId == 0 && this.adPromptStep != 0) {
                        resetState();
                    }
                    this.adPromptStep = effectId;
                    // Menu events are ignored while the ad sub-state is nonzero.
                    int i = this.adPromptStep > 0 ? 2 : 0;
                    if (i <= 0) {
                        if (isBitFlagSet(50) && !isBitFlagSet(21)) {
                            setAdvice(41);
                        }
                        if (isBackPressed()) {
                            setButtonAction(10);
                        }
                        // Any non-negative event unpauses the activity, which setupAdScene pauses.
                        if (this.eventCode >= 0) {
                            this.activity.paused = false;
                        }
                        switch (this.eventCode) {
                            case 10:
                                playCancelSound();
                                // Event 10 closes the menu when no route submenu is open.
                                // Otherwise it only drops the route and restores the main menu's
                                // button layer.
                                if (!isSubMenuOpen()) {
                                    resetState();
                                    clearPending();
                                    this.screenFader.setFade(1, 0, 32);
                                    resetButtonLayer();
                                    result = true;
                                    break;
                                }
                                clearRoute();
                                this.buttons.setLayer(5);
                                setCloseButton(1);
                                setHouseButton(5);
                                break;
                            case 20:
                                clearPending();
                                fadeToScene(400, 4);
                                break;
                            case 30:
                                clearPending();
                                fadeToScene(700, 4);
                                this.guideVisible = false;
                                break;
                            case 40:
                                openSubMenu(1);
                                break;
                            case 50:
                                clearPending();
                                fadeToScene(800, 4);
                                this.guideVisible = false;
                                break;
                            case 60:
                                clearPending();
                                fadeToScene(1000, 4);
                                break;
                            case 70:
                                clearPending();
                                resetState();
                                this.settingsStep = 100;
                                result = true;
                                break;
                            case 80:
                                clearPending();
                                fadeToScene(1200, 4);
                                break;
                            case 90:
                                clearPending();
                                fadeToScene(300, 4);
                                break;
                            case 110:
                                clearPending();
                                fadeToScene(1500, 4);
                                break;
                            case 380:
                                clearPending();
                                fadeToScene(600, 4);
                                break;
                            case 460:
                                hideGuide();
                                // 460 is the flyer button's action, so tapping the flyer restarts
                                // the ad prompt.
                                this.adPromptStep = 10;
                                break;
                            case 470:
                                clearPending();
                                fadeToScene(1400, 4);
                                break;
                            case 500:
                                clearPending();
                                resetState();
                                this.closeDialogState = 100;
                                result = true;
                                break;
                            case 510:
                                openSubMenu(0);
                                break;
                            case 520:
                                clearPending();
                                fadeToScene(500, 4);
                                break;
                            case 580:
                                clearPending();
                                fadeToScene(1400, 4);
                                break;
                            case 600:
                                clearPending();
                                fadeToScene(1600, 4);
                                break;
                            case 610:
                                clearPending();
                                fadeToScene(1100, 4);
                                break;
                            case 620:
                                clearPending();
                                resetState();
                                this.gravityValue = 100;
                                result = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }
    private void resetState() {
        // menuStep 0 makes isMenuOpen false, so isSubMenuOpen is false afterwards even if a route
        // were set.
        this.mainMenuRows = null;
        clearAllButtons();
        clearRoute();
        resetSpoonFlags();
        this.menuStep = 0;
    }
    private boolean isPetSlotTaken(int index) {
        return this.freePetStates != null && this.freePetStates[index] != 0;
    }
    /**
     * Moods group by hundreds: 100..102 map to 100, and so on up to 500..502. Only the exact value
     * 600 maps to 600, and anything else maps to 0. Example: 201 maps to 200.
     */
    private int getPetStateGroup(int index) {
        switch (this.freePetStates[index]) {
            case 100:
            case 101:
            case 102:
                return 100;
            case 200:
            case 201:
            case 202:
                return 200;
            case 300:
            case 301:
            case 302:
                return 300;
            case 400:
            case 401:
            case 402:
                return 400;
            case 500:
            case 501:
            case 502:
                return 500;
            case 600:
                return 600;
            default:
                return 0;
        }
    }
    private void clearRoute() {
        this.activeRoute = null;
        setTrigger6();
    }
    private void pickRandomSlot() {
        if (!this.activity.adsDisabled) {
            IntStack intStack = new IntStack(50);
            // Candidates are ids 0..149 that are available, not depleted and unlocked. With no
            // candidate the level falls back to 0.
            for (int i = 0; i < 150; i++) {
                if (isRegularPet(i) && !hasNoVisits(i) && isUnlocked(i)) {
                    intStack.push(i);
                }
            }
            this.flyerPet = !intStack.isEmpty() ? intStack.values[BitmapRecycler.randomRange(0, intStack.top)] : 0;
            // touchEnabled is one of the flyer conditions in openMenu. It is set only when ads are
            // not disabled.
            this.touchEnabled = true;
        }
    }
    private boolean isMoverFinished(int index) {
        return this.freePetMovers[index].isFinished();
    }
    private void setupAdScene() {
        // The button state saved here is restored by teardownAdScene, so the 58/59 banner buttons
        // never outlive the ad scene.
        this.buttons.saveState();
        int yOf = centerY(640);
        addCloseButton(58);
        setButtonWH(58);
        placeButton(58, 10, yOf + 10);
        int xOf = centerX(640);
        int yOf2 = centerY(640);
        this.buttons.addSprite(59, null, null, null, null, xOf, yOf2, 640, 640, false, -1, 0);
        this.buttons.setLabel(59, "banner");
        this.buttons.scales[59] = -1;
        // The activity stays paused until teardown or until the next menu event.
        this.activity.paused = true;
    }
    private void drawPet(int index) {
        int offsetX = 0;
        // Only pets with a positive mood are drawn. Cleared moods (0) are skipped.
        if (this.freePetStates[index] > 0) {
            int animId = this.freePetIds[index];
            String animName = this.freePetAnimNames[index];
            int moodGroup = getPetStateGroup(index);
            int offsetY;
            switch (moodGroup) {
                case 100:
                    // Facing follows the sign of the mover's remaining X distance. At zero
                    // distance the previous name is kept.
                    if (this.freePetMovers[index].getDistanceX() < 0) {
                        animName = "walk";
                    } else if (this.freePetMovers[index].getDistanceX() > 0) {
                        animName = "walk_2";
                    }
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 200:
                case 300:
                    if (this.freePetMovers[index].getDistanceX() < 0) {
                        animName = "run";
                    } else if (this.freePetMovers[index].getDistanceX() > 0) {
                        animName = "run_2";
                    }
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 500:
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 600:
                    switch (this.ridePoses[index]) {
                        case 0:
                            // Only group 600 sets nonzero offsets, and its x and y are replaced by
                            // the spoon anchor below. Each offset therefore takes effect once, at
                            // fx and fy.
                            if (this.rideVariants[index] != 0) {
                                animName = "normal_ride_2";
                                offsetX = 15;
                            } else {
                                animName = "normal_ride";
                            }
                            // Each stacked frame lifts the pet 50 pixels. Example: frame 2 gives
                            // -100.
                            offsetY = 0 - this.rideLevels[index] * 50;
                            break;
                        case 1:
                            animName = "aomuke_sippo";
                            offsetY = 0;
                            offsetX = 0;
                            break;
                        case 2:
                            animName = "tati";
                            offsetY = 0;
                            offsetX = -10;
                            break;
                        case 3:
                            if (this.rideVariants[index] != 0) {
                                animName = "double_ride_top";
                            } else {
                                animName = "double_ride_bottom";
                            }
                            if (this.rideLevels[index] == 0) {
                                offsetY = 0;
                                offsetX = -10;
                            } else if (this.rideLevels[index] == 1) {
                                offsetY = -25;
                                offsetX = 40;
                            } else if (this.rideLevels[index] == 2) {
                                offsetY = -55;
                                offsetX = -5;
                            } else {
                                offsetY = 0;
                                offsetX = 0;
                            }
                            break;
                        default:
                            offsetY = 0;
                            offsetX = 0;
                            break;
                    }
                    break;
                default:
                    offsetY = 0;
                    offsetX = 0;
                    break;
            }
            // A pet that has never moved has no stored name, so it starts as walk.
            if (animName == null) {
                animName = "walk";
            }
            Stage image = loadPetAnime(animId, animName);
            // The chosen name is saved so a stationary pet keeps its last facing next frame.
            this.freePetAnimNames[index] = animName;
            int x = toScreenX(this.freePetMovers[index].getX()) + offsetX;
            int y = toScreenY(this.freePetMovers[index].getY()) + offsetY;
            // Riding pets are anchored to the spoon
            if (moodGroup == 600) {
                x = getSpoonColliderX() + (getSpoonColliderW() / 2);
                y = (getSpoonColliderY() + getSpoonColliderH()) - 5;
            }
            int fx = x + offsetX;
            int fy = y + offsetY;
            drawAnimated(index, image, fx, fy);
            Stage overlay = loadAssignedItemAnime(animId, animName);
            if (overlay != null) {
                drawAnimated(index, overlay, fx, fy);
            }
            if (this.capturing) {
            }
        }
    }
    private void teardownAdScene() {
        this.buttons.releaseSprite(58);
        this.buttons.releaseSprite(59);
        this.buttons.loadState();
        this.activity.paused = false;
    }
    private void openMenu(int depth) {
        int[][] menu = this.mainMenuEntries[0];
        hideGuide();
        // mainMenuRows is the same array as mainMenuEntries[0], so the row-4 value written below
        // persists in the shared table.
        this.mainMenuRows = menu;
        if (!isBitFlagSet(50)) {
            this.mainMenuRows[4][0] = 127;
        } else {
            this.mainMenuRows[4][0] = 129;
        }
        this.buttons.setLayer(5);
        setCloseButton(1);
        setHouseButton(5);
        if (this.sceneId == 300 || this.sceneId == 1700) {
            disableButton(5);
        }
        if (isBitFlagSet(2) || isBitFlagSet(3) || isBitFlagSet(4)) {
            disableButton(5);
        }
        layoutMenu(menu, 30, depth, -50);
        // Button ids are 30 plus the row. With slot 3 only rows 2 and 6 stay active, and slot 3
        // takes precedence over slot 2, which keeps rows 1 and 6.
        for (int i = 0; i < menu.length; i++) {
            int buttonId = i + 30;
            if (isBitFlagSet(3)) {
                if (i != 2 && i != 6) {
                    this.buttons.active[buttonId] = false;
                }
            } else if (isBitFlagSet(2) && i != 1 && i != 6) {
                this.buttons.active[buttonId] = false;
            }
        }
        // Once the time check passes, only rows whose second column is 70 stay active.
        if (isKidModeTimeUp(true)) {
            for (int i = 0; i < menu.length; i++) {
                int buttonId = i + 30;
                if (menu[i][1] != 70) {
                    this.buttons.active[buttonId] = false;
                }
            }
        }
        setButtonImage(45, 27, 110);
        setButtonWH(45);
        setButtonCenterX(45);
        setButtonY(45, (this.subMenuY + this.subMenuHeight) + 15);
        if (this.sceneId == 1500 || this.sceneId == 1700) {
            disableButton(45);
        }
        if (isBitFlagSet(2) || isBitFlagSet(3)) {
            disableButton(45);
        }
        int showFlyer = 0;
        // While flyerSkipCount is positive, each opening only counts it down and shows no flyer.
        // Showing a flyer sets it to 2, which skips the next two openings.
        if (this.flyerSkipCount > 0) {
            this.flyerSkipCount--;
        } else if (!BitmapRecycler.chance(7, 8) && isBitFlagSet(10) && this.touchEnabled && !this.activity.adsDisabled) {
            showFlyer = 1;
            this.flyerSkipCount = 2;
        }
        if (showFlyer != 0) {
            int flyerY = this.subMenuY - getFlyerImage(0).height + 20;
            // The flyer button posts action 460, which the state machine turns back into the ad
            // prompt.
            this.buttons.addSprite(46, null, null, null, null, 440, flyerY, getFlyerImage(0).width, getFlyerImage(0).height, false, 460, 0);
            this.buttons.setLabel(46, flyerPath(this.flyerPet));
        }
        this.adPromptStep = 0;
        this.disabledMenuEvent = depth;
        this.screenFader.setFade(1, 128, 32);
        // Hands control to updateMenu, which runs its entry step on the next update.
        this.menuStep = 100;
    }
    private void openSubMenu(int index) {
        hideGuide();
        this.activeRoute = this.subMenuEntries[index];
        this.buttons.setLayer(6);
        setCloseButton(1);
        setHouseButton(5);
        if (this.sceneId == 300) {
            disableButton(5);
        }
        // Route buttons start at id 40 and reuse the depth stored by the last openMenu call.
        layoutMenu(this.activeRoute, 40, this.disabledMenuEvent, -50);
        this.screenFader.setFade(1, 128, 32);
        this.menuStep = 100;
    }
    int selectedTakara;
    private int dragSourcePicture;
    private int dragTouchId;
    private int albumStep;
    private int viewMode;
    public int[] slotValues = new int[30];
    public int bgmId;
    /**
     * This is the album view's state machine on albumStep. 100 builds the sprites, 101 browses,
     * 200 drags, 300 deletes, 400 moves to another album, and 1000 tells updateAlbumScene to go
     * back to the album list.
     */
    private boolean isDone() {
        boolean result = false;
        switch (this.albumStep) {
            case 0:
                // The rest of setup waits until the fade-out has finished.
                if (this.screenFader.isFadingOut()) {
                    return false;
                }
                this.screenFader.setFade(0, 0, 64);
                compactAlbum(this.albumId);
                releasePanel(5);
                this.photoPage = 0;
                this.selectedPhotoSlot = -1;
                this.albumStep = 100;
                this.viewMode = 2;
                return true;
            case 100:
                this.buttons.clear();
                setCloseButton(1);
                setHouseButton(5);
                for (int slot = 0; slot < 6; slot++) {
                    // Six frames per page with sprite ids 20 to 25. They all report event 270 and
                    // carry selection value slot + 1.
                    defineTouchArea(slot + 20, this.photoFramePositions[slot][0], this.photoFramePositions[slot][1], slotSizes[0], slotSizes[1], 270, slot + 1);
                }
                this.albumStep++;
                return true;
            case 101: {
                if (this.selectedPhotoSlot < 0) {
                    this.focusedPicture = -1;
                }
                if (isFinished()) {
                    clearPending();
                    playCancelSound();
                    // When the view was entered from the album list (albumFromList true), leaving
                    // it does not fade to black. The flag is cleared either way.
                    if (!this.albumFromList) {
                        this.screenFader.fadeToBlack(64);
                    }
                    this.albumStep = 1000;
                    this.albumFromList = false;
                } else {
                    int noPhotoHit;
                    if (this.selectedPhotoSlot >= 0) {
                        if (!isButtonVisible(10)) {
                            setButtonImage(10, 46, 550);
                            alignToButton(10, 1);
                        }
                        if (!isButtonVisible(11)) {
                            setButtonImage(11, 44, 560);
                            alignToButton(11, 10);
                        }
                        if (!isButtonVisible(15)) {
                            setButtonImage(15, 285, 310);
                            setButtonLeft(15);
                            shiftButtonX(15, 10);
                            setButtonBottom(15);
                            shiftButtonY(15, -10);
                        }
                    } else if (this.selectedPhotoSlot < 0) {
                        this.buttons.hideButton(10);
                        this.buttons.hideButton(11);
                        this.buttons.hideButton(15);
                    }
                    if (this.selectedPhotoSlot >= 0) {
                        // A long press on the selected photo asks whether to delete it
                        for (int slot = this.selectedPhotoSlot; slot < this.selectedPhotoSlot + 1; slot++) {
                            int picture = slot + (this.photoPage * 6);
                            // A long press needs all of these at once: the album owns the photo,
                            // the active pointer went down inside its slot and is still inside, it
                            // has moved no more than 20 px on either axis, and it has been held at
                            // least 1300 ms. Because picture = slot + page * 6 with slot in 0..5,
                            // picture % 6 is the slot again.
                            if (isOwned(this.albumId, picture) && this.imageManager.hitTestAny(this.photoFramePositions[picture % 6][0], this.photoFramePositions[picture % 6][1], slotSizes[0], slotSizes[1]) && this.imageManager.isPointerIn(this.imageManager.activeIndex, this.photoFramePositions[picture % 6][0], this.photoFramePositions[picture % 6][1], slotSizes[0], slotSizes[1]) && 20 >= Math.abs(this.imageManager.currentX[this.imageManager.activeIndex] - this.imageManager.startX[this.imageManager.activeIndex]) && 20 >= Math.abs(this.imageManager.currentY[this.imageManager.activeIndex] - this.imageManager.startY[this.imageManager.activeIndex]) && System.currentTimeMillis() - this.imageManager.downTime[this.imageManager.activeIndex] >= 1300L) {
                                this.chosenPicture = picture;
                                hideGuide();
                                setYesNo("要删除照片吗？");
                                this.albumStep = 300;
                                return result;
                            }
                        }
                        noPhotoHit = 1;
                        // Moving the pointer on the selected photo starts dragging it
                        for (int slot = this.selectedPhotoSlot; slot < this.selectedPhotoSlot + 1; slot++) {
                            int picture = (this.photoPage * 6) + slot;
                            if (isOwned(this.albumId, picture) && this.imageManager.hitTestAny(this.photoFramePositions[picture % 6][0], this.photoFramePositions[picture % 6][1], slotSizes[0], slotSizes[1])) {
                                noPhotoHit = 0;
                                // Moving more than 20 px on either axis makes this a drag instead.
                                // This is the same threshold the long press uses, so one gesture
                                // cannot be both.
                                if (Math.abs(this.imageManager.currentX[this.imageManager.activeIndex] - this.imageManager.startX[this.imageManager.activeIndex]) > 20 || Math.abs(this.imageManager.currentY[this.imageManager.activeIndex] - this.imageManager.startY[this.imageManager.activeIndex]) > 20) {
                                    this.albumStep = 200;
                                    this.pageScrollX = 0;
                                    getPanel(5, this.albumId).flingVelocity = 0.0f;
                                    this.edgeHoldFrames = 0;
                                    this.dragSourcePicture = picture;
                                    this.dragTouchId = this.imageManager.activeIndex;
                                    return result;
                                }
                            }
                        }
                    } else {
                        noPhotoHit = 1;
                    }
                    if (noPhotoHit != 0) {
                        int previousPage = this.photoPage;
                        ScrollPanel panel = getPanel(5, this.albumId);
                        panel.update(this.imageManager, true);
                        // Integer maths, multiply before divide. For example, a scroll offset of 10 on a
                        // 1280x720 view gives 10 * 1280 / 720 = 17.
                        this.pageScrollX = panel.scrollOffset * this.canvas.viewWidth / this.canvas.viewHeight;
                        this.photoPage = panel.page;
                        // Turning the page drops the selection and any leftover scroll speed.
                        if (this.photoPage != previousPage) {
                            playCursorSound();
                            this.selectedPhotoSlot = -1;
                            this.pageScrollX = 0;
                            panel.resetScroll();
                            updatePictureFlags(this.albumId);
                        }
                        // While isPanelMoving reports true for the panel, no button event is handled
                        // this frame.
                        if (isPanelMoving(panel)) {
                            return result;
                        }
                    }
                    if (isHouseButtonPressed()) {
                        clearPending();
                        fadeToScene(300, 4);
                    } else {
                        switch (this.eventCode) {
                            case 270: {
                                // Frame sprites were given selection values slot + 1, so
                                // subtracting 1 gives the slot. The page offset then turns that
                                // into the picture index.
                                int picture = (this.photoPage * 6) + (this.buttons.getTouchedId(0) - 1);
                                if (isOwned(this.albumId, picture)) {
                                    // A first tap only selects the photo. A second tap on the
                                    // already selected photo toggles its set mark, and albums that
                                    // pass isFreeAlbum skip the toggle.
                                    if (this.buttons.getTouchedId(0) - 1 != this.selectedPhotoSlot) {
                                        clearPending();
                                        this.selectedPhotoSlot = this.buttons.getTouchedId(0) - 1;
                                        this.focusedPicture = picture;
                                        break;
                                    }
                                    if (!isFreeAlbum(this.albumId)) {
                                        if (isCoverPicture(this.albumId, picture)) {
                                            int album = this.albumId;
                                            // Zeroing this album's entry is how a set photo is
                                            // unset.
                                            this.albumCovers[album] = 0;
                                            playCancelSound();
                                        } else {
                                            setCoverPicture(this.albumId, picture);
                                            playCue13();
                                        }
                                        saveGame(false);
                                    }
                                }
                                break;
                            }
                            case 310:
                                sharePetImage(this.albumId, this.selectedPhotoSlot + (this.photoPage * 6));
                                break;
                            case 550:
                                this.chosenPicture = this.selectedPhotoSlot + (this.photoPage * 6);
                                this.albumStep = 300;
                                break;
                            case 560:
                                this.dragSourcePicture = this.selectedPhotoSlot + (this.photoPage * 6);
                                this.albumStep = 400;
                                break;
                            default:
                                break;
                        }
                    }
                }
                return result;
            }
            case 200: {
                // An edgeHoldFrames of 100 or more means an edge-triggered page flip is under way. The
                // drag stays live, and when the page changes the timer drops to 0, so the edge has
                // to be held again for another flip.
                if (100 <= this.edgeHoldFrames) {
                    int previousPage = this.photoPage;
                    this.edgeHoldFrames++;
                    ScrollPanel panel = getPanel(5, this.albumId);
                    panel.update(this.imageManager, false);
                    this.pageScrollX = panel.scrollOffset * this.canvas.viewWidth / this.canvas.viewHeight;
                    this.photoPage = panel.page;
                    if (previousPage != this.photoPage) {
                        panel.resetScroll();
                        this.pageScrollX = 0;
                        this.edgeHoldFrames = 0;
                        clearPending();
                    }
                } else {
                    this.buttons.scales[10] = 0;
                    this.buttons.scales[11] = 0;
                    int deleteDistance = Math.abs((this.buttons.originX[10] + (this.buttons.widths[10] / 2)) - this.imageManager.currentX[this.dragTouchId]);
                    int moveDistance = Math.abs((this.buttons.originX[11] + (this.buttons.widths[11] / 2)) - this.imageManager.currentX[this.dragTouchId]);
                    // Enlarge the button the dragged photo hovers over
                    if (deleteDistance < moveDistance) {
                        if (deleteDistance < 80 && Math.abs((this.buttons.originY[10] + (this.buttons.heights[10] / 2)) - this.imageManager.currentY[this.dragTouchId]) < 80) {
                            this.buttons.scales[10] = 150;
                        }
                    } else if (moveDistance < 80 && Math.abs((this.buttons.originY[11] + (this.buttons.heights[11] / 2)) - this.imageManager.currentY[this.dragTouchId]) < 80) {
                        this.buttons.scales[11] = 150;
                    }
                    // The drag ends once its pointer is no longer inside the visible view
                    // rectangle. The drop target is then worked out from the last pointer
                    // position.
                    if (!this.imageManager.isPointerIn(this.dragTouchId, -this.canvas.offsetX, -this.canvas.offsetY, this.canvas.viewWidth, this.canvas.viewHeight)) {
                        int slot = 0;
                        while (slot < 6) {
                            int picture = (this.photoPage * 6) + slot;
                            // A 3x3 px rectangle around the pointer is tested against each owned
                            // slot on the current page. Empty slots never take a drop.
                            if (!isOwned(this.albumId, picture) || !ImageManager.intersects(new Rect(this.imageManager.currentX[this.dragTouchId] - 1, this.imageManager.currentY[this.dragTouchId] - 1, this.imageManager.currentX[this.dragTouchId] + 2, this.imageManager.currentY[this.dragTouchId] + 2), new Rect(this.photoFramePositions[slot][0], this.photoFramePositions[slot][1], this.photoFramePositions[slot][0] + slotSizes[0], this.photoFramePositions[slot][1] + slotSizes[1]))) {
                                slot++;
                                continue;
                            }
                            // Dropping a photo onto its own slot changes nothing and goes back to
                            // browsing.
                            if (picture != this.dragSourcePicture) {
                                clearPending();
                                // Swap the two stored photos through a temporary name
                                ImageManager files = this.imageManager;
                                String targetName = fileNameOf(this.albumId, picture);
                                String sourceName = fileNameOf(this.albumId, this.dragSourcePicture);
                                // The target name is taken, so the target file is first parked
                                // under a temporary name; the source then takes the target name
                                // and the parked file takes the source name.
                                if (files.renameStored(targetName, "_TEMP_FILE_")) {
                                    files.renameStored(sourceName, targetName);
                                    if (!files.renameStored("_TEMP_FILE_", sourceName)) {
                                        files.renameStored("_TEMP_FILE_", targetName);
                                    }
                                }
                                // The set mark belongs to a slot index, not to a file, so after
                                // the swap it is moved to whichever index now holds the marked
                                // photo.
                                if (isCoverPicture(this.albumId, picture)) {
                                    setCoverPicture(this.albumId, this.dragSourcePicture);
                                } else if (isCoverPicture(this.albumId, this.dragSourcePicture)) {
                                    setCoverPicture(this.albumId, picture);
                                }
                                reapplyPendingEntries();
                                updatePictureFlags(this.albumId);
                                this.selectedPhotoSlot = -1;
                            }
                            break;
                        }
                        // No photo slot was hit, so the drop falls to the delete and move buttons.
                        // It uses the same 80 px test on both axes as the hover scaling above,
                        // otherwise it returns to browsing.
                        if (slot >= 6) {
                            if (deleteDistance < 80 && Math.abs((this.buttons.originY[10] + (this.buttons.heights[10] / 2)) - this.imageManager.currentY[this.dragTouchId]) < 80) {
                                this.chosenPicture = this.dragSourcePicture;
                                this.albumStep = 300;
                            } else if (moveDistance < 80 && Math.abs((this.buttons.originY[11] + (this.buttons.heights[11] / 2)) - this.imageManager.currentY[this.dragTouchId]) < 80) {
                                this.albumStep = 400;
                            } else {
                                this.albumStep = 100;
                            }
                        } else {
                            this.albumStep = 100;
                        }
                    } else {
                        // Holding the drag at a screen edge flips the page
                        ScrollPanel panel = getPanel(5, this.albumId);
                        if (this.imageManager.hitAnyPointer(-this.canvas.offsetX, -this.canvas.offsetY, 100, this.canvas.viewHeight)) {
                            this.edgeHoldFrames++;
                            // The pointer must stay in the 100 px edge strip for 18 frames in a
                            // row before the panel is pushed one page, -290 to the left or +290 to
                            // the right. Leaving both strips resets the count.
                            if (this.edgeHoldFrames > 17) {
                                panel.flingVelocity = -290.0f;
                                this.edgeHoldFrames = 100;
                            }
                        } else if (this.imageManager.hitAnyPointer((this.canvas.viewWidth - 100) + (-this.canvas.offsetX), -this.canvas.offsetY, 100, this.canvas.viewHeight)) {
                            this.edgeHoldFrames++;
                            if (this.edgeHoldFrames > 17) {
                                panel.flingVelocity = 290.0f;
                                this.edgeHoldFrames = 100;
                            }
                        } else {
                            this.edgeHoldFrames = 0;
                        }
                    }
                }
                return result;
            }
            case 300:
                hideGuide();
                setYesNo("要删除照片吗？");
                this.albumStep++;
                // falls through
            case 301: {
                // The dialog answer is read only after actionBusy clears.
                if (this.actionBusy) {
                    return false;
                }
                // An balloonResult of 0 is taken as confirmation. Any other value cancels and only
                // clears the selection.
                if (this.balloonResult == 0) {
                    clearPending();
                    int album = this.albumId;
                    int picture = this.chosenPicture;
                    ImageManager.deleteFile(this.imageManager.getPngPath(fileNameOf(album, picture)));
                    ("delete picture:" + album + ", " + picture).toString();
                    if (isCoverPicture(album, picture)) {
                        this.albumCovers[album] = 0;
                    }
                    // Compaction runs after the file is deleted, so the later photos close up
                    // behind it. The panel is then released so it gets rebuilt.
                    compactAlbum(this.albumId);
                    reapplyPendingEntries();
                    this.selectedPhotoSlot = -1;
                    releasePanel(5);
                } else {
                    playCancelSound();
                    this.selectedPhotoSlot = -1;
                }
                this.albumStep = 100;
                return false;
            }
            case 400:
                this.buttons.setLayer(1);
                setCloseButton(0);
                releasePanel(7);
                this.albumStep++;
                return true;
            case 401: {
                if (isFinished()) {
                    playCancelSound();
                    this.selectedPhotoSlot = -1;
                    this.albumStep = 100;
                    resetButtonLayer();
                    setCloseButton(0);
                } else {
                    ScrollPanel panel = getPanel(7, this.albumId);
                    // Until panel 7 exists, this frame waits.
                    if (panel == null) {
                        return false;
                    }
                    markFullAlbums(panel);
                    panel.update(this.imageManager);
                    int touched = panel.findTouchedIndex(this.imageManager);
                    if (touched >= 0) {
                        // Move the dragged photo into the first free slot of the chosen album
                        String sourceName = fileNameOf(this.albumId, this.dragSourcePicture);
                        int targetAlbum = panel.getItemId(touched);
                        int freeSlot = findFreeSlot(targetAlbum);
                        // targetName is null when findFreeSlot finds no free slot in the chosen
                        // album.
                        String targetName = freeSlot < 0 ? null : fileNameOf(targetAlbum, freeSlot);
                        this.imageManager.renameStored(sourceName, targetName);
                        this.albumStep = 100;
                        clearPending();
                        this.selectedPhotoSlot = -1;
                        reapplyPendingEntries();
                        // The source album is compacted to close the slot it left. All albums'
                        // flags are then refreshed, because the target album changed too.
                        compactAlbum(this.albumId);
                        this.selectedPhotoSlot = -1;
                        releasePanel(5);
                        refreshAllPictureFlags();
                        resetButtonLayer();
                        setCloseButton(0);
                    }
                }
                return false;
            }
            default:
                return result;
        }
    }
    private void drawEditPhase() {
        tileBackgroundOffset(8);
        this.buttons.drawLayer(5);
        drawAlbumPage(this.albumId);
        // The phase comes from albumStep in hundreds: 2xx is dragging, 3xx is the delete dialog,
        // 4xx is the album picker.
        switch (this.albumStep / 100) {
            case 2: {
                // The dragged photo follows the pointer, half transparent
                this.canvas.setAlpha(128);
                GlGraphics graphics = this.canvas;
                Bitmap2 frameImage = loadSystemImage(9);
                // The 286x242 frame is centred on the pointer, since 143 = 286 / 2 and 121 = 242 /
                // 2.
                float frameX = this.imageManager.currentX[this.dragTouchId] - 143;
                float frameY = this.imageManager.currentY[this.dragTouchId] - 121;
                graphics.drawImage(frameImage, frameX, frameY, 0);
                Bitmap2 photo = loadPhoto(this.albumId, this.dragSourcePicture);
                // The 246x164 photo sits (286 - 246) / 2 + 2 = 22 px in from the frame's left and
                // 20 px down.
                int photoX = this.imageManager.currentX[this.dragTouchId] - 143 + (slotSizes[0] - slotSizes[2]) / 2 + 2;
                int photoY = this.imageManager.currentY[this.dragTouchId] - 121 + 20;
                int photoWidth = slotSizes[2];
                int photoHeight = slotSizes[3];
                drawImageScaled(photo, photoX, photoY, photoWidth, photoHeight, 0);
                // Alpha is put back so that whatever is drawn after this is opaque.
                this.canvas.setAlpha(255);
                return;
            }
            case 3:
                drawSummary();
                drawPhotoWindow(loadPhoto(this.albumId, this.chosenPicture));
                return;
            case 4:
                drawPanelList(getPanel(7, 0));
                return;
            default:
                return;
        }
    }
    private void updatePictureFlags(int album) {
        // Flags are rebuilt from scratch from the saved files, so a bit never outlives its file.
        BitmapRecycler.fillInts(this.albumFlags[album], 0);
        int count = getAlbumCapacity(album);
        for (int picture = 0; picture < count; picture++) {
            if (this.imageManager.hasSavedFile(imageFileName(album, picture))) {
                ("picture flag on:" + album + " ," + picture).toString();
                // One bit per picture. For example, picture 37 goes to word 37 / 32 = 1, bit 37 &
                // 31 = 5. Pictures past the end of the array are dropped.
                int bit = 0 + (picture * 1);
                int[] flags = this.albumFlags[album];
                if (bit >= 0) {
                    int word = bit / 32;
                    if (flags.length > word) {
                        flags[word] = flags[word] | (1 << (bit & 31));
                    }
                }
            }
        }
    }
    private void refreshAllPictureFlags() {
        for (int album = 0; album < 150; album++) {
            if (hasPet(album) || isFreeAlbum(album)) {
                updatePictureFlags(album);
            }
        }
    }
    private void compactAlbum(int album) {
        int count = getAlbumCapacity(album);
        // For each index without a saved file, the first later index with a saved file has
        // its file renamed onto this index, and its set mark follows. Changes are saved once,
        // after the whole pass.
        for (int picture = 0; picture < count; picture++) {
            if (!this.imageManager.hasSavedFile(imageFileName(album, picture))) {
                // Pull the next later photo forward into this gap
                for (int next = picture + 1; next < count; next++) {
                    if (this.imageManager.hasSavedFile(imageFileName(album, next))) {
                        this.imageManager.renameStored(fileNameOf(album, next), fileNameOf(album, picture));
                        if (isCoverPicture(album, next)) {
                            setCoverPicture(album, picture);
                        }
                        break;
                    }
                }
            }
        }
        saveGame(false);
        updatePictureFlags(album);
    }
    /**
     * The picker lists every available album except the one being viewed. The free album always
     * comes first, under id 149.
     */
    private ScrollPanel loadAlbumPanel(int excludedAlbum) {
        ScrollPanel panel = new ScrollPanel(this, 100, 1);
        panel.setPosition(32, 120);
        panel.setCellSize(510, 96);
        panel.setGrid(8, 1);
        panel.itemsPerRow = 4;
        panel.setSpacing(12, 8);
        panel.orientation = 0;
        // The free album item goes in ahead of the loop, so it is always first in the list.
        panel.setItemValue(panel.createItem("自由相册"), 0, 149);
        for (int album = 0; album < 150; album++) {
            if (hasPet(album) && album != excludedAlbum) {
                panel.setItemValue(panel.createItem(this.albumNames[album]), 0, album);
            }
        }
        panel.touchEnabled = true;
        panel.showScrollBar = true;
        panel.layout();
        panel.scrollTo(0);
        panel.overscroll = 60;
        // Scrolling decays by a factor of 0.93 per step.
        panel.friction = 0.93f;
        return panel;
    }
    /**
     * This is the album list state machine on state. It returns false while waiting for input in
     * 101, and otherwise passes on the album view's result in 201.
     */
    private boolean updateAlbumScene() {
        boolean result = true;
        switch (this.state) {
            case 0:
                playBgm(1);
                resetButtonLayer();
                clearAllButtons();
                refreshAllPictureFlags();
                releasePanel(6);
                this.state = 100;
                this.viewMode = 0;
                break;
            case 100:
                resetState();
                this.buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                this.state++;
                this.viewMode = 0;
                break;
            case 101: {
                int finished = isFinished() ? 1 : 0;
                if ((isHouseButtonPressed() ? 1 : finished) != 0) {
                    clearPending();
                    fadeToScene(300, 4);
                } else if (isMenuPressed()) {
                    openMenu(520);
                    this.state = 300;
                } else {
                    ScrollPanel panel = getPanel(6, 0);
                    if (panel != null) {
                        panel.update(this.imageManager);
                        int touched = panel.findTouchedIndex(this.imageManager);
                        if (touched >= 0) {
                            clearPending();
                            this.albumId = panel.getItemId(touched);
                            // This marks that the album view was entered from this list.
                            this.albumFromList = true;
                            this.state = 200;
                            break;
                        }
                    }
                }
                result = false;
                break;
            }
            case 200:
                // Starting at 0 makes the album view run its full setup.
                this.albumStep = 0;
                this.state++;
                break;
            case 201: {
                boolean albumResult = isDone();
                switch (this.albumStep) {
                    case 1000:
                        this.state = 100;
                        return result;
                    default:
                        result = albumResult;
                        return result;
                }
            }
            case 300:
                result = updateMenu();
                // The menu opened at 300 keeps running until isMenuOpen turns false, and then the
                // list is rebuilt.
                if (!isMenuOpen()) {
                    this.state = 100;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    /*
     * Shop screen driven by a phase state machine. 0 builds the item list, 100 lays out the buttons,
     * 101 handles input, 110 to 112 validate and confirm a purchase, 200 to 202 play the stamp
     * animation, 500 to 501 run the dialog, and 1000 shows help.
     */
    public volatile boolean loopRunning;
    int menuState;
    int stageNumber;
    public boolean dataLoaded;
    public int coinCount;
    int eventId;
    int cursorX;
    int cursorY;
    int scrollX;
    int scrollY;
    int dragTime;
    boolean stampAnimating;
    int bgmVolume;
    int seVolume;
    int vibration;
    public int subPhase;
    private int page;
    private int refillPageCount;
    private int[] pageItems;
    private float stampScale;
    private int barWidth;
    private int waitCount;
    /**
     * One count per item ID (0 to 249). The value 100 marks an item as bought and stamped, while
     * stackable counts are kept at 99 or below by the check in phase 110.
     */
    public byte[] itemCounts = new byte[250];
    public String[] categoryNames;
    public short[] itemParams;
    public String[][] petTexts;
    public int[] bgmIds;
    public int[] seIds;
    public String[][] eventTexts;
    public int[] shopItemIds;
    public int[] shopItemAmounts;
    public boolean[] shopUsesGold;
    public int[] shopPrices;
    public int[] shopUnlockLevels;
    public boolean[][] collectedFlags;
    String[] slotLabels;
    public int[] imageIds;
    public int[][] stageTable;
    private int selectedSlot;
    public short[][] mapData;
    private int currentTab;
    private int lastTab;
    int[] tempValues;
    private boolean updateShop() {
        boolean result = true;
        boolean redraw = false;
        switch (state) {
            case 0:
                {
                    playBgm(1);
                    clearAllButtons();
                    releaseAllPanels();
                    int count = 0;
                    for (int i = 0; i < shopItemIds.length; i++) {
                        if (isShopItemValid(i) && isShopItemUnlocked(i)) {
                            count++;
                        }
                    }
                    // Holds shop indices, not item IDs. The first pass counts the entries that are
                    // valid and unlocked, so the array can be sized exactly; the second pass fills
                    // it in the same order.
                    int[] items = new int[count];
                    int n = 0;
                    for (int i = 0; i < shopItemIds.length; i++) {
                        if (isShopItemValid(i) && isShopItemUnlocked(i)) {
                            items[n] = i;
                            n++;
                        }
                    }
                    pageItems = items;
                    this.page = 0;
                    currentTab = 0;
                    // Starts at 1, so the first tab switch from the paged view opens the first
                    // category list.
                    lastTab = 1;
                    scrollOffset = 0;
                    // -1 means no slot is selected. Otherwise it is 0 to 3 within the current
                    // page.
                    selectedSlot = -1;
                    state = 100;
                    redraw = true;
                    break;
                }
            case 100:
                screenFader.setFade(0, 0, 64);
                resetButtonLayer();
                buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                // tab 0 is the paged view, the other tabs are scrolling category lists
                if (currentTab == 0) {
                    setLeftArrowButton(2);
                    setRightArrowButton(3);
                    hideButtons15To18();
                    drawSlots();
                } else {
                    hideButton(2);
                    hideButton(3);
                    clearSlots();
                    setCategoryButtons(getPanel(currentTab, 0).right - widthOfImage(250) - 10);
                }
                if (!isHeaderHidden()) {
                    addImageButton(10, 86, 0, -canvas.offsetY + 10, 250);
                    if (buttons != null) {
                        setButtonY(10, getButtonHeight(0) + 5);
                    }
                }
                setButtonImage(4, 84, 630);
                alignTabButtonX();
                alignTabButtonY();
                if (isBitFlagSet(2)) {
                    buttons.visible[0] = false;
                    buttons.visible[5] = false;
                    buttons.visible[4] = false;
                    buttons.visible[10] = false;
                    setAdvice(22);
                    if (hasItem(8)) {
                        clearBitFlag(2);
                        setBitFlag(3);
                        setAdvice(23);
                    }
                }
                if (isBitFlagSet(3)) {
                    buttons.visible[0] = true;
                    buttons.visible[5] = false;
                    buttons.visible[4] = false;
                    buttons.visible[10] = false;
                }
                viewMode = 0;
                waitCount = 0;
                state++;
                redraw = true;
                break;
            case 101:
                {
                    if (isBitFlagSet(3)) {
                        pointAt(getButtonX(0), getButtonY(0));
                    } else if (isBitFlagSet(2)) {
                        if (this.page == 2) {
                            pointAt(getButtonX(21), getButtonY(21) + 50);
                        } else if (this.page < 2) {
                            showGuide(30);
                        } else if (this.page < 10) {
                            showGuide(40);
                        } else {
                            showGuide(30);
                        }
                    } else {
                        guideVisible = false;
                    }
                    boolean leaving = isHouseButtonPressed() || isFinished();
                    // Leaving the shop is blocked while tutorial 2 or 3 is active.
                    if (!(isBitFlagSet(2) || isBitFlagSet(3)) && leaving) {
                        playDecideSound();
                        fadeToScene(300, 4);
                        setTrigger5();
                        releaseAllPanels();
                        result = false;
                    } else if (eventCode == 250) {
                        state = 500;
                        playDecideSound();
                        screenFader.fadeToBlack(64);
                        viewMode = 1;
                        result = false;
                    } else if (isMenuPressed()) {
                        openMenu(30);
                        state = 1000;
                        result = false;
                    } else if (isTabButtonPressed()) {
                        playDecideSound();
                        if (currentTab == 0) {
                            currentTab = lastTab;
                            state = 100;
                        } else {
                            currentTab = 0;
                            state = 100;
                        }
                        resetSpoonFlags();
                    } else {
                        if (currentTab == 0) {
                            updateArrowButtons();
                            int previousPage = this.page;
                            ScrollPanel panel = getPanel(currentTab, 0);
                            if (isLeftArrowPressed()) {
                                panel.flingVelocity = -350.0F;
                                panel.flinging = true;
                            }
                            if (isRightArrowPressed()) {
                                panel.flingVelocity = 350.0F;
                                panel.flinging = true;
                            }
                            if (isButtonHeld(2) || isButtonHeld(3)) {
                                panel.touchBlocked = true;
                            }
                            panel.update(imageManager, true);
                            // Converts the panel position from base width to canvas width,
                            // multiplying before dividing to keep integer precision. For example,
                            // position 100 with a base width of 640 and a width of 960 gives 150.
                            scrollOffset = panel.scrollOffset * canvas.width / canvas.width;
                            this.page = panel.page;
                            // On a page change, the selection is dropped and the panel is stopped.
                            // scrollOffset is reset to 0 so the new page draws at its resting
                            // position.
                            if (this.page != previousPage) {
                                selectedSlot = -1;
                                playCursorSound();
                                panel.resetScroll();
                                scrollOffset = 0;
                            }
                            // Slot touches count only when isPanelMoving reports false for the panel.
                            if (!isPanelMoving(panel) && eventCode == 170) {
                                int slot = buttons.getTouchedId(0);
                                // Each page holds four slots, so page 2 slot 3 maps to entry 11.
                                // The check skips empty slots on a partly filled last page.
                                if (pageItems.length > this.page * 4 + slot) {
                                    // first touch selects the slot, a second touch on it opens the purchase
                                    if (selectedSlot != slot) {
                                        selectedSlot = slot;
                                        playCursorSound();
                                    } else {
                                        this.selectedItem = pageItems[this.page * 4 + selectedSlot];
                                        state = 110;
                                    }
                                }
                            }
                        } else {
                            ScrollPanel panel = getPanel(currentTab, 0);
                            panel.update(imageManager);
                            int cell = panel.findTouchedIndex(imageManager);
                            if (cell >= 0) {
                                this.selectedItem = panel.getItemId(cell);
                                state = 110;
                            }
                            if (eventCode == 660) {
                                playDecideSound();
                                int tab = buttons.getTouchedId(0);
                                ("tab:" + tab).toString();
                                if (tab == 250) {
                                    lastTab = 1;
                                    currentTab = 1;
                                }
                                if (tab == 253) {
                                    lastTab = 2;
                                    currentTab = 2;
                                }
                                if (tab == 252) {
                                    lastTab = 3;
                                    currentTab = 3;
                                }
                                if (tab == 251) {
                                    lastTab = 4;
                                    currentTab = 4;
                                }
                            }
                        }
                        result = false;
                    }
                    redraw = result;
                    break;
                }
            case 110:
                // selectedItem is a shop index. In tutorial 2, only the item with ID 8 may be
                // bought.
                if (isBitFlagSet(2) && shopItemIds[this.selectedItem] != 8) {
                    setAdvice(22);
                    state = 101;
                    break;
                }
                // In tutorial 3 nothing can be bought, so the advice is repeated and input
                // resumes.
                if (isBitFlagSet(3)) {
                    setAdvice(23);
                    state = 101;
                    break;
                }
                // A count of 100 means the item is already bought, so the purchase is refused and
                // input resumes.
                if (itemCounts[shopItemIds[this.selectedItem]] == 100) {
                    state = 101;
                    break;
                }
                // Refuses a purchase that would push an owned stack past 99. For example, 95 owned
                // plus an amount of 10 gives 105, so it is refused. The draw code marks the same
                // cases with a stamp.
                if (itemCounts[shopItemIds[this.selectedItem]] != 0
                        && itemCounts[shopItemIds[this.selectedItem]] + shopItemAmounts[this.selectedItem] > 99) {
                    state = 101;
                    break;
                }
                state++;
                redraw = true;
                break;
            case 111:
                playSe(11);
                showConfirm("\u3010" + pathNames[shopItemIds[this.selectedItem]] + "\u3011%r\u8981\u8d2d\u4e70\u5417\uff1f", -20);
                state++;
                break;
            case 112:
                if (!actionBusy) {
                    // Set before the checks, so cancelling, running short of funds, or buying a
                    // non-type-0 item all return to a fresh layout. Only type 0 overrides this and
                    // goes to the stamp animation.
                    state = 100;
                    if (isConfirmYes()) {
                        int item = this.selectedItem;
                        // Funds are checked in the item's own currency before anything is
                        // deducted. Every branch that falls short leaves the balances untouched.
                        if (shopUsesGold[item] ? !hasEnoughGold(shopPrices[item]) : !hasEnoughSilver(shopPrices[item])) {
                            playSe(11);
                            if (shopUsesGold[this.selectedItem]) {
                                setSystemMessage("\u3010\u91d1\u6c64\u5319\u3011\u4e0d\u8db3...");
                                break;
                            }
                            setSystemMessage("\u3010\u6c64\u5319\u3011\u4e0d\u8db3...");
                            break;
                        }
                        int bought = this.selectedItem;
                        if (shopUsesGold[bought]) {
                            addGold(-shopPrices[bought]);
                        } else {
                            addSilver(-shopPrices[bought]);
                        }
                        int type = getShopItemType(bought);
                        if (type == 0) {
                            int itemId = shopItemIds[bought];
                            // The bound matches the size of itemCounts, so an out-of-range ID
                            // grants nothing instead of throwing.
                            if (itemId >= 0 && 250 > itemId) {
                                // The count is cleared first, so the grant of 100 starts from
                                // zero.
                                itemCounts[itemId] = 0;
                                addItem(itemId, 100);
                            }
                        } else if (type == 1) {
                            // For type 1, the amount picks the currency. An amount of 100 or more
                            // is paid out in spoons, anything smaller in gold spoons. So 500 gives
                            // 500 spoons and 5 gives 5 gold spoons.
                            if (100 <= shopItemAmounts[bought]) {
                                addSilver(shopItemAmounts[bought]);
                            } else {
                                addGold(shopItemAmounts[bought]);
                            }
                        } else {
                            addItem(shopItemIds[bought], shopItemAmounts[bought]);
                        }
                        // Saved straight after the currency and item change, so both are stored
                        // together.
                        saveGame(false);
                        if (getShopItemType(this.selectedItem) == 0) {
                            state = 200;
                            stampScale = 1.5F;
                        }
                        guideVisible = false;
                        playBuySound();
                        break;
                    }
                    playCancelSound();
                }
                break;
            case 200:
                timers[2] = 0;
                state++;
                redraw = true;
                break;
            case 201:
                // stamp animation after a purchase
                switch (getFrameTime()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        stampScale -= 0.1F;
                        break;
                    case 4:
                        playSe(10);
                        // Writes the bought marker on the same frame the stamp sound plays.
                        itemCounts[shopItemIds[this.selectedItem]] = 100;
                        stampScale -= 0.1F;
                        break;
                    case 30:
                        stampScale = 1.0F;
                        playSe(11);
                        setSystemMessage("\u3010" + pathNames[shopItemIds[this.selectedItem]] + "\u3011%r\u5df2\u8d2d\u4e70\uff01");
                        saveGame(false);
                        break;
                    default:
                        break;
                }
                // The stamp is drawn scaled only while this is true. Frame 31 ends the animation.
                stampAnimating = getFrameTime() <= 30;
                if (!stampAnimating) {
                    state++;
                }
                break;
            case 202:
                // Waits for the purchase message to close. In tutorial 2, buying is the step that
                // moves on to tutorial 3.
                if (!busy) {
                    if (isBitFlagSet(2)) {
                        clearBitFlag(2);
                        setBitFlag(3);
                        setAdvice(23);
                        buttons.visible[0] = true;
                    }
                    state = 100;
                }
                break;
            case 500:
                barWidth = 0;
                state++;
                redraw = true;
                break;
            case 501:
                redraw = updateShopState();
                switch (barWidth) {
                    // 1000 closes the dialog and stays in the shop, while 1001 leaves to scene
                    // 300.
                    case 1000:
                        viewMode = 0;
                        state = 100;
                        break;
                    case 1001:
                        viewMode = 0;
                        fadeToScene(300, 4);
                        break;
                    default:
                        break;
                }
                break;
            case 1000:
                redraw = updateMenu();
                if (!isMenuOpen()) {
                    state = 100;
                }
                break;
            default:
                break;
        }
        return redraw;
    }
    private boolean isShopItemUnlocked(int index) {
        // A level of 0 or below is always available. While tutorial flag 50 is set, every shop
        // entry is unlocked.
        return shopUnlockLevels[index] <= 0 || isBitFlagSet(50);
    }
    private ScrollPanel loadItemPanel(int category) {
        // Uses the same filter as the fill loop below, so the cell count matches the cells set.
        int count = 0;
        for (int i = 0; i < shopItemIds.length; i++) {
            if (isShopItemValid(i) && isShopItemUnlocked(i) && isInCategory(shopItemIds[i], category)) {
                count++;
            }
        }
        ScrollPanel panel = new ScrollPanel(this, count, 1);
        panel.setGrid(6, 1);
        panel.setSpacing(12, 8);
        panel.setCellSize(510, 96);
        panel.setPosition(canvas.centerX(panel.contentWidth() + 60), 246);
        panel.itemsPerRow = 0;
        panel.orientation = 0;
        for (int i = 0; i < shopItemIds.length; i++) {
            if (isShopItemValid(i) && isShopItemUnlocked(i) && isInCategory(shopItemIds[i], category)) {
                // i is a shop index, the same kind of value that drawShop and updateShop read back
                // through getValue.
                panel.setItemValue(panel.createItem(""), 0, i);
            }
        }
        panel.touchEnabled = true;
        panel.showScrollBar = true;
        panel.layout();
        panel.scrollTo(0);
        panel.overscroll = 60;
        panel.friction = 0.93F;
        return panel;
    }
    private void updateArrowButtons() {
        updateButton(2);
        updateButton(3);
    }
    private void drawShop() {
        int titleX = canvas.centerX(widthOfImage(89)) + 45;
        int titleY = -canvas.offsetY;
        canvas.drawImage(loadSystemImage(89), titleX, titleY, 0);
        ScrollPanel panel = getPanel(currentTab, 0);
        if (currentTab != 0) {
            if (panel != null) {
                panel.drawScrollBar();
                panel.clip();
                for (int i = 0; i < panel.itemCount; i++) {
                    if (panel.isVisible(i)) {
                        Rect rect = panel.getItemRect(i, false);
                        if (rect != null) {
                            int left = rect.left;
                            int top = rect.top;
                            int width = rect.width();
                            int height = rect.height();
                            int centerY = top + height / 2;
                            int shopIndex = panel.getItemId(i);
                            int itemId = shopItemIds[shopIndex];
                            drawPanel(left, top, width, height);
                            canvas.setFontSize(26);
                            // Disabled cells are drawn with grey text.
                            if (panel.enabled[i]) {
                                canvas.setColor(0, 0, 0);
                            } else {
                                canvas.setColor(128, 128, 128);
                            }
                            int nameX = left + 140;
                            canvas.drawString(pathNames[itemId], (float) nameX, (float) centerY, 2);
                            Bitmap2 icon = loadGoodsIcon(goodsIconNames[itemId]);
                            if (icon != null) {
                                int iconX = left + 80;
                                // Without a badge, the icon moves 15 pixels left into the space
                                // the badge would take.
                                if (!hasBadge(itemId)) {
                                    iconX -= 15;
                                }
                                // Icons are drawn at half size, or two-thirds size for large
                                // icons.
                                int iconWidth = icon.width / 2;
                                int iconHeight = icon.height / 2;
                                if (isFood(itemId)) {
                                    iconWidth = icon.width * 2 / 3;
                                    iconHeight = icon.height * 2 / 3;
                                }
                                canvas.drawImage(icon, iconX, centerY, iconWidth, iconHeight, 3);
                            }
                            if (hasBadge(itemId)) {
                                canvas.drawImage(getBadgeImage(itemId), left, top, 0);
                            }
                            int priceX = left + width - 10;
                            if (shopUsesGold[shopIndex]) {
                                drawNumber(shopPrices[shopIndex], (float) priceX, (float) centerY, 1, 6);
                            } else {
                                drawNumber(shopPrices[shopIndex], (float) priceX, (float) centerY, 2, 6);
                            }
                            // The stamp appears under the same two conditions that make phase 110
                            // refuse the purchase.
                            if (itemCounts[itemId] == 100) {
                                Bitmap2 stamp = loadSystemImage(87);
                                int stampWidth = stamp.width / 2;
                                int stampHeight = stamp.height / 2;
                                canvas.drawImage(stamp, left + width - 45, centerY, stampWidth, stampHeight, 3);
                            } else if (hasItem(itemId) && itemCounts[itemId] + shopItemAmounts[shopIndex] > 99) {
                                Bitmap2 stamp = loadSystemImage(87);
                                int stampWidth = stamp.width / 2;
                                int stampHeight = stamp.height / 2;
                                canvas.drawImage(stamp, left + width - 45, centerY, stampWidth, stampHeight, 3);
                            }
                        }
                    }
                }
                canvas.resetClip();
            }
        } else if (panel != null) {
            // draws the previous, current and next page, four slots each
            for (int i = -4; i < 8; i++) {
                int index = BitmapRecycler.wrap(page * 4 + i, refillPageCount * 4);
                // The wrapped index is still bounds-checked because the last page can have fewer
                // than four items.
                if (index >= 0 && pageItems.length > index) {
                    int shopIndex = pageItems[index];
                    int itemId = shopItemIds[shopIndex];
                    int column = (i + 4) % 4;
                    int pageOffset = (i + 4) / 4 - 1;
                    int frameImage = 91;
                    if (shopUsesGold[shopIndex]) {
                        frameImage = 92;
                    }
                    int frameWidth = widthOfImage(frameImage);
                    int frameHeight = heightOfImage(frameImage);
                    int slotX = slotPositions[column][0];
                    int x = pageOffset * canvas.width + slotX - scrollOffset;
                    // Skips frames that lie fully outside the visible horizontal range.
                    if (canvas.getRight() >= x && x + frameWidth >= -canvas.offsetX) {
                        int y = slotPositions[column][1];
                        int centerX = x + frameWidth / 2;
                        int centerY = y + frameHeight / 2;
                        canvas.drawImage(loadSystemImage(frameImage), x, y, 0);
                        canvas.drawImage(loadGoodsIcon(goodsIconNames[itemId]), centerX, centerY + 3, 3);
                        if (hasBadge(itemId)) {
                            canvas.drawImage(getBadgeImage(itemId), x + 20, y + 85, 0);
                        }
                        setFontSize22();
                        canvas.resetColor();
                        canvas.drawString(pathNames[itemId], (float) centerX, (float) (y + 52), 3);
                        int price = shopPrices[shopIndex];
                        float priceX = x + 220;
                        float priceY = y + 241;
                        int priceType = shopUsesGold[shopIndex] ? 1 : 2;
                        drawNumber(price, 8.0F + priceX, priceY, priceType, 6);
                        // selectedSlot is 0 to 3, so only the current page's slot can show the
                        // animated stamp. The scale is restored right after, so later drawing is
                        // not scaled.
                        if (i == selectedSlot && stampAnimating) {
                            canvas.setScale(stampScale);
                            canvas.drawImage(loadSystemImage(87), centerX, centerY, 19);
                            canvas.resetScale();
                        } else if (itemCounts[itemId] == 100) {
                            canvas.drawImage(loadSystemImage(87), centerX, centerY, 3);
                        } else if (hasItem(itemId) && itemCounts[itemId] + shopItemAmounts[shopIndex] > 99) {
                            canvas.drawImage(loadSystemImage(87), centerX, centerY, 3);
                        }
                    }
                }
            }
            int footerWidth = widthOfImage(296);
            heightOfImage(296);
            int footerX = centerX(footerWidth);
            canvas.drawImage(loadSystemImage(296), footerX, 726.0F, 0);
            // The description is shown only while a slot is selected. The cursor is skipped while
            // the page is sliding, so it does not sit at the resting position of a moving slot.
            if (selectedSlot >= 0) {
                int shopIndex = pageItems[page * 4 + selectedSlot];
                int itemId = shopItemIds[shopIndex];
                setFontSize28();
                canvas.resetColor();
                int textY = canvas.getOriginY() + 726 + 45;
                imageManager.drawWrappedText(canvas, itemTexts[itemId][0], footerX + 70, textY, 60);
                if (scrollOffset == 0) {
                    drawSlotCursor(selectedSlot);
                }
            }
            drawPageNumber(page + 1, refillPageCount);
        }
    }
    private void drawSlotCursor(int slot) {
        int x = slotPositions[slot][0] - 5;
        int y = slotPositions[slot][1] - 5;
        canvas.drawImage(loadSystemImage(184), x, y, 0);
        // The highlight overlay pulses with frameCount. Alpha goes back to 255 so the following
        // drawing is not faded.
        canvas.setAlpha(ImageManager.pingPong(frameCount, 16) * 16);
        canvas.drawImage(loadSystemImage(185), x, y, 0);
        canvas.setAlpha(255);
    }
    private String getBgTileName(int index) {
        int currentBg = getCurrentBg();
        String folder;
        // Backgrounds 2, 3 and 4 use folders "01" to "03", and any other value uses "00".
        switch (currentBg) {
            case 2:
                folder = "01";
                break;
            case 3:
                folder = "02";
                break;
            case 4:
                folder = "03";
                break;
            default:
                folder = "00";
                break;
        }
        String size = isLowQualityMode() ? "small" : "large";
        // The snow variant is used only for background 0 with snow enabled. For example,
        // background 3 on a small screen resolves under "image/bg/02/default/small/".
        return String.format("image/bg/%s/%s/%s/%s.png", folder, snowSeason && currentBg == 0 ? "snow" : "default", size,
                BitmapRecycler.zeroPad(index, 2));
    }
    int fillBowlSlot;
    public int scrollPos;
    public int action;
    private int equipSlot;
    private boolean barVisible;
    private int activeGroup;
    private int balloonOffsetY;
    private String balloonText;
    public String[] choiceTexts;
    String[] animNames2;
    int delayAfterScroll;
    public int eventCode2;
    // Shop screen state machine: loads the item list, handles purchases and the web page.
    private boolean updateShopState() {
        // barWidth is the shop state. 0 and 1 fetch the item list, 50 to 52 show an error and fade
        // out, 100 to 103 run the item menu and purchases, and 200 to 210 open the web page. Cases
        // that break out of this switch fall through to state 100.
        switch (barWidth) {
            case 0:
                // Setup runs only once the fader is no longer black.
                if (!screenFader.isFadingOut()) {
                    screenFader.setFade(0, 0, 64);
                    buttons.clear();
                    scroller = new BillingManager(this);
                    BillingManager purchaseManager1 = scroller;
                    // The failure text is preset, so state 50 shows it unless a later step
                    // replaces scroller.status.
                    purchaseManager1.status = "道具列表获取失败%r请确认网络状态%r稍后重试";

                    // With no network no query is posted and the result is set to 1 at once.
                    if (!purchaseManager1.game.activity.isNetworkAvailable()) {
                        purchaseManager1.setResultCode(1);
                    } else {
                        switch (purchaseManager1.state) {
                            case 8: {
                                purchaseManager1.setResultCode(-1);
                                GActivity activity = purchaseManager1.game.activity;

                                // Any queued task is removed before the new inventory query is
                                // posted.
                                if (activity.workHandler != null && activity.pendingTask != null) {
                                    activity.workHandler.removeCallbacks(activity.pendingTask);
                                    activity.pendingTask = null;
                                }

                                purchaseManager1.inventory = null;
                                purchaseManager1.postToUi(new InventoryQueryTask(purchaseManager1));
                                break;
                            }
                            case 10: {
                                purchaseManager1.setResultCode(1);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    setCountDownFrameTimer(400);
                    viewMode = 1;
                    barWidth++;
                    return false;
                }
                return false;

            case 1:
                // When isWaitOver(0) holds before an answer arrives, the result is forced
                // to 1 and the error path is taken.
                if (isWaitOver(0)) {
                    scroller.setResultCode(1);
                    barWidth = 50;
                    return false;
                } else if (!activity.waitingResult) {
                    switch (scroller.game.activity.adState) {
                        case 0:
                            barWidth = 100;
                            return true;
                        default:
                            barWidth = 50;
                            return true;
                    }
                }
                return false;

            case 50:
                hideGuide();
                setSystemMessage(scroller.status);
                barWidth++;
                return false;

            case 51:
                if (!busy) {
                    screenFader.fadeToBlack(64);
                    barWidth++;
                }
                return false;

            case 52:
                if (!screenFader.isFadingOut()) {
                    barWidth = 1000;
                }
                return false;

            case 100:
                buttons.clear();
                setCloseButton(1);
                setHouseButton(5);

                // Buttons 20 to 23 carry the item index 0 to 3 as their parameter, so
                // getButtonParam(0) returns the item index. Only items where isOwned is true get a
                // button.
                for (int i = 0; i < 4; i++) {
                    int slot = i + 20;
                    if (scroller.isOwned(i)) {
                        int width = widthOfImage(92);
                        int height = heightOfImage(92);
                        defineTouchArea(slot, buttonPos[i][0], buttonPos[i][1],
                                width, height, 170, i);
                    }
                }

                setButtonImage(10, 283, 280);
                placeButton(10, canvas.centerX(buttons.widths[10]), 740);

                barWidth++;
                return false;

            case 101:
                // Finishing fades to black through 51 and 52. Cancelling goes to 1001. Neither
                // 1000 nor 1001 matches a case, so this method does nothing further once either is
                // reached.
                if (isFinished()) {
                    clearPending();
                    barWidth = 51;
                    return false;
                }

                if (isHouseButtonPressed()) {
                    clearPending();
                    barWidth = 1001;
                    return false;
                }

                switch (eventCode) {
                    case 280:
                        clearPending();
                        barWidth = 200;
                        break;

                    case 170: {
                        clearPending();
                        equipSlot = buttons.getTouchedId(0);
                        BillingManager billingState = scroller;
                        int sku = equipSlot;

                        boolean canPurchase = true;
                        billingState.status = "无法购买";

                        // A negative or out-of-range index, a null or empty product id, or a price
                        // of zero or less blocks the purchase. The state then stays at 101 with no
                        // message.
                        if (sku < 0) {
                            canPurchase = false;
                        } else if (billingState.skus.length <= sku) {
                            canPurchase = false;
                        } else {
                            String productId = billingState.skus[sku];
                            if (productId == null) {
                                canPurchase = false;
                            } else if (productId.equals("")) {
                                canPurchase = false;
                            } else {
                                int priceMicros = billingState.getPrice(productId);
                                if (priceMicros <= 0) {
                                    canPurchase = false;
                                    new StringBuilder("gold ").append(productId).append(":").append(billingState.getPrice(productId));
                                }
                            }
                        }

                        if (canPurchase) {
                            String productId = billingState.skus[sku];
                            // Offline or not, the state moves to 102, which waits for
                            // activity.adState and then shows either the purchase message or
                            // scroller.status.
                            if (!billingState.game.activity.isNetworkAvailable()) {
                                billingState.setResultCode(1);
                                billingState.status = "无法购买%r请确认网络状态%r稍后重试";
                            } else {
                                billingState.setResultCode(-1);
                                billingState.postToUi(new PurchaseTask(billingState, productId));
                            }
                            barWidth++;
                            return false;
                        }
                        break;
                    }

                    default:
                        break;
                }

                return false;

            case 102: {
                // While this is true, drawShopItems draws the cursor on the chosen item.
                barVisible = true;
                BillingManager purchaseManager = scroller;
                int adStatus = -1;

                if (!purchaseManager.game.activity.waitingResult) {
                    adStatus = purchaseManager.game.activity.adState;
                }

                // adStatus stays -1 while activity.waitingResult is true, so this state keeps
                // polling. Success goes back to 100 so the item buttons are rebuilt. Any other
                // result shows the status text and waits in 103 until the message is closed.
                if (adStatus >= 0) {
                    barVisible = false;

                    switch (adStatus) {
                        case 0: {
                            BillingManager purchaseManager2 = scroller;
                            int slot = equipSlot;
                            setSystemMessage(purchaseManager2.itemTitles[slot] + "%r已购入！");
                            barWidth = 100;
                            return false;
                        }
                        default:
                            setSystemMessage(scroller.status);
                            barWidth++;
                            return false;
                    }
                }

                return false;
            }

            case 103:
                if (!busy) {
                    break;
                }
                return false;

            case 200: {
                int connectionStatus = 1;
                InfoDialog overlay = activity.webOverlay;
                // An overlay that is already loading is not restarted; state 201 just waits for
                // it. No connected active network shows the message and moves to 210. Otherwise a
                // new WebLoadTask starts.
                if (overlay.checking) {
                    connectionStatus = 0;
                } else {
                    ConnectivityManager connectivity = (ConnectivityManager) overlay.activity.getSystemService("connectivity");
                    if (connectivity.getActiveNetworkInfo() != null
                            ? !connectivity.getActiveNetworkInfo().isConnected() : true) {
                        connectionStatus = 2;
                    } else {
                        overlay.checking = true;
                        overlay.hasPendingAction = false;
                        new ConnectionCheckTask(overlay).execute(new Void[0]);
                    }
                }

                if (connectionStatus == 2) {
                    setSystemMessage("通信失败%r请确认网络状态%r稍后重试");
                    barWidth = 210;
                    return false;
                }

                barWidth++;
                return false;
            }

            case 201: {
                GActivity activity = this.activity;
                // The flag is cleared before posting, so each request posts only one refresh.
                if (activity.webOverlay.dismissed) {
                    activity.webOverlay.dismissed = false;
                    InfoDialog overlay = activity.webOverlay;
                    overlay.handler.post(overlay.callback = new LoadUrlRunnable(overlay));
                }

                if (!this.activity.webOverlay.checking) {
                    if (this.activity.webOverlay.hasPendingAction) {
                        setSystemMessage("通信失败%r请确认网络状态%r稍后重试");
                        barWidth = 210;
                        return false;
                    }
                    barWidth++;
                    return false;
                }
                return false;
            }

            case 202: {
                InfoDialog overlay = activity.webOverlay;
                // The page stays shown until its close button returns to this scene.
                overlay.game = this;
                break;
            }

            case 210:
                if (!busy) {
                    break;
                }
                return false;

            default:
                return false;
        }

        barWidth = 100;
        return false;
    }
    private void drawShopItems() {
        int x = centerBetween(widthOfImage(89), getButtonRight(0), getButtonX(5));
        int y = -canvas.offsetY;
        canvas.drawImage(loadSystemImage(89), x, y, 0);

        if (scroller != null && scroller.isInventoryLoaded()) {
            for (int i = 0; i < 4; i++) {
                if (scroller.isOwned(i)) {
                    // For i in 0 to 3 this row equals i, so button and drawing positions match.
                    int row = (i + 4) % 4;
                    int w = widthOfImage(92);
                    int h = heightOfImage(92);
                    int left = buttonPos[row][0];
                    int top = buttonPos[row][1];
                    // For example w 200 and left 10 give centerX 110. The title is drawn 52 below
                    // the top and the price 241 below.
                    int centerX = left + w / 2;
                    int centerY = h / 2 + top;

                    canvas.drawImage(loadSystemImage(92), left, top, 0);
                    canvas.drawImage(loadSystemImage(scroller.itemCodes[i]), centerX, centerY, 3);
                    canvas.resetDrawState();
                    setFontSize22();
                    canvas.drawString(scroller.itemTitles[i], (float) centerX, (float) (top + 52), 3);
                    canvas.setFontSize(32);
                    String priceText = scroller.getPriceText(scroller.skus[i]);
                    canvas.drawStyledString(priceText, centerX, top + 241, 3, 32, 32, 16, 16, 16, 0);
                }
            }

            if (barVisible) {
                drawSlotCursor(equipSlot);
            }
        }
    }
    private boolean buyRoom(int index) {
        int price = roomPrices[index];

        // While counters[15] is above zero each reset costs half and uses up one count. A base
        // cost of 300 then charges 150.
        if (counters[15] > 0) {
            counters[15] = BitmapRecycler.countDown(counters[15]);
            price /= 2;
        }

        addGold(-price);
        setBitFlag(index + 50);

        // All 30 cells of this slot become -1, and the game is saved.
        for (int i = 0; i < 30; i++) {
            roomGoods[index][i] = -1;
        }

        saveGame(false);
        return true;
    }
    private int pickNextWaypoint(int layer, int row, int current) {
        if (hasLayerAt(layer)) {
            int[][] rows = getWalkPoints(layer);
            if (rows.length > 0) {
                int[][] table = walkLinks[layer];
                pick: {
                    // During a special event the table is playgroundWalkLinks[playgroundLayout], or an empty
                    // table, which offers no other value, when there is no free pet table. With
                    // slot 50 locked on layer 0, smallGardenWalkLinks takes priority over both.
                    if (isPlayground()) {
                        if (!hasPlaygroundMap()) {
                            table = new int[0][0];
                            break pick;
                        }
                        table = playgroundWalkLinks[playgroundLayout];
                    }
                    if (!isBitFlagSet(50) && layer == 0) {
                        table = smallGardenWalkLinks;
                    }
                }

                // A negative row picks a random row. The result is clamped to the layer's row
                // range.
                int index = BitmapRecycler.clamp(row < 0
                        ? BitmapRecycler.randomRange(0, rows.length - 1) : row, 0, rows.length - 1);
                int[] rolls = index < table.length ? BitmapRecycler.copy(table[index]) : new int[0];

                BitmapRecycler.shuffle(rolls);

                // Returns the first shuffled value that differs from current. When every value
                // equals current, current is returned.
                for (int i = 0; i < rolls.length; i++) {
                    if (rolls[i] != current) {
                        return rolls[i];
                    }
                }

                return current;
            }
        }
        // A missing or empty layer yields 0.
        return 0;
    }
    private static int getAnchorOffsetY(Stage stage, int index) {
        if (stage == null) {
            return 0;
        }
        return stage.getAttribute(index + 4);
    }
    // The three timestamps are stored as 8-byte values from offset 200.
    private int serializeTimestamps(boolean save, byte[] data) {
        if (save) {
            for (int i = 0; i < 3; i++) {
                // The three values sit at offsets 200, 208 and 216. The method returns 280 whether
                // saving or loading.
                ImageManager.writeLong(timestamps[i], data, i * 8 + 200);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                timestamps[i] = ImageManager.readLong(data, i * 8 + 200);
            }
        }

        return 280;
    }
    // Count followed by the queued values, in a fixed 44-byte block.
    private int serializeVisitorQueue(boolean save, byte[] data, int offset) {
        int pos;

        if (save) {
            ImageManager.writeInt(visitorQueue.size, data, offset, 4);
            pos = offset + 4;

            for (int i = 0; i < visitorQueue.size; i++) {
                ImageManager.writeInt(visitorQueue.get(i), data, pos, 4);
                pos += 4;
            }
        } else {
            // Emptying the queue first means loading replaces its contents instead of appending to
            // them.
            visitorQueue.size = 0;
            int count = ImageManager.readInt(data, offset, 4);
            pos = offset + 4;
            for (int i = 0; i < count; i++) {
                int value = ImageManager.readInt(data, pos, 4);
                visitorQueue.add(value);
                pos += 4;
            }
        }

        return offset + 44;
    }
    private Stage loadPetAnime(int petindex, String name) {
        if (name == null) {
            return null;
        }

        // The cache override changes only the image file name; the animation is always loaded
        // under the original name.
        String overrideName = (String) cache.get(name);

        Stage anime = loadAnimation(petAnimeDirs[petindex] == null ?
                "anime/pets/000/" + name :
                "anime/" + petAnimeDirs[petindex] + name);

        if (anime == null) {
            return null;
        }

        String imageName = overrideName != null ? overrideName : name;

        // With no image directory set, pet 7 reads from anime/pets/007/. The default animation
        // directory is shared by all pets.
        Bitmap2 image = loadImage(petImageDirs[petindex] == null ?
                "anime/pets/" + BitmapRecycler.zeroPad(petindex, 3) + "/" + imageName :
                "anime/" + petImageDirs[petindex] + imageName);

        if (image == null) {
            return null;
        }

        // The loaded image replaces the animation's first image. A null from either load returns
        // null.
        anime.images[0] = image;
        return anime;
    }
    private Stage loadGoodsAnime(String animePath, String imagePath) {
        Stage anime = loadAnimation("anime/goods/" + animePath);

        if (anime == null) {
            ("!!!!anime is null:" + animePath).toString();
            return null;
        }

        Bitmap2 image = loadImage("anime/goods/" + imagePath);

        if (image == null) {
            ("!!!!image is null:" + imagePath).toString();
            return null;
        }

        anime.images[0] = image;
        return anime;
    }
    private void setSingleShotY(int slot, float a) {
        // A negative slot writes the shared freeShotRect instead of a row of shotRects.
        if (slot < 0) {
            freeShotRect[1] = a;
        } else {
            shotRects[slot][1] = a;
        }
    }
    private void drawSilverNumber(int index, float x, float y, int param) {
        drawNumber(index, x, y, 5, param);
    }
    private void setSlotItem(int index, int value) {
        dismissPetsOnSlot(index);

        slotGoods[index] = value;

        if (unlocked[value]) {
            addItem(value, -1);
        }

        // Setting slot 0 resets counters[9] and setting slot 7 resets counters[11], before saving.
        if (index == 0) {
            counters[9] = 0;
        }
        if (index == 7) {
            counters[11] = 0;
        }
        saveGame(false);
    }
    private void drawPanel(int a, int b, int c, int d) {
        drawFrameBox(81, 80, 80, a, b, c, d);
    }
    private void addFrameWithSize(int index, int image, int x, int y, int event) {
        addImageButton(index, image, x, y, event);
        setButtonWH(index);
    }
    private void addFrame(int index, int x, int y, int w, int h, int event) {
        defineTouchArea(index, x, y, w, h, event, 0);
    }
    private void defineTouchArea(int index, int x, int y, int w, int h, int event, int value) {
        // Does nothing while buttons is null.
        if (buttons != null) {
            buttons.addArea(index, 1000, 1000, x, y, w, h, event, value);
        }
    }
    private void showConfirm(String text, int offset) {
        actionBusy = true;
        balloonText = text;
        balloonResult = 0;
        balloonOffsetY = offset;

        int width = widthOfImage(297);
        int height = heightOfImage(297);
        centerX(width);

        int buttonTop = centerY(height) + offset;

        buttons.clear();
        int buttonWidth = widthOfImage(47);
        heightOfImage(47);
        // The two buttons are centred in the left and right halves of the screen, each moved 20
        // toward the middle, and placed 10 below the box.
        int leftX = centerBetween(buttonWidth, 0, canvas.screenWidth / 2) + 20;
        int buttonY = buttonTop + height + 10;

        setButtonImage(58, 47);
        placeButton(58, leftX, buttonY);
        int rightX = centerBetween(buttonWidth, canvas.screenWidth / 2, canvas.screenWidth) - 20;

        setButtonImage(59, 45);
        placeButton(59, rightX, buttonY);
        waitTimers[3] = 5;
    }
    private void drawBackground(Bitmap2 image) {
        int y = -canvas.offsetY - 2;
        drawTiled(image, y, 0);
    }
    // Repeats the image across the screen width.
    private void drawTiled(Bitmap2 image, int y, int anchor) {
        int x = -canvas.offsetX;
        int tileWidth = image.width;

        // Always draws at least once, starting at the visible left edge, until the right edge is
        // covered.
        do {
            canvas.drawImage(image, x, y, anchor);
            x += tileWidth;
        } while (x < canvas.getRight());
    }
    private void markFullAlbums(ScrollPanel panel) {
        if (panel == null) {
            return;
        }
        for (int i = 0; i < panel.itemCount; i++) {
            int index = panel.getItemId(i);

            // An item is grayed when its price level exceeds countSetBits for it.
            if (getAlbumCapacity(index) <= countSetBits(index)) {
                panel.enabled[i] = true;
            } else {
                panel.enabled[i] = false;
            }
        }
    }
    private void runGardenStep(boolean skipPlayback) {
        for (int i = 0; i < 150; i++) {
            if (active[i]) {
                // Field 3 counts down by one per call and stays within 0 to Short.MAX_VALUE. Field
                // 2 counts down only while positive; on reaching zero the pet is rewarded and
                // queued.
                petStats[i][3] = (short) BitmapRecycler.addClamped(petStats[i][3], 0, Short.MAX_VALUE, -1);
                if (petStats[i][2] > 0) {
                    --petStats[i][2];
                    if (petStats[i][2] <= 0) {
                        dismissPet(i, true);
                        dismissedPetQueue.add(i);
                    }
                }
            }
        }

        int count = getBowlFood(1);
        // skipPlayback skips slots 7 to 13 and both counter bumps, but slots 0 to 6 are still
        // updated. A negative count skips that group.
        if (count >= 0 && !skipPlayback) {
            for (int i = 7; i < 14; i++) {
                attractVisitors(i, count);
            }
            if (count >= 0 && !skipPlayback) {
                consumeBowlFood(1);
            }
        }
        int count0 = getBowlFood(0);
        if (count0 >= 0) {
            for (int i = 0; i < 7; i++) {
                attractVisitors(i, count0);
            }
            if (count0 >= 0 && !skipPlayback) {
                consumeBowlFood(0);
            }
        }
    }
    // Slider drag: slider[4] holds the knob position within the slider width.
    private void dragSlider(int[] slider) {
        int x = slider[0];
        int y = slider[1];
        int width = slider[2];
        int height = slider[3];

        // The touch area reaches 50 beyond each end so drags past the ends still register. A touch
        // at x 80 on a slider starting at 100 gives -20, which is clamped to 0.
        if (imageManager.hitAnyPointer(x - 50, y, width + 100, height)) {
            slider[4] = imageManager.currentX[imageManager.activeIndex] - x;
            waitTimers[1] = 10;
        }

        slider[4] = BitmapRecycler.clamp(slider[4], 0, width);
    }
    private static void setSliderValue(int[] array, int percent) {
        // Multiplies before dividing: width 300 at 40 percent gives 120.
        array[4] = array[2] * percent / 100;
    }
    private boolean isAdviceShown() {
        return activeGroup != 0;
    }
    private boolean isPresentFlagOn(int index) {
        return isExtraFlagSet(presentIds[index]);
    }
    private void drawPanelRows() {
        if (isAdviceShown()) {
            // The panel is the sum of row heights plus 60, with 30 of padding at the top. Rows
            // stop at the first negative index or after 64.
            int height = cellCounts[activeGroup] + 60;
            int x = centerX(480);
            int y = centerY(height);

            drawPanel(x, y, 480, height);

            int top = y + 30;
            for (int i = 0; i < 64 && helpRowKinds[activeGroup][i] >= 0; i++) {
                // The tag packs group and row, so group 2 row 3 gives 131075.
                drawPanelCell(helpRowKinds[activeGroup][i] + 1, activeGroup << 16 | i, (float) x, (float) top, 480);
                top = cellValues[activeGroup][i] + top;
            }
        }
    }
    // Advances the pet's two-bit value for the current day and stores it as two flags.
    private void refreshPetFlags(int index) {
        int days = getChallengeDays();
        // The value ends within 0 to 3. For day 4 it is stored in flags 8 (low bit) and 9 (high
        // bit), so a value of 2 clears 8 and sets 9.
        int bits = BitmapRecycler.clamp(BitmapRecycler.addClamped(getDailyRewardCount(index, days), 0, 3, 1), 0, 3);
        boolean lowBit = (bits & 1) != 0;
        boolean highBit = (bits & 2) != 0;
        int base = days * 2;
        if (lowBit) {
            setBitmapFlag(index, base + 0);
        } else {
            clearBitmapFlag(index, base + 0);
        }
        if (highBit) {
            setBitmapFlag(index, base + 1);
        } else {
            clearBitmapFlag(index, base + 1);
        }
    }
    private int getPetFlags(int index) {
        return getDailyRewardCount(index, getChallengeDays());
    }
    private void hideGuide() {
        guideVisible = false;
    }
	boolean stateFlag;
	boolean updateFlag;
	int tabState;
	boolean dialogShown;
	int listSelection;
	public int modeTimer;
	public int modeStep;
	public int modeCounter;
	public int modeResult;
	private int dressUpScrollX;
	int[] layoutX;
	int[] layoutY;
	int[][] spriteFrames;
	int[] markerX;
	int[] markerY;
	int[] markerStates;
	private boolean saving;
	private Stage[] animeSlots;
	public Bitmap2[] cachedImages;
	public String[] cachedImageNames;
	public int[] cachedImageTypes;
	public String[] cacheKeys;
	public int[] cacheSlots;
	public long[] cacheTimes;
	// The bit flag block always lives at offset 280 of the save data.
	private int serializeBitFlags(boolean save, byte[] data, int offset) {
		int index = 0;
		if (save) {
			for (/**/; index < 50; index++)
				ImageManager.writeInt(bitFlags[index], data, (index * 4 + 280), 4);
		} else {
			for (/**/; index < 50; index++)
				bitFlags[index] = ImageManager.readInt(data, (index * 4 + 280), 4);
		}
		// End of the block is 280 + 50 * 4 = 480. save() passes this to serializeItemCounts, so the flag bytes
		// begin at 480.
		return 480;
	}
	private static int getSliderKnob(int[] is) {
		return is[4];
	}
	private static int setSliderKnob(int[] is, int i) {
		is[4] = i;
		return i;
	}
	private Stage loadAssignedItemAnime(int i, String string) {
		int index = getAssignedItem(i);
		return !isTreasureId(index) ? null : loadAnime(index, string);
	}
	/**
	 * Sheet slots for cached keys start at 3: cache entry 0 maps to sheet slot 3. The loop only
	 * exits on a hit or after loading into a free entry. When there is no free entry, it releases
	 * the entry with the oldest nonzero time and tries again.
	 */
	private Bitmap2 loadPackedImage(String string, int frame) {
		loadingBusy = true;
		int slot;
		for (;;) {
			int found = BitmapRecycler.indexOf(cacheKeys, string);
			if (found >= 0) {
				cacheTimes[found] = System.currentTimeMillis();
				slot = cacheSlots[found];
				break;
			}
			int free = BitmapRecycler.indexOf(cacheKeys, null);
			if (free >= 0) {
				slot = free + 3;
				imageManager.loadPage(slot, string);
				cacheKeys[free] = string;
				cacheSlots[free] = slot;
				cacheTimes[free] = System.currentTimeMillis();
				break;
			}
			// no free entry: release the least recently used one
			int oldest = -1;
			long l = Long.MAX_VALUE;
			long[] times = cacheTimes;
			int length = times.length;
			for (int i = 0; i < length; i++) {
				if (times[i] != 0L) {
					if (times[i] < l) {
						l = times[i];
						oldest = i;
					}
				}
			}
			releaseCachedSprite(oldest);
		}
		Bitmap2 sprite = null;
		// A frame index past the sheet's frame count returns null without cutting.
		if (imageManager.pageSizes[slot] <= frame)
			loadingBusy = false;
		else {
			try {
				return imageManager.createTextureFromBytes(imageManager.pageData[slot],
						imageManager.pageLayouts[slot][frame][0],
						imageManager.pageLayouts[slot][frame][1]);
			} catch (Exception exception) {
				"".toString();
			} finally {
				// Runs on both the return path and the exception path, so loadState and
				// loadingBusy are always cleared.
				imageManager.state = 0;
				loadingBusy = false;
			}
			sprite = null;
		}
		return sprite;
	}
	private void addSilver(int i) {
		counters[5] = BitmapRecycler.addClamped(counters[5], 0, Integer.MAX_VALUE, i);
	}
	private void drawRightAlignedNumber(int i, float f, float f2, int align) {
		// Digits are drawn 8 px to the right, at size 12.
		drawNumber(i, (f + 8.0F), f2, align, 12);
	}
	private void startWalkAnim(int dstIndex, int animType, int targetNode) {
		int bgId = getCurrentBg();
		// Nothing is set when the current background has no valid map layer.
		if (hasLayerAt(bgId) == false) return;

		int[][] mapLayer = getWalkPoints(bgId);

		freePetIds[dstIndex] = animType;
		currentTargets[dstIndex] = targetNode;
		nextTargets[dstIndex] = targetNode;

		Tweener box = freePetMovers[dstIndex];
		box.setStart(mapLayer[targetNode][0], mapLayer[targetNode][1]);
		// Set after the box has been placed on the target node.
		freePetStates[dstIndex] = 102;
		freePetAnimNames[dstIndex] = "walk";
	}
	private void defineDefaultRegion(int x, int y, int width, int height) {
		drawFrameBox(200, 50, 50, x, y, width, height);
	}
	private void defineRegionPlain(int id, int x, int y, int width, int height) {
		addFrame(id, x, y, width, height, 0);
	}
	private void openStoreLink(String string) {
		BitmapRecycler.logMessage(string);
		activity.openUrl("http://www.shop.example/f/CSfSpoonpets.jsp");
	}
	private void drawMenuPanel(ScrollPanel itemMenu) {
		if (itemMenu == null) return;
		int global = itemMenu.page * itemMenu.columns;
		int start = 0;
		int end = itemMenu.visibleRows;

		// One extra row is drawn on the side being scrolled toward: row -1 when scrolling back,
		// row visibleRows when scrolling forward. The half-shown row is covered this way.
		if (itemMenu.scrollOffset < 0) {
			start = -1;
		} else if (itemMenu.scrollOffset > 0) {
			end += 1;
		}

		if (itemMenu.showScrollBar) {
			switch (itemMenu.orientation) {
			case 0:
				itemMenu.clipTo(itemMenu.x, itemMenu.y, itemMenu.width, itemMenu.height);
				for (int i = start; i < end; i++) {
					for (int j = 0; j < itemMenu.columns; j++) {
						// Example: 3 columns and topRow 2 give global 6. Row -1, column 0 is item
						// 3, which is skipped if it falls outside 0..itemCount-1.
						itemMenu.currentIndex = global + j + itemMenu.columns * i;
						boolean inRange = itemMenu.currentIndex >= 0 && itemMenu.currentIndex < itemMenu.itemCount;
						if (inRange) {
							Rect rect = itemMenu.getItemRect(itemMenu.currentIndex, false);
							int left = rect.left;
							int top = rect.top;
							rect.width();
							rect.height();
						}
					}
				}
				itemMenu.drawScrollBarAt(itemMenu.x, itemMenu.y,
						(itemMenu.cellWidth + itemMenu.columnGap) * itemMenu.columns - itemMenu.columnGap);
				break;
			case 1:
				for (int i = start; i < end; i++) {
					for (int j = 0; j < itemMenu.columns; j++) {
						itemMenu.currentIndex = global + j + itemMenu.columns * i;
						boolean inRange = itemMenu.currentIndex >= 0 && itemMenu.currentIndex < itemMenu.itemCount;
						if (inRange) {
							Rect rect = itemMenu.getItemRect(itemMenu.currentIndex, false);
							int left = rect.left;
							int top = rect.top;
							rect.width();
							rect.height();
						}
					}
				}
				break;
			default:
				break;
			}
			itemMenu.lastScrollOffset = itemMenu.scrollOffset;
		}

		itemMenu.clip();
		for (int i = 0; i < itemMenu.itemCount; i++) {
			if (itemMenu.isVisible(i)) {
				Rect rect = itemMenu.getItemRect(i, false);
				if (rect != null) {
					int xBase = rect.left;
					int yBase = rect.top;
					int width = rect.width();
					int height = rect.height();
					int id = itemMenu.getItemId(i);
					boolean mainStory = isBitFlagSet(50);
					boolean endgame = isBitFlagSet(21);
					// Until flags 50 and 21 are both on, every item except id 0 is drawn at 0.2
					// alpha, and id 0 uses image 95 instead.
					if (!mainStory || !endgame) {
						if (id != 0)
							canvas.setAlpha(0.2f);
					}
					int imageId = goodsImageIds[id];
					if (!mainStory || !endgame) {
						if (id == 0) {
							imageId = 95;
						}
					}
					canvas.drawImage(loadSystemImage(imageId), xBase, yBase, 0);
					if (!isBitFlagSet(50 + id)) {
						int price = roomPrices[id];
						canvas.drawImage(loadSystemImage(83), xBase + 80, yBase + 25, 0);
						int bottom = yBase + height;
						canvas.drawImage(loadSystemImage(155), (xBase + width) - 4, bottom, 12);
						drawRightAlignedNumber(price, (float) (xBase + width - 32), (float) (bottom - 12), 1);
						// While counters[15] is positive, half the price is also shown. Integer
						// division rounds down, so 75 shows 37.
						if (counters[15] > 0) {
							canvas.drawImage(loadSystemImage(161), (xBase + width) - 100, (yBase + height) - 40, 0);
							drawRightAlignedNumber(price / 2, (float) (xBase + width - 32), (float) (yBase + height - 12 - 46), 1);
						}
					}
					if (!mainStory || !endgame) {
						if (id != 0) {
							canvas.resetAlpha();
						}
					}
				}
			}
		}
		canvas.resetClip();
	}
	private void placeSingleShots(boolean highlight) {
		this.shotCount = 0;
		for (int slot = 0; slot < slotGoods.length; slot++) {
			int petId = slotGoods[slot];
			// For each slot and anime point, only the first matching placement is used, because of
			// the break. shotCount counts the placements found.
			if (hasPet(petId)) {
				for (int point = 0; point < animCounts[petId]; point++) {
					for (int placement = 0; placement < 150; placement++) {
						if (hasPet(placement) && isPlaying(placement)
								&& petStats[placement][0] == slot && petStats[placement][1] == point) {
							Stage anime = loadModel(petId, 0);
							if (anime != null) {
								// Placement points start at point index 4 of the pet anime.
								int pointIndex = petStats[placement][1] + 4;
								int pointX = anime.getCollision(pointIndex);
								int pointY = anime.getAttribute(pointIndex);
								float x = getPetX(slot) + pointX - 150.0F;
								float y = pointY + getPetY(slot) - 100.0F - 20.0F;
								setSingleShotX(this.shotCount, x);
								setSingleShotY(this.shotCount, y);
								setSingleShotFrameW(this.shotCount);
								setSingleShotFrameH(this.shotCount);
								int shot = this.shotCount;
								if (shot >= 0) {
									shotPetIds[shot] = placement;
								}
								// The touch area is 80x80 and centered on the shot point, whose
								// position is x + 150, y + 100. Button ids start at 20.
								defineTouchArea(this.shotCount + 20, (int) x + 150 - 40, (int) y + 100 - 40, 80, 80, 240, this.shotCount);
								if (highlight) {
									SpriteLayer panel = buttons;
									int button = this.shotCount + 20;
									panel.buttonModes[button] = 24;
								}
								this.shotCount++;
								break;
							}
						}
					}
				}
			}
		}
	}
	private boolean isPlaceAvailable(int global, int local) {
		// Local indexes above 6 count only once flag 50 is on.
		return local >= 0 && placementRule[global].length > local && placementRule[global][local] >= 0
				&& (isBitFlagSet(50) || 6 >= local);
	}
	private void refreshHud() {
		buttons.clear();
	}
	private void selectMenuButton() {
		setMenuButton(0);
	}
	private boolean isMenuPressed() {
		return eventCode == 0;
	}
	private void selectHouseButton() {
		setHouseButton(5);
	}
	private void selectCloseButton() {
		setCloseButton(1);
	}
	private boolean isLeftArrowPressed() {
		return eventCode == 130;
	}
	private boolean isRightArrowPressed() {
		return eventCode == 140;
	}
	private void hideButtons15To18() {
		for (int i = 0; i < 4; i++) {
			hideButton(i + 15);
		}
	}
	private void alignTabButtonY() {
		if (buttons != null) {
			int pos = getButtonHeight(4);

			int min = getButtonY(5);
			int max = getButtonBottom(5);

			pos = centerBetween(pos, min, max);

			setButtonY(4, pos);
		}
	}
	private void alignTabButtonX() {
		if (buttons != null) {
			int barPos = getButtonX(5) - getButtonWidth(4) - 5;
			setButtonX(4, barPos);
		}
	}
	private boolean isTutorialDone() {
		return isBitFlagSet(10);
	}
	private boolean isHouseExtended() {
		return isBitFlagSet(50);
	}
	private int getChallengeDays() {
		long l = getChallengeStartTime();
		// Whole days, truncated: 36 hours gives 1.
		return (int) ((System.currentTimeMillis() - l) / 86400000L);
	}
	private static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
	private void clearHjSlot() {
		timers[2] = 0;
	}
	private void showTreasureBoard() {
		waitTimers[2] = 1;
	}
	private boolean isCountDownFinished() {
		return isWaitOver(0);
	}
	private int findFreeAnimeSlot() {
		int i = -1;
		long l = Long.MAX_VALUE;
		// An empty slot is returned at once. Otherwise the least recently used slot is reused, and
		// -1 is returned only for an empty array.
		for (int slot = 0; slot < animeSlots.length; slot++) {
			Stage stage = animeSlots[slot];
			if (stage == null)
				return slot;
			if (stage.startTime < l) {
				l = stage.startTime;
				i = slot;
			}
		}
		return i;
	}
	private int findOldestCacheIndex() {
		int i = -1;
		long l = Long.MAX_VALUE;
		for (int slot = 0; slot < cachedImages.length; slot++) {
			Bitmap2 sprite = cachedImages[slot];
			// A recycled bitmap counts as free.
			if (sprite == null || sprite.isRecycled())
				return slot;
			if (sprite.lastUsed < l) {
				l = sprite.lastUsed;
				i = slot;
			}
		}
		return i;
	}
	private void reapplyPendingEntries() {
		for (int i = 0; i < 64; i++) {
			// Only entries that have a name and index -2 are released.
			if (cachedImageNames[i] != null && cachedImageTypes[i] == -2)
				releaseCachedImage(i);
		}
	}
	private static int computeCenter(int size, int value, int scale, int divisor) {
		// Scales value by scale/divisor and centers an item of size there. Example: value 10,
		// scale 3, divisor 2, size 8 gives 15 - 4 = 11.
		return (value + 0) * scale / divisor + 0 - size / 2;
	}
	private int serializeItemCounts(boolean save, byte[] data, int offset) {
		int index = 0;
		if (save) {
			for (/**/; index < 250; index++)
				ImageManager.writeInt(itemCounts[index], data, (index * 1 + offset), 1);
		} else {
			for (/**/; index < 250; index++)
				itemCounts[index] = (byte) ImageManager.readInt(data, (index * 1 + offset), 1);
		}
		// One byte per flag, 250 bytes.
		return offset + 250;
	}
	private Stage loadAnime(int i, String string) {
		Stage anime = null;
		// An index outside treasureImageSets returns null. The anime is kept only if both the anime and
		// its image load.
		if (i >= 0 && treasureImageSets.length > i) {
			int imageSet = treasureImageSets[i];
			anime = loadAnimation(("anime/takara/"
					+ BitmapRecycler.zeroPad(treasureAnimSets[i], 2) + "/" + string));
			if (anime == null)
				("anime is null: " + string).toString();
			else {
				Bitmap2 image = loadImage(("anime/takara/"
						+ BitmapRecycler.zeroPad(imageSet, 2) + "/anime"));
				if (image != null)
					anime.images[0] = image;
				else
					anime = null;
			}
		}
		return anime;
	}
	private void addGold(int i) {
		counters[6] = BitmapRecycler.addClamped(counters[6], 0, Integer.MAX_VALUE, i);
	}
	private void drawStockCount(int i, int x, int y) {
		drawDigitGlyph(11, (float) (x - 60), (float) y);
		drawRightAlignedNumber(i, (float) x, (float) y, 0);
	}
	private void openAmazonLink(String string) {
		BitmapRecycler.logMessage(string);
		activity.openUrl("http://www.amazon.co.jp/b?ie=UTF8&node=3977227051");
	}
	private void fillArray(ScrollPanel list) {
		if (list != null) {
			list.drawScrollBar();
			list.clip();
			for (int i = 0; i < list.itemCount; i++) {
				if (list.isVisible(i)) {
					Rect rect = list.getItemRect(i, false);
					if (rect != null) {
						int left = rect.left;
						int top = rect.top;
						int width = rect.width();
						int height = rect.height();
						int centerY = height / 2 + top;
						String label = list.getLabel(i);
						int id = list.getItemId(i);
						canvas.drawImage(loadSystemImage(172), left, top, 0);
						setFontSize22();
						canvas.setColor(0, 0, 0);
						canvas.drawString(label, (float) (left + 152), (float) (top + 44), 3);
						short petId = gifts[id][0];
						// Pets that are not unlocked are drawn darkened. The tint is reset right
						// after the icon.
						if (!hasPet(petId)) {
							canvas.setTint(0.2F, 0.2F, 0.2F);
						}
						int iconX = left + 80;
						canvas.drawImage(getFaceImage(petId), iconX, centerY, 3);
						if (!hasPet(petId)) {
							canvas.resetTint();
						}
						Bitmap2 goodsIcon = loadImage("image/goods/icon/" + goodsIconNames[gifts[id][1]]);
						canvas.drawImage(goodsIcon, left + 415, centerY, 3);
						// A positive column 2 shows that value with image 112. Otherwise column 3
						// is shown with image 113.
						if (gifts[id][2] > 0) {
							int priceX = centerBetween(widthOfImage(112), left, left + width) - 15;
							int priceY = centerBetween(heightOfImage(112), top, height + top);
							canvas.drawImage(loadSystemImage(112), priceX, priceY, 0);
							drawRightAlignedNumber((int) gifts[id][2], (float) (priceX + 136), (float) (priceY + 46), 2);
						} else {
							int priceX = centerBetween(widthOfImage(113), left, left + width) - 15;
							int priceY = centerBetween(heightOfImage(113), top, height + top);
							canvas.drawImage(loadSystemImage(113), priceX, priceY, 0);
							drawRightAlignedNumber((int) gifts[id][3], (float) (priceX + 136), (float) (priceY + 46), 1);
						}
						if (list.pressed && list.getSelectedIndex() == i) {
							canvas.setTint(0.8F, 0.8F, 0.95F);
						}
						int buttonX = centerBetween(widthOfImage(168), left, width + left) - 15;
						canvas.drawImage(loadSystemImage(168), buttonX, top + 140, 0);
						if (list.pressed && list.getSelectedIndex() == i) {
							canvas.resetTint();
						}
					}
				}
			}
			canvas.resetClip();
		}
	}
	private void fillArray(int[] is) {
		drawSlider(is, loadSystemImage(189), loadSystemImage(190), loadSystemImage(193), 7, -2);
	}
	private boolean isGoodsAvailable(int global, int local) {
		// An index outside the row, or a nonzero route value, is not available.
		return local >= 0 && routeWalkable[global].length > local && routeWalkable[global][local] == 0;
	}
	// True once ten minutes have passed since timestamps[1] during an active session.
	private boolean isKidModeTimeUp(boolean checkState) {
		boolean result = false;
		if (isKidModeOn()) {
			if (checkState) {
				// With checkState set, sub-states 0, 100 and 200 never trigger a refresh.
				switch (state) {
				case 0:
				case 100:
				case 200:
					return result;
				default:
					break;
				}
			}
			if (600000L <= System.currentTimeMillis() - timestamps[1]) {
				result = true;
			}
		}
		return result;
	}
	private static int computeSpacing(int size, int start, int end, int index) {
		// Places two items of size between start and end with three equal gaps. Example: size 100,
		// 0..500 gives gap 100, so index 0 is at 100 and index 1 at 300.
		return (end - start - size * 2) / 3 * (index + 1) + (index * size + start);
	}
	private int serializeSlotGoods(boolean save, byte[] data, int offset) {
		int index = 0;
		if (save) {
			for (/**/; index < 30; index++)
				ImageManager.writeInt(slotGoods[index], data, (index * 4 + offset), 4);
		} else {
			for (/**/; index < 30; index++)
				slotGoods[index] = ImageManager.readInt(data, (index * 4 + offset), 4);
		}
		// 30 ints of 4 bytes, 120 bytes.
		return offset + 120;
	}
	private void showErrorMessage(String string) {
		// A null name becomes an empty string before it goes into the intent.
		if (string == null)
			string = "";
		loaded = true;
		GActivity host = activity;
		Intent intent = new Intent(host, InputEditText.class);
		intent.putExtra("GETSTRING", string);
		intent.putExtra("GETTITLESTRING", "请输入姓名");

		intent.putExtra("GETHINTSTRING", "8文字以内的姓名");
		intent.putExtra("GETSTEINGLIMIT", 8);

		// waitingResult is set before the activity starts, so the result for request code 1 is
		// expected.
		host.waitingResult = true;
		host.startActivityForResult(intent, 1);
	}
	private void copyListState(ScrollPanel list) {
		if (list != null) {
			giftListPage = list.page;
			bgIndex2 = list.scrollOffset;
		}
	}
	/**
	 * synchronized together with the saving flag keeps a second save from starting while one is
	 * writing. Unless force is set, nothing is written until flag 10 is on.
	 */
	private synchronized void saveGame(boolean force) {
		if (!saving && (isBitFlagSet(10) || force)) {
			"do save".toString();
			saving = true;
			timestamps[0] = System.currentTimeMillis();
			counters[8] = giftCount;
			counters[10] = scrollOffset;
			// The blocks are chained: each serializer returns the offset where the next one
			// starts. Bit flags use 280..479, flag bytes 480..729, pet stats 730..849 and the
			// bounds table 850..5349. The remaining blocks must still fit in 61440 bytes.
			byte[] data = new byte[61440];
			serializeCounters(true, data);
			serializeTimestamps(true, data);
			("serialize save data end:" +
					serializeVisitorQueue(true, data,
					serializeCustomNames(true, data,
					serializeDailyRewardBits(true, data, serializeBgLayouts(true, data,
					serializeArrivalTimes(true, data,
					serializeAlbumSizesAndCovers(true, data,
					serializePetData(true, data,
					serializeGifts(true, data,
							serializePetStats(true, data, serializeSlotGoods(true, data, serializeItemCounts(true, data,
									serializeBitFlags(true, data, 280)))))))))))))
					.toString();
			// The backup is written before the system file, with save state 1 in between. An
			// interrupted write therefore leaves one of the two files whole.
			imageManager.saveBytes("savedata_backup", data);
			setSaveState(1);
			imageManager.saveBytes("savedata_system", data);
			setSaveState(0);
			saving = false;
			new StringBuilder("\u4fdd\u5b58\u65f6\u523b\u4fdd\u5b58:")
					.append(BitmapRecycler.formatDate("yyyy/MM/dd HH:mm:ss", timestamps[0]));
		}
	}
	private boolean hasEnoughSilver(int i) {
		return i <= getSilver();
	}
	private boolean checkRange(int global, int local) {
		return !isGoodsAvailable(global, local);
	}
	private boolean canUseItem(int global, int local, int id) {
		boolean unlocked = checkRange(global, local);
		if (unlocked) {
			// Item flag 2 is refused where the route is not available, and flag 1 where it is. Any
			// other value is always usable.
			switch (itemFlags[id]) {
			case 2:
				return false;
			default:
				break;
			}
		}
		unlocked = isGoodsAvailable(global, local);
		if (unlocked) {
			switch (itemFlags[id]) {
			case 1:
				return false;
			default:
				break;
			}
		}
		return true;
	}
	private int findNextNonCollided(int clamp, int depth) {
		int unlocked = clamp;
		// Steps around 0..dressUpScrollX-1 until a pet that is not depleted is found. If every one is
		// depleted, the loop stops back at clamp and returns it.
		do {
			unlocked = BitmapRecycler.wrapIndex(unlocked, dressUpScrollX - 1, depth);
		} while (unlocked != clamp && hasNoVisits(frameIndexes[unlocked]));
		return unlocked;
	}
	private int serializePetStats(boolean save, byte[] data, int offset) {
		// Each row gets a 30-byte stride but only 10 shorts (20 bytes) are used. The last 10 bytes
		// of every row stay untouched. 150 rows * 30 = 4500.
		int pos = offset;
		int row = 0;
		if (save) {
			while (row < 150) {
				for (int column = 0; column < 10; column++)
					ImageManager.writeInt(petStats[row][column], data,
							(column * 2 + pos), 2);
				row++;
				pos += 30;
			}
		} else {
			while (row < 150) {
				for (int column = 0; column < 10; column++)
					petStats[row][column] = (short) ImageManager.readInt(data,
							(column * 2 + pos), 2);
				// A negative value in column 8 on load resets both column 8 and column 2 to zero.
				if (petStats[row][8] < 0) {
					petStats[row][8] = (short) 0;
					petStats[row][2] = (short) 0;
				}
				row++;
				pos += 30;
			}
		}
		return offset + 4500;
	}
    public int mode;
    boolean firstBonusActive;
    boolean secondBonusActive;
    boolean thirdBonusActive;
    public boolean selectMode;
    int selectedPlace;
    private int cacheMissCount;
    private int bufferOffset;
    private int actionPhase;
    private int eventSubPhase;
    public int[][] rangeTable;
    private boolean sceneReady;
    private boolean sceneStarted;
    public short[] petBonusRates;
    public byte[] itemStates;
    public int[] firstBonusRates;
    public int[] secondBonusRates;
    public int[] thirdBonusRates;
    public int[] bgBonusRates;
    boolean returnFlag;
    int[] placeIds;
    private boolean isCheckingIn;
    private int[] freePetFlags;
    public int selectIndex;
    private boolean eventActive;
    private boolean fadeActive;
    private int[][] reservedSlots = helpListRows;
    private boolean stateDirty;
    private String[] animeSlotNames;
    private int[] animeSlotTypes;
    // Returns a cached animation, loading it into a free cache slot if needed.
    private Stage loadAnimation(String name) {
        while (name != null) {
            int index = 0;
            Stage anim;
            while (index >= 0) {
                index = BitmapRecycler.indexOf(this.animeSlotNames, this.animeSlotNames.length, name, index);
                if (index != -1) {
                    if (this.animeSlotTypes[index] == -1) {
                        anim = this.animeSlots[index];
                        anim.startTime = System.currentTimeMillis();
                        return anim;
                    }
                    index++;
                }
            }
            // On a miss the first null name slot is taken. A name without a dot gets ".anm"
            // appended before loading.
            int freeSlot = BitmapRecycler.indexOf(this.animeSlotNames, null);
            if (freeSlot >= 0) {
                String path = !name.contains(".") ? name + ".anm" : name;
                byte[] data = this.imageManager.loadResource(path);
                if (data == null) {
                    anim = null;
                } else {
                    anim = new Stage(this.imageManager);
                    anim.loadFromBytes(data, 0);
                }
                // A failed load returns null without claiming the slot.
                if (anim == null) {
                    return null;
                }
                this.animeSlotNames[freeSlot] = name;
                this.animeSlotTypes[freeSlot] = -1;
                this.animeSlots[freeSlot] = anim;
                return anim;
            }
            // With no free slot, getCacheTrimCount() slots are released and the lookup starts
            // over.
            this.cacheMissCount++;
            releaseAnimation(findFreeAnimeSlot());
        }
        return null;
    }
    /**
     * A row whose first cell is 0 counts as free, so an id of 0 never holds a slot. Offsets stack:
     * with listHeight 0, reserving h = 32 stores 0 and the next reservation gets 32. With no
     * free row, nothing changes.
     */
    private void addFrame(int id, int w, int h) {
        int i = 0;
        while (i < this.reservedSlots.length) {
            if (this.reservedSlots[i][0] != 0) {
                i++;
                continue;
            }
            this.reservedSlots[i][0] = id;
            this.reservedSlots[i][1] = w;
            this.reservedSlots[i][2] = this.listHeight;
            this.listHeight += h;
            break;
        }
    }
    private boolean hasEnoughGold(int price) {
        return price <= getGold();
    }
    /**
     * True while the panel is still moving or held away from rest by a drag.
     */
    private static boolean isPanelMoving(ScrollPanel panel) {
        return panel.flingVelocity != 0.0f || panel.dragOffset != 0;
    }
    private synchronized boolean loadSaveData(boolean validate) {
        boolean loadBytes;
        String str;
        boolean z2 = false;
        if (getSaveState() != 0) {
            str = "savedata_backup";
        } else {
            str = "savedata_system";
        }
        byte[] bArr = new byte[61440];
        // The backup name is tried first when getSaveState() is nonzero. If that read fails, the
        // system file is read into the same 61440-byte buffer.
        loadBytes = this.imageManager.loadBytes(str, bArr, validate);
        if ((!loadBytes) && (str.equals("savedata_backup"))) {
            loadBytes = this.imageManager.loadBytes("savedata_system", bArr, validate);
        }

        if (loadBytes) {
            serializeCounters(false, bArr);
            serializeTimestamps(false, bArr);

            // Each step returns the offset just past its block, and the nesting makes the
            // innermost call run first: serializeBitFlags at byte 280, then serializeItemCounts, serializeSlotGoods,
            // serializePetStats, serializeGifts, serializePetData, serializeAlbumSizesAndCovers, serializeArrivalTimes, serializeBgLayouts,
            // serializeDailyRewardBits, serializeCustomNames, serializeVisitorQueue. Reordering the calls moves every later
            // block and misreads existing saves.
            new StringBuilder("deserialize save data end:").append(serializeVisitorQueue(false, bArr, serializeCustomNames(false, bArr, serializeDailyRewardBits(false, bArr, serializeBgLayouts(false, bArr, serializeArrivalTimes(false, bArr, serializeAlbumSizesAndCovers(false, bArr, serializePetData(false, bArr, serializeGifts(false, bArr, serializePetStats(false, bArr, serializeSlotGoods(false, bArr, serializeItemCounts(false, bArr, serializeBitFlags(false, bArr, 280)))))))))))));

            StringBuilder stringBuilder = new StringBuilder("保存时刻读取:");
            stringBuilder.append(BitmapRecycler.formatDate("yyyy/MM/dd HH:mm:ss", this.timestamps[0]));
            this.giftCount = this.counters[8];
            // Until slot 50 is unlocked, the saved scroll is ignored and the view starts centred
            // in the world, clamped to the valid range.
            if (!isBitFlagSet(50)) {
                this.counters[10] = getNiwasakiWorldWidth() / 2;
                this.counters[10] = clampScroll(this.counters[10]);
            }
            this.scrollOffset = this.counters[10];
            // Keep the scroller in step with scrollOffset, or the next frame jumps back to the old
            // position.
            getNiwasakiScroller().position = (float) this.scrollOffset;
            z2 = true;
        }

        return z2;
    }
    /**
     * After a full cycle with no available, unlocked index, startIdx itself is returned even if it
     * fails the checks.
     */
    private int findNextValidIndex(int startIdx, int direction) {
        int idx = startIdx;

        do {
            idx = BitmapRecycler.wrapIndex(idx, 149, direction);
            if (idx == startIdx) {
                return idx;
            }
        } while (!isRegularPet(idx) || !isUnlocked(idx));

        return idx;
    }
    /**
     * With lower 0 this is the midpoint of value and upper, truncated toward value. Example: (20 -
     * 10) / 2 + 10 = 15.
     */
    private static int centerBetween(int size, int start, int end) {
        return ((((end - start) - size) / 2) + start);
    }
    private int serializeGifts(boolean isWrite, byte[] data, int offset) {
        int offset2;
        if (isWrite) {
            offset2 = offset;
            for (int i = 0; i < 100; i++) {
                for (int n = 0; n < 4; n++) {
                    ImageManager.writeInt(this.gifts[i][n], data, (n * 2) + offset2, 2);
                }
                offset2 += 20;
            }
        } else {
            offset2 = offset;
            for (int i = 0; i < 100; i++) {
                for (int n = 0; n < 4; n++) {
                    this.gifts[i][n] = (short) ImageManager.readInt(data, (n * 2) + offset2, 2);
                }
                offset2 += 20;
            }
        }
        // Each row uses a 20-byte stride, but only its first 8 bytes (four 2-byte values) are
        // touched. 100 rows × 20 = 2000.
        return offset + 2000;
    }
    private Bitmap2 loadImageFile(String str) {
        byte[] readFile = this.imageManager.loadSdFile(str);

        // Returns null when the file cannot be read, without creating a texture.
        if (readFile == null) {
            return null;
        }

        return this.imageManager.createTextureFromBytes(readFile, 0, readFile.length);
    }
    /**
     * -1 passes alongside 0 to 149.
     */
    private static boolean isTreasureIdOrNone(int petId) {
        return petId >= -1 && 150 > petId;
    }
    private int getAnytimeCameraType() {
        return this.counters[20];
    }
    private int getChallengeMovableX() {
        return BitmapRecycler.randomRange(fromScreenX(-this.canvas.offsetX + 100), fromScreenX(this.canvas.getRight() - 100));
    }
    private int getChallengeMovableY() {
        return BitmapRecycler.randomRange(fromScreenY(400), fromScreenY(this.canvas.getBottom() - 200));
    }
    /**
     * clear() zeroes the time fields, so the result is midnight UTC. Calendar months are
     * zero-based.
     */
    private long getChallengeStartTime() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregorianCalendar.clear();
        gregorianCalendar.set(2015, 10, 10);
        return gregorianCalendar.getTimeInMillis();
    }
    private int getCurrentRandomFreePetId() {
        int[] currentRandomFreePetIds = getCurrentRandomFreePetIds();
        // With no free-pet flags set this returns 0, which cannot be told apart from slot 0.
        return currentRandomFreePetIds.length == 0 ? 0
                : currentRandomFreePetIds[BitmapRecycler.randomIndex(currentRandomFreePetIds)];
    }
    private int[] getCurrentRandomFreePetIds() {
        int i = 0;
        int count = 0;
        for (int n = 0; n < 10; n++) {
            if (this.freePetFlags[n] != 0) {
                count++;
            }
        }
        int[] ids = new int[count];
        int pos = 0;
        for (; i < 10; i++) {
            if (this.freePetFlags[i] != 0) {
                ids[pos] = i;
                pos++;
            }
        }
        return ids;
    }
    private int getCurrentSpoon() {
        return this.counters[19];
    }
    private int getCurrentSpoonButtonImageId() {
        // The spoon index is offset into the system image ids. Example: spoon 2 maps to 137.
        return this.counters[19] + 135;
    }
    private Bitmap2 getCurrentSpoonButtonImage() {
        return loadSystemImage(getCurrentSpoonButtonImageId());
    }
    private ScrollPanel getDebugChallengeFlagList() {
        return getDebugList(6);
    }
    private ScrollPanel getDebugFlagList() {
        return getDebugList(1);
    }
    private ScrollPanel getDebugLocatableItemList() {
        return getDebugList(3);
    }
    private ScrollPanel getDebugMenuList() {
        return getDebugList(0);
    }
    private ScrollPanel getDebugNekoList() {
        return getDebugList(2);
    }
    private ScrollPanel getDebugSeList() {
        return getDebugList(5);
    }
    private int getFrameTime() {
        return this.timers[2];
    }
    private static int getFreePetColliderH() {
        return 35;
    }
    private static int getFreePetColliderW() {
        return 80;
    }
    /**
     * This is empty until freePetMovers exists with a first entry. After that, all ten entries are
     * read.
     */
    private int[] getFreePetYs() {
        int i = 0;
        int[] ys;
        if (this.freePetMovers == null) {
            ys = new int[0];
        } else if (this.freePetMovers[0] == null) {
            ys = new int[0];
        } else {
            ys = new int[10];
            for (; i < 10; i++) {
                ys[i] = this.freePetMovers[i].getY();
            }
        }
        return ys;
    }
    private int getInterstitialAdvLoadingState() {
        int interstitialAdvLoadingState;
        if (isWaitOver(0)) {
            interstitialAdvLoadingState = 3;
        } else {
            interstitialAdvLoadingState = this.activity.interstitialLoadState;
        }
        return interstitialAdvLoadingState;
    }
    private int getMessageWindowH() {
        return heightOfImage(297);
    }
    private int getMessageWindowW() {
        return widthOfImage(297);
    }
    private long getNekoPoint() {
        return this.timestamps[2];
    }
    private int getNiwasakiScrollMax() {
        return getNiwasakiWorldWidth() - this.canvas.viewWidth - this.worldMargin;
    }
    private int getNiwasakiScrollX() {
        return (int) getNiwasakiScroller().position;
    }
    /**
     * Example: worldWidth 2000 and margin 100 give 1800. With viewWidth 800, getNiwasakiScrollMax
     * gives 1800 - 800 - 100 = 900.
     */
    private int getNiwasakiWorldWidth() {
        return this.worldWidth - this.worldMargin * 2;
    }
    private int[] getNormalPetIds() {
        int i = 0;
        int count = 0;
        for (int n = 0; n < 150; n++) {
            if (isNormalPet(n)) {
                count++;
            }
        }
        int[] ids = new int[count];
        int pos = 0;
        for (; i < 150; i++) {
            if (isNormalPet(i)) {
                ids[pos] = i;
                pos++;
            }
        }
        return ids;
    }
    private int pollReturnPetId() {
        return this.dismissedPetQueue.removeFirst();
    }
    private ScrollPanel getSelectList() {
        return getPanel(6, 0);
    }
    private int getSpoonBowlX() {
        return this.spoonMotion.getX() - 120;
    }
    private int getSpoonBowlY() {
        return this.spoonMotion.getY() + 70;
    }
    private int getSystemMessageH() {
        return heightOfImage(297);
    }
    private int getSystemMessageW() {
        return widthOfImage(297);
    }
    private int getSystemMessageX() {
        return this.canvas.centerX(getSystemMessageW());
    }
    private int getSystemMessageY() {
        return this.canvas.centerY(getSystemMessageH());
    }
    private int getTimeFromChangeState() {
        return this.timers[1];
    }
    private int getTimeFromLaunch() {
        return this.timers[0];
    }
    private int getTotalPlayingNekoCount() {
        int count = 0;
        for (int i = 0; i < 150; i++) {
            if (this.active[i] && isPlaying(i)) {
                count++;
            }
        }
        return count;
    }
    private int getItemAt(int group, int mode) {
        return BitmapRecycler.indexInRange((group * 10) + mode, pageCount() * 10) - 1;
    }
    /**
     * This returns roughly the middle of the idx-th third between curr and next. Example: curr 0,
     * next 30, idx 1 gives step 10 and centerBetween(0, 10, 20) = 15.
     */
    private static int interpolate(int curr, int next, int idx) {
        int diff = next - curr;
        int step = diff / 3;
        return centerBetween(0, step * idx, (step * idx) + step) + curr;
    }
    /**
     * true writes the fields into data and false reads them back; the byte layout is the same both
     * ways.
     */
    private int serializePetData(boolean isWrite, byte[] data, int offset) {
        if (isWrite) {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                ImageManager.writeInt(this.visitCounts[i], data, offset2, 2);
                offset2 += 2;
                ImageManager.writeInt(this.scoopCounts[i], data, offset2, 2);
                offset2 += 2;
                ImageManager.writeInt(this.seenStates[i], data, offset2, 1);
                int offset3 = offset2 + 1;
                for (int n = 0; n < 250; n++) {
                    ImageManager.writeInt(this.goodsUseCounts[i][n], data, offset3, 1);
                    offset3++;
                }
                ImageManager.writeString(this.albumNames[i], data, offset3);
                offset2 = offset3 + 30;
            }
        } else {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                this.visitCounts[i] = ImageManager.readInt(data, offset2, 2);
                offset2 += 2;
                this.scoopCounts[i] = ImageManager.readInt(data, offset2, 2);
                offset2 += 2;
                this.seenStates[i] = ImageManager.readInt(data, offset2, 1);
                int offset3 = offset2 + 1;
                // A stored mood of 3 is widened to 3 | 4 = 7 on read. The write path stores the
                // value as it is.
                if (this.seenStates[i] == 3) {
                    int[] mM = this.seenStates;
                    mM[i] = mM[i] | 4;
                }
                for (int n = 0; n < 250; n++) {
                    this.goodsUseCounts[i][n] = ImageManager.readInt(data, offset3, 1);
                    offset3++;
                }
                this.albumNames[i] = ImageManager.readString(data, offset3);
                // A missing name reads back as "" so later code never sees null here.
                if (this.albumNames[i] == null) {
                    this.albumNames[i] = "";
                }
                offset2 = offset3 + 30;
            }
        }
        return 42750 + offset;
    }
    private Bitmap2 loadGoodsIcon(String str) {
        return loadImage("image/goods/icon/" + str);
    }
    private static boolean isTreasureId(int petId) {
        return petId >= 0 && 150 > petId;
    }
    /**
     * The stored value is one-based, so a stored 0 yields -1.
     */
    private int getAssignedItem(int petId) {
        return this.petStats[petId][9] - 1;
    }
    private int serializeAlbumSizesAndCovers(boolean isWrite, byte[] data, int offset) {
        if (isWrite) {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                ImageManager.writeInt(this.albumExtraCapacity[i], data, offset2, 1);
                offset2++;
                ImageManager.writeInt(this.albumCovers[i], data, offset2, 2);
                offset2 += 2;
            }
        } else {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                this.albumExtraCapacity[i] = ImageManager.readInt(data, offset2, 1);
                offset2++;
                this.albumCovers[i] = ImageManager.readInt(data, offset2, 2);
                offset2 += 2;
            }
        }
        // Three bytes per pet (a 1-byte count and a 2-byte count), and 150 × 3 = 450.
        return offset + 450;
    }
    private Bitmap2 loadHandleFor(String imagePath) {
        return loadImage("image/icon/" + imagePath);
    }
    // For each free slot of the place, picks a visiting pet by weighted lottery and lets it arrive.
    private void attractVisitors(int place, int period) {
        int goodsTable = this.slotGoods[place];
        if (goodsTable >= 0) {
            for (int slot = this.animCounts[goodsTable] - 1; slot >= 0; slot--) {
                int pet = 0;
                int occupied;
                while (true) {
                    if (pet >= 150) {
                        occupied = 0;
                        break;
                    }
                    if (this.active[pet] && isPlaying(pet) && this.petStats[pet][0] == place && this.petStats[pet][1] == slot) {
                        occupied = 1;
                        break;
                    }
                    pet++;
                }
                if (occupied == 0) {
                    int goods = this.damageGrid[goodsTable][slot];
                    int totalWeight = this.goodsWeightTotals[goods];
                    // The lottery only runs when some pet has weight for these goods. Each active
                    // pet's weight is subtracted from the roll, and the pet that drives it below
                    // zero is picked.
                    if (totalWeight > 0) {
                        totalWeight--;
                        int roll = BitmapRecycler.randomBelow(totalWeight);
                        int visitor;
                        pick: {
                            // While slot 50 is locked and slot 5 unlocked, pet 0 is always chosen
                            // and the rate checks below are bypassed.
                            if (isBitFlagSet(5)) {
                                visitor = 0;
                            } else {
                                for (visitor = 0; visitor < 150; visitor++) {
                                    if (this.active[visitor]) {
                                        roll -= this.petGoodsWeights[visitor][goods];
                                        if (roll < 0) {
                                            break pick;
                                        }
                                    }
                                }
                                visitor = -1;
                            }
                        }
                        if (visitor >= 0) {
                            if (!isBitFlagSet(5)) {
                                // A pet with a positive state[3] or one already playing is not
                                // placed; continue moves on to the next slot.
                                if ((this.petStats[visitor][3] > 0 ? 1 : isPlaying(visitor) ? 1 : 0) != 0) {
                                    continue;
                                }
                                int rate = this.baseAppearRates[goods];
                                if (this.firstBonusActive) {
                                    // Each active bonus multiplies the rate. Example: base 1000,
                                    // bonus 50, pet rate 100 gives 1000 × (50 × 100 / 100 + 100) /
                                    // 100 = 1500. Integer division truncates at every step.
                                    rate = rate * (this.firstBonusRates[goods] * this.petBonusRates[visitor] / 100 + 100) / 100;
                                }
                                if (this.secondBonusActive) {
                                    rate = rate * (this.secondBonusRates[goods] * this.petBonusRates[visitor] / 100 + 100) / 100;
                                }
                                if (this.thirdBonusActive) {
                                    rate = rate * (this.thirdBonusRates[goods] * this.petBonusRates[visitor] / 100 + 100) / 100;
                                }
                                // This replaces the stacked rate with base × (bg + 100) / 100
                                // instead of multiplying onto it.
                                if (isPlaceAvailable(getCurrentBg(), place) && this.thirdBonusActive && this.bgBonusRates[goods] != 0) {
                                    rate = this.baseAppearRates[goods] * (this.bgBonusRates[goods] + 100) / 100;
                                }
                                // The period-specific appear rate scales the result, and the
                                // product is passed to chance against 10000.
                                if (!BitmapRecycler.chance(rate * this.appearRates[visitor][period], 10000)) {
                                    continue;
                                }
                            }
                            // The stay length is randomRange(5, 14), and visitTimes records
                            // the arrival.
                            assignPet(visitor, place, slot, BitmapRecycler.randomRange(5, 14), period, true);
                            String.format("%s\u6765\u5230\u4e86 (%s\u56de\u76ee)", this.petNames[visitor], Integer.valueOf(this.visitCounts[visitor]));
                            new StringBuilder("\u573a\u6240").append(place).append(" No.").append(goodsTable).append(":")
                                    .append(this.pathNames[goodsTable]);
                            this.visitTimes[visitor] = System.currentTimeMillis();
                            if (isBitFlagSet(5)) {
                                clearBitFlag(5);
                                setBitFlag(6);
                                saveGame(false);
                            }
                        }
                    }
                }
            }
        }
    }
    private void placeLeftArrowButton(int k, int x, int y) {
        if (this.buttons != null) {
            setButtonImage(k, 17, 130);
            setButtonWH(k);
            placeButton(k, x, y);
            resizeSprite(k, 70);
            resizeSpriteVertical(k, 70);
            this.buttons.setTag(k, 0);
        }
    }
    private int getOccupant(int place, int kind) {
        int i;
        for (i = 0; i < 150; i++) {
            if (hasPet(i) && isPlaying(i) && this.petStats[i][4] == kind && this.petStats[i][0] == place) {
                return i;
            }
        }
        i = -1;
        return i;
    }
    private int serializeArrivalTimes(boolean isLoad, byte[] data, int offset) {
        int offset2;
        if (isLoad) {
            offset2 = offset;
            for (int j = 0; j < 150; j++) {
                ImageManager.writeLong(this.visitTimes[j], data, offset2);
                offset2 += 8;
            }
        } else {
            offset2 = offset;
            for (int j = 0; j < 150; j++) {
                this.visitTimes[j] = ImageManager.readLong(data, offset2);
                offset2 += 8;
            }
        }
        // 150 timestamps × 8 bytes = 1200.
        return offset + 1200;
    }
    private Bitmap2 loadImage(String path) {
        return loadImage(path, -1);
    }
    private void initGraphics() {
        this.reinitializing = true;
        setScene(200);
        this.buttons.activate();
    }
    private void placeRightArrowButton(int k, int a1, int a2) {
        if (this.buttons != null) {
            setButtonImage(k, 18, 140);
            setButtonWH(k);
            placeButton(k, a1, a2);
            resizeSprite(k, 70);
            resizeSpriteVertical(k, 70);
            this.buttons.setTag(k, 0);
        }
    }
    /**
     * The byte is signed, so only values 1 to 127 count as remaining.
     */
    private boolean hasItem(int bin) {
        return this.itemCounts[bin] > (byte) 0;
    }
    /**
     * If no slot maps to subMode, slot ends at 8 and the result wraps from there. The + 8 keeps
     * the modulo positive for dir down to -8 - slot. Example: slot 0, dir -1 gives 7.
     */
    private static int findNeighborSlot(int subMode, int dir) {
        int slot;
        for (slot = 0; slot < 8; slot++) {
            if (toFoodIndex(slot) == subMode) {
                break;
            }
        }
        return toFoodIndex(((slot + dir) + 8) % 8);
    }
    private int serializeBgLayouts(boolean isWrite, byte[] data, int offset) {
        if (isWrite) {
            int offset2 = offset;
            for (int i = 0; i < 15; i++) {
                for (int n = 0; n < 30; n++) {
                    ImageManager.writeInt(this.roomGoods[i][n], data, (n * 4) + offset2, 4);
                }
                offset2 += 120;
            }
        } else {
            int offset2 = offset;
            for (int i = 0; i < 15; i++) {
                for (int n = 0; n < 30; n++) {
                    this.roomGoods[i][n] = ImageManager.readInt(data, (n * 4) + offset2, 4);
                }
                offset2 += 120;
            }
        }
        // 15 rows × 30 ints × 4 bytes = 1800.
        return offset + 1800;
    }
    private void resetFlags() {
        // Menus and events are cleared before the flags, so they are shut down while their state
        // flags are still set.
        resetState();
        clearPending();
        this.fadeActive = false;
        this.dialogOpen = false;
        this.saveRequested = false;
        this.stateDirty = false;
        this.isCheckingIn = false;
        this.returnFlag = false;
    }
    private void setButtonImage(int k, int img, int event) {
        addImageButton(k, img, 0, 0, event);
        setButtonWH(k);
    }
    /**
     * Only states 1 through 9 count as in use; 0 is empty.
     */
    private boolean isItemInUse(int index) {
        return this.itemStates[index] > 0 && this.itemStates[index] < 10;
    }
    private int getPointScreenX(int group, int index) {
        return toScreenX(this.goodsSlotPositions[group][index][0]);
    }
    private int serializeDailyRewardBits(boolean isWrite, byte[] data, int offset) {
        int offset2;
        int i;
        int len;
        if (isWrite) {
            offset2 = offset;
            for (i = 0; i < this.playgroundGiftCounts.length; i++) {
                len = this.playgroundGiftCounts[i].length;
                ImageManager.copyBytesTo(this.playgroundGiftCounts[i], data, offset2, len);
                offset2 += len;
            }
        } else {
            offset2 = offset;
            for (i = 0; i < this.playgroundGiftCounts.length; i++) {
                len = this.playgroundGiftCounts[i].length;
                ImageManager.copyBytes(this.playgroundGiftCounts[i], data, offset2, len);
                offset2 += len;
            }
        }
        // The block always spans 2048 bytes, whatever the arrays hold. Their total length must
        // stay at or below 2048, or they run into the next block.
        return offset + 2048;
    }
    private void resetScene() {
        this.sceneReady = true;
        this.sceneStarted = false;
        this.actionPhase = 0;
        resetFlags();
        this.eventActive = false;
        this.selectIndex = 0;
        this.selectMode = false;
        this.eventSubPhase = 0;
    }
    private void setSpriteOffset(int k, int x, int y) {
        if (this.buttons != null) {
            SpriteLayer spriteLayer = this.buttons;
            spriteLayer.offsetX[k] = x;
            spriteLayer.placeSprite(k, false);
            spriteLayer = this.buttons;
            spriteLayer.offsetY[k] = y;
            spriteLayer.placeSprite(k, false);
        }
    }
    private boolean isItemEmpty(int index) {
        return this.itemStates[index] == 0;
    }
    /**
     * Ranks come out of order by count: 0 for none, 2 for 1 to 9, 1 for 10 or more.
     */
    private int getItemRank(int index) {
        int count = this.itemCounts[index];
        return count == 0 ? 0 : 10 <= count ? 1 : 2;
    }
    private int getPointScreenY(int group, int index) {
        return toScreenY(this.goodsSlotPositions[group][index][1]);
    }
    private void placeButton(int k, int x, int y) {
        if (buttons != null) {
            buttons.originX[k] = x;
            buttons.originY[k] = y;
            buttons.placeSprite(k, false);
        }
    }
    /*
     * Scene holding several screens, each driven by its own state field. Scroll panels are cached per
     * id in panels and rebuilt by getPanel.
     */
    int dialogChoice;
    int listItemCount;
    int returnScene;
    private int currentPage;
    private int currentEntry;
    public int gameState;
    private int goodsCount;
    private int goodsScroll;
    private int goodsPageCount;
    public boolean loaded = false;
    private float density = 1.5F;
    public int[][][] stageLayouts;
    private void setCountDownFrameTimer(int i) {
        waitTimers[0] = i;
    }
    private void setCurrentSpoon(int spoonId) {
        counters[19] = spoonId;
    }
    private void setFillFoodDialog(int spoonId) {
        // A negative spoonId opens no dialog.
        if (spoonId >= 0) {
            String mes = null;
            // Each turn owns a stride of seven slots; its first slot holds the spoon in use. The
            // message depends on whether the spoon differs, is 0, or the food state is -2.
            if (spoonId != slotGoods[bowlSide * 7]) {
                mes = pathNames[spoonId] + "%r\u8981\u53d8\u66f4\u5417\uff1f";
            } else if (spoonId == 0 || getBowlFood(bowlSide) == -2) {
                mes = pathNames[spoonId] + "%r\u8981\u8865\u5145\u5417\uff1f";
            } else {
                mes = pathNames[spoonId] + "%r\u8981\u91cd\u65b0\u505a\u5417\uff1f";
            }
            showConfirm(mes, 40);
            dialogOpen = true;
            // The cursor points at the same first slot of the turn that the comparison above used.
            fillBowlSlot = bowlSide * 7;
            dialogChoice = spoonId;

        }

    }
    private void setKidModeOn(long elapsed) {
        timestamps[1] = elapsed;
    }
    private void setModeCamera(int i) {
        this.cameraMode = i;
    }
    private void setNekoPoint(long i) {
        timestamps[2] = i;
    }
    private void setNextTargetPoint(int n) {
        int currentBg = this.getCurrentBg();
        int[][] posts = this.getWalkPoints(currentBg);
        // Shift the route: the previous target takes the current one, the current takes the next,
        // and a new next is picked from the current and previous targets.
        prevTargets[n] = this.currentTargets[n];
        currentTargets[n] = nextTargets[n];
        nextTargets[n] = pickNextWaypoint(currentBg, this.currentTargets[n], this.prevTargets[n]);
        int moveTargetX, moveTargetY;
        // Only indices below posts.length are looked up; anything else moves toward (0, 0).
        if (nextTargets[n] < posts.length) {
            moveTargetX = posts[nextTargets[n]][0];
            moveTargetY = posts[nextTargets[n]][1];
        } else {
            moveTargetX = moveTargetY = 0;
        }
        // When isPlayground() holds and no free pet table exists, the challenge position replaces the
        // map post as the target.
        if ((isPlayground() && !this.hasPlaygroundMap())) {
            moveTargetX = this.getChallengeMovableX();
            moveTargetY = this.getChallengeMovableY();
        }
        int petStatus = this.getPetStateGroup(n);
        int[] dp;
        int[] drt;
        if (petStatus == 100) {
            dp = new int[]{10, 10, 10, 10};
            drt = new int[]{1500, 2000, 2500, 3000};
        } else {
            dp = new int[]{10, 10, 10, 10, 10};
            drt = new int[]{5000, 5500, 6000, 6500, 7000};
        }
        int index = BitmapRecycler.pickWeighted(dp, drt);
        if (!isPlayground()) {
            // The duration is the distance divided by index, so a larger index means a faster
            // move. Halving index when isPlayground() is false doubles the travel time.
            index /= 2;
        }
        Tweener bobj = freePetMovers[n];
        int x = bobj.getX();
        int y = bobj.getY();
        // 現在位置から目標位置への移動を設定し直す
        bobj.elapsed = 0;
        // Start, end and the distance used for the duration are all in scaled units, so they must
        // be multiplied by the same scale.
        bobj.startX = bobj.scale * x;
        bobj.startY = bobj.scale * y;
        bobj.endX = bobj.scale * moveTargetX;
        bobj.endY = moveTargetY * bobj.scale;
        bobj.duration = (int) (BitmapRecycler.distance(bobj.startX, bobj.startY, bobj.endX, bobj.endY) / index);
    }
    private void setPresentFlagOff(int petId) {
        // Present flags live at bit index presentIds[petId] + 100.
        clearBitFlag(presentIds[petId] + 100);
    }
    /**
     * ペット配置
     */
    private void setRandomFreePets(int num) {
        // Each pass takes the lowest pet id below 150 that is available, not active, and not
        // already held by a bubble. f stays -1 when none qualifies and is still handed to
        // tryAddFreePet.
        for (int i = 0; i < num; ++i) {
            int f = -1;
            for (int j = 0; j < 150; ++j) {
                if (isRegularPet(j)) {
                    if (!isPlaying(j)) {
                        boolean hasAppearedPet = false;
                        // A bubble slot is in use when freePetStates is non-zero; freePetIds then holds the
                        // pet id it shows.
                        for (int k = 0; k < 10; ++k) {
                            if (freePetStates[k] != 0 && freePetIds[k] == j) {
                                hasAppearedPet = true;
                                break;
                            }
                        }
                        if (!hasAppearedPet) {
                            f = j;
                            break;
                        }
                    }
                }
            }
            tryAddFreePet(f);
        }
    }
    /**
     * ペット配置
     */
    private void setRandomFreePetsByPosition(int num) {
        final int[] ids = getNormalPetIds();
        // Shuffling gives a random order. ids[i] is read for i < num, so num must not exceed the
        // number of normal pet ids.
        BitmapRecycler.shuffle(ids);
        for (int i = 0; i < num; ++i) {
            if (this.hasPlaygroundMap()) {
                tryAddFreePet(ids[i]);
            } else {
                final int x = this.getChallengeMovableX();
                final int y = this.getChallengeMovableY();
                int slot = ids[i];
                if (hasPet(slot)) {
                    int index = this.findFreePetSlot();
                    if (index >= 0 && this.hasLayerAt(this.getCurrentBg())) {
                        freePetIds[index] = slot;
                        currentTargets[index] = -1;
                        nextTargets[index] = -1;
                        freePetMovers[index].setStart(x, y);
                        // freePetStates is written last, after the pet id, the -1 targets and the
                        // position, because a non-zero freePetStates marks the slot as occupied.
                        freePetStates[index] = 102;
                    }
                }
            }
        }
    }
    private void setSingleShotFrameH(int width) {
        // A negative argument writes the shared freeShotRect; otherwise it writes that row of
        // shotRects. The H variant sets column 3 and the W variant sets column 2.
        if (width < 0) {
            freeShotRect[3] = 200;
        } else {
            shotRects[width][3] = 200;
        }
    }
    private void setSingleShotFrameW(int width) {
        if (width < 0) {
            freeShotRect[2] = 300;
        } else {
            shotRects[width][2] = 300;
        }
    }
    private void setToysrusButton(int num) {
        final int h = widthOfImage(284);
        final int w = heightOfImage(284);
        final int x = computeSlotX(h, 0);
        final int y = remainingFrames(w) - 10;
        addImageButton(num, 284, x, y, 740);
    }
    private void setYesNo(String val) {
        showConfirm(val, 0);
    }
    private static String imageFileName(int num, int val) {
        return fileNameOf(num, val) + ".png";
    }
    private void switchPage(int slot) {
        int i;
        // Snapshot the 30 slot counts into the current page's row before anything is cleared.
        for (i = 0; i < 30; ++i) {
            roomGoods[counters[14]][i] = slotGoods[i];
        }
        final int PET_BALLS = 150;
        for (i = 0; i < PET_BALLS; ++i) {
        	dismissPet(i, true);
        }
        for (i = 0; i < slotGoods.length; ++i) {
            if (!isBowlSlot(i)) {
                clearSlot(i);
            }
        }
        clearUnlockFlags();
        resetPets();
        visitorQueue.size = 0;

        // counters[14] must change before the restore loop, so the loop reads the new page's row.
        counters[14] = slot;
        for (i = 0; i < 30; ++i) {
            // Locked slots keep their current values across the page switch; only unlocked slots
            // are taken from the new page.
            if (!isBowlSlot(i)) {
                slotGoods[i] = roomGoods[counters[14]][i];
            }
        }
        saveGame(false);
    }
    private boolean updateCloseDialog() {
        boolean retVal = true;
        switch (closeDialogState) {
            // Setup runs once and returns true. The next state waits for finish or lock, and state
            // 0 leaves the dialog idle.
            case 100: {
                playBgm(1);
                this.resetState();
                buttons.setLayer(5);
                setCloseButton(1);
                closeDialogState++;
            }
            break;
            case 100 + 1: {
                // 両方とも必ず判定する
                if (isFinished() | isBackPressed()) {
                    screenFader.setFade(1, 0, 32);
                    playCancelSound();
                    closeDialogState = 0;
                }
                retVal = false;
            }
            break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }
    private int pageCount() {
        // Ceiling division into pages of ten: 0 items give 0 pages, 10 give 1, 11 give 2.
        return (listItemCount + 9) / 10;
    }
    private void drawSlot(int y) {
        final int h = widthOfImage(150);
        final int w = heightOfImage(150);
        final int x = canvas.centerX(h) + 0;
        final int midY = canvas.centerY(w) + y;
        canvas.drawImage(loadSystemImage(150), x, midY, 0);
        // The hit area is registered only while no route is active, so the slot is drawn but not
        // clickable during a route.
        if (!isSubMenuOpen()) {
            blockBackOnTap(x, midY, h, w);
        }
    }
    private boolean isOwned(int slot, int shift) {
        boolean retVal = true;
        shift = (1 * shift);
        int bitIdx = shift + 0;
        int[] bits = albumFlags[slot];
        // 32ビット単位で格納されたフラグを調べる
        if ((bitIdx < 0) || (bits.length <= (bitIdx / 32)) || (((1 << (bitIdx & 0x1f)) & bits[(bitIdx / 32)]) == 0)) {
            retVal = false;
        }
        return retVal;
    }
    private String getCustomName(int id) {
        String retVal = customNames[id];

        // A null custom name falls back to a fixed default. Id 1 has its own default; every other
        // id shares one.
        if (id == 0) {
            if (retVal == null) {
                retVal = "\u6211";
            }
        } else if (id == 1) {
            if (retVal == null) {
                retVal = "\u6211\u7684\u5bb6";
            }
        } else {
            if (retVal == null) {
                retVal = "\u6211";
            }
        }
        return retVal;
    }
    private void drawPageNumber(int id, int value) {
        {
            final int imH = this.widthOfImage(292);
            // Drawn right to left from the bottom-right corner: icon, value, separator, then id.
            // Each step moves x left by the width just drawn plus a gap.
            int x = canvas.getRight();
            int y = canvas.getBottom() - 3;
            canvas.drawImage(loadSystemImage(292), x, y, 12);
            x -= imH + 5;
            final int typeOfs = calcDigitOffset(value, 0);
            drawRightAlignedNumber(value, x, y, 0);
            x -= typeOfs - 15;
            //separator
            {
                final int mW = this.digitSizes[0];
                drawDigitGlyph(10, x, y);
                x -= mW + 5;
                drawRightAlignedNumber(id, x, y, 0);
            }
        }
    }
    private boolean updateMainScreen() {
        boolean retVal = true;
        switch (state) {
            case 0: {
                playBgm(1);
                this.releasePanel(0);
                buttons.resetAll();
                releaseAllPanels();
                this.resetState();
                setMenuButton(0);
                setHouseButton(5);
                setLeftArrowButton(2);
                shiftButtonY(2, 350);
                resizeSprite(2, 70);
                resizeSpriteVertical(2, 70);
                setRightArrowButton(3);
                shiftButtonY(3, 350);
                resizeSprite(3, 70);
                resizeSpriteVertical(3, 70);
                // 4列で並べ、3段目は2番目の位置に寄せる
                for (int i = 0; i < 10; ++i) {
                    int btnIdx = 20 + i;
                    int rY = (i / 4);
                    int rX = (i % 4);
                    int x = rX * 140 + 110;
                    int y2 = rY * 147 + 265;
                    if ((rY == 2) && (rX == 1)) {
                        x = 530;
                    }
                    this.defineTouchArea(btnIdx, x - 50, y2 - 44, 101, 89, 800, i);
                }
                setButtonImage(10, 42);
                setButtonCenterX(10);
                setButtonY(10, canvas.height - getButtonHeight(10) - 110);
                final int HOME_SPRITE_SIZE = 100;
                // A 100 x 100 frame centered horizontally, 120 below the vertical middle.
                this.addFrame(16, canvas.width / 2 - HOME_SPRITE_SIZE / 2, canvas.height / 2 + 120 - HOME_SPRITE_SIZE / 2, HOME_SPRITE_SIZE, HOME_SPRITE_SIZE, -1);
                final int HOME_BTN_ID_OFS = 47;
                {
                    setToysrusButton(HOME_BTN_ID_OFS);
                    setAmazonButton(HOME_BTN_ID_OFS + 1);
                }
                currentPage = 0;
                state = 100;
            }
            break;
            case 100: {
                // currentEntry is passed through findNextValidIndex backward and then forward
                // before use.
                currentEntry = findNextValidIndex(findNextValidIndex(currentEntry, -1), 1);
                hideButton(12);
                hideButton(13);
                // Both arrows appear only when stepping back from the entry lands on a different
                // index.
                if (currentEntry != findNextValidIndex(currentEntry, -1)) {
                    setSmallLeftArrowButton(12);
                    setSmallRightArrowButton(13);
                }
                selectedTakara = getAssignedItem(currentEntry);
                this.waitTimers[0] = 0;
                state++;
            }
            break;
            case 100 + 1: {
                handle:
                {
                    // 両方とも必ず判定する
                    if (this.isFinished() | this.isHouseButtonPressed()) {
                        clearPending();
                        fadeToScene(300, 4);
                    } else if (this.isMenuPressed()) {
                        state = 1000;
                    } else {
                        if (isTriggered(10)) {
                            final int currentPet = selectedTakara;
                            // Only an even, owned item that differs from the current one can be
                            // assigned. break handle skips the rest of the frame's input but still
                            // reaches retVal = false.
                            if (!isTreasureIdOrNone(currentPet) || !isUnlocked(currentPet) || currentPet == getAssignedItem(currentEntry)) {
                                break handle;
                            }
                            playCue3();
                            // Column 9 stores the item index plus one, not the index itself.
                            this.petStats[currentEntry][9] = (short) (currentPet + 1);
                            saveGame(false);
                        }
                        final int lastCX = currentPage;

                        ScrollPanel p = this.getPanel(0, 0);
                        if (this.isLeftArrowPressed()) {
                            // The goods and settings screens fling the panel in opposite
                            // directions at the same speed.
                            p.flingVelocity = -350.0F;
                            p.flinging = true;
                        }
                        if (this.isRightArrowPressed()) {
                            p.flingVelocity = 350.0F;
                            p.flinging = true;
                        }
                        // Touching an arrow button blocks the panel from also taking the touch as
                        // a drag.
                        if ((isButtonHeld(2)) || (isButtonHeld(3))) {
                            p.touchBlocked = true;
                        }
                        p.update(imageManager, true);
                        // Multiplying before dividing keeps precision in integer math. For
                        // example, offset 100 on an 800 x 480 view gives 100 * 800 / 480 = 166.
                        dressUpScrollX = p.scrollOffset * canvas.viewWidth / canvas.viewHeight;
                        currentPage = p.page;
                        // A page change resets the scroll and dressUpScrollX, so the next page starts
                        // from its origin.
                        if (currentPage != lastCX) {
                            playCursorSound();
                            p.resetScroll();
                            dressUpScrollX = 0;
                        }
                        if (!this.isPanelMoving(p)) {
                            if (isWaitOver(0)) {
                                dressUpPose = 0;
                                if (isTriggered(16)) {
                                    // dressUpPoseWeights and dressUpPoseTimes are indexed by the same pick, so they
                                    // must be the same length.
                                    dressUpPose = BitmapRecycler.pickWeighted(this.dressUpPoseWeights);
                                    this.setCountDownFrameTimer(this.dressUpPoseTimes[dressUpPose]);
                                }
                            }

                            int next;
                            // next is only assigned when the event code matches. Stepping state
                            // back to 100 recomputes the arrows and the assigned item for the new
                            // entry.
                            if (this.eventCode == 780 && (next = findNextValidIndex(currentEntry, -1)) != currentEntry) {
                                playCursorSound();
                                currentEntry = next;
                                --state;
                            } else if (this.eventCode == 790 && (next = findNextValidIndex(currentEntry, 1)) != currentEntry) {
                                playCursorSound();
                                currentEntry = next;
                                --state;
                            } else {
                                if (isButtonHeld(12) || isButtonHeld(13)) {
                                    p.touchBlocked = true;
                                }
                                if (this.eventCode == 800) {
                                    int sel = buttons.getTouchedId(0);
                                    int newTakaraIndex = getItemAt(currentPage, sel);
                                    clearPending();
                                    selectedTakara = newTakaraIndex;
                                    if (!isTreasureIdOrNone(newTakaraIndex) || !isExtraFlagSet(newTakaraIndex)) {
                                        break handle;
                                    }
                                }
                                if (this.eventCode == 740) {
                                    clearPending();
                                    openStoreLink((String) null);
                                }
                                if (this.eventCode == 750) {
                                    clearPending();
                                    openAmazonLink((String) null);
                                }
                            }
                        }
                    }
                }
                retVal = false;
            }
            break;
            // No break here on purpose: opening the menu falls through to 1001, so the state
            // machine also runs on the frame the menu opens.
            case 1000:
                openMenu(600);
                state = 1001;
            case 1001:
                retVal = updateMenu();
                if (!isMenuOpen()) {
                    // When the menu is no longer ready, state returns to 0 and the whole main
                    // screen is rebuilt.
                    state = 0;
                }
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }
    private ScrollPanel getPanel(int id, int dataOfs) {
        ScrollPanel p;
        // A cached panel is returned as is. Ids below 5 depend on sceneId; ids 5 and up do not. An
        // unknown scene or id returns null and caches nothing.
        if (this.hasPanel(id)) {
            p = panels[id];
        } else if (id < 5) {
            this.releasePanel(id);
            p = null;
            switch (sceneId) {
                case 400:
                    switch (id) {
                        case 0: {
                            goodsScroll = 0;
                            // Goods are shown four to a page, so 9 goods give (9 + 3) / 4 = 3
                            // pages.
                            goodsPageCount = (goodsCount + 3) / 4;
                            p = new ScrollPanel(this, goodsPageCount, 1);
                            p.setPosition(-canvas.offsetX, -canvas.offsetY);
                            p.setCellSize(canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.itemsPerRow = 1;
                            p.setSpacing(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < goodsPageCount; ++i) {
                                p.setItemValue(p.createItem(""), 0, i);
                            }
                            p.touchEnabled = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            // Snap over 31 frames.
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.layout();
                            p.scrollTo(goodsScroll);
                            p.pagingEnabled = true;
                            panels[id] = p;
                        }
                        break;
                        case 1: {
                            int slotMax = 0;
                            for (int i = 0; i < 150; ++i) {
                                if (hasPet(i)) {
                                    ++slotMax;
                                }
                            }
                            p = new ScrollPanel(this, slotMax, 1);
                            p.setGrid(8, 1);
                            p.setSpacing(12, 8);
                            p.setCellSize(510, 96);
                            p.setPosition(canvas.centerX(p.contentWidth() + 60), 120);
                            p.itemsPerRow = 0;
                            p.orientation = 0;
                            for (int i = 0; i < 150; ++i) {
                                if (hasPet(i)) {
                                    // Items are placed at column i, the pet id, not at a running
                                    // count.
                                    p.setItemValue(p.createItem(""), 0, i);
                                }
                            }
                            p.touchEnabled = true;
                            p.showScrollBar = true;
                            p.layout();
                            p.scrollTo(0);
                            p.overscroll = 60;
                            p.friction = 0.93f;
                            panels[id] = p;
                        }
                        break;
                    }
                    break;
                case 700:
                    switch (id) {
                        case 0: {
                            refillPageCount = (pageItems.length + 3) / 4;
                            p = new ScrollPanel(this, refillPageCount, 1);
                            p.setPosition(-canvas.offsetX, -canvas.offsetY);
                            p.setCellSize(canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.showFrame = false;
                            p.itemsPerRow = 1;
                            p.setSpacing(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < refillPageCount; ++i) {
                                p.setItemValue(p.createItem(""), 0, i);
                            }
                            p.touchEnabled = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.layout();
                            p.scrollTo(page);
                            p.pagingEnabled = true;
                            panels[id] = p;
                        }
                        break;
                        case 1: {
                            p = loadItemPanel(0);
                            panels[id] = p;
                        }
                        break;
                        case 2: {
                            p = loadItemPanel(1);
                            panels[id] = p;
                        }
                        break;
                        case 3: {
                            p = loadItemPanel(2);
                            panels[id] = p;
                        }
                        break;
                        case 4: {
                            p = loadItemPanel(3);
                            panels[id] = p;
                        }
                        break;
                    }
                    break;
                case 800:
                    switch (id) {
                        case 0: {
                            // 表示対象になる商品だけを数えてから集める
                            int Slot = 0;
                            for (int i = 0; i < shopItemCount; ++i) {
                                final int ofs = goodsIdList[i];
                                if ((unlocked[ofs] || (itemCounts[ofs] != 0)) && ofs != 95) {
                                    ++Slot;
                                }
                            }
                            int[] ids = new int[Slot];
                            Slot = 0;
                            for (int i = 0; i < shopItemCount; ++i) {
                                final int ofs = goodsIdList[i];
                                if ((unlocked[ofs] || (itemCounts[ofs] != 0)) && ofs != 95) {
                                    ids[Slot] = ofs;
                                    ++Slot;
                                }
                            }
                            filteredIds = ids;
                            dressUpScrollX = 0;
                            goodsNotebookPage = 0;
                            selectedCell = -1;
                            // Four items per page, so 0 visible items give a panel with 0 pages.
                            goodsNotebookPageCount = (filteredIds.length + 3) / 4;
                            p = new ScrollPanel(this, goodsNotebookPageCount, 1);
                            p.setPosition(-canvas.offsetX, -canvas.offsetY);
                            p.setCellSize(canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.itemsPerRow = 1;
                            p.setSpacing(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < goodsNotebookPageCount; ++i) {
                                p.setItemValue(p.createItem(""), 0, i);
                            }
                            p.touchEnabled = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.pagingEnabled = true;
                            p.layout();
                            p.scrollTo(goodsNotebookPage);
                            panels[id] = p;
                        }
                        break;
                        case 1: {
                            p = loadGoodsPanel(0);
                            panels[id] = p;
                        }
                        break;
                        case 2: {
                            p = loadGoodsPanel(1);
                            panels[id] = p;
                        }
                        break;
                        case 3: {
                            p = loadGoodsPanel(2);
                            panels[id] = p;
                        }
                        break;
                        case 4: {
                            p = loadGoodsPanel(3);
                            panels[id] = p;
                        }
                        break;
                    }
                    break;
                case 1100:
                    switch (id) {
                        case 0: {
                            p = new ScrollPanel(this, 100, 1);
                            p.setPosition(26, 120);
                            p.setCellSize(520, 214);
                            p.setGrid(3, 1);
                            p.itemsPerRow = 2;
                            p.setSpacing(12, 12);
                            p.orientation = 0;
                            // Filled from the last record down. records[i][0] indexes albumNames.
                            for (int i = giftCount - 1; i >= 0; --i) {
                                p.setItemValue(p.createItem(albumNames[gifts[i][0]]), 0, i);
                            }
                            p.touchEnabled = true;
                            p.showScrollBar = true;
                            p.layout();
                            p.scrollTo(0);
                            p.overscroll = 60;
                            p.barRed = 150;
                            p.barGreen = 138;
                            p.barBlue = 216;
                            p.barAlpha = 67;
                            p.customBarColor = true;
                            p.friction = 0.93f;
                            panels[id] = p;
                        }
                        break;
                    }
                    break;
                case 1400:
                    switch (id) {
                        case 0: {
                            p = new ScrollPanel(this, 100, 3);
                            p.setPosition(26, 120);
                            p.setCellSize(520, 214);
                            p.setGrid(3, 1);
                            p.itemsPerRow = 3;
                            p.setSpacing(12, 12);
                            p.orientation = 0;
                            for (int i = 0; i < roomNames.length; ++i) {
                                // Null names leave their column empty.
                                if (roomNames[i] != null) {
                                    p.setItemValue(p.createItem((String) null), 0, i);
                                }
                            }
                            p.touchEnabled = true;
                            p.showScrollBar = true;
                            p.layout();
                            p.scrollTo(0);
                            p.overscroll = 60;
                            panels[id] = p;
                        }
                        break;
                    }
                    break;
                case 1600:
                    switch (id) {
                        case 0: {
                            int pages = pageCount();
                            p = new ScrollPanel(this, pages, 1);
                            p.setPosition(-canvas.offsetX, -canvas.offsetY);
                            p.setCellSize(canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.showFrame = false;
                            p.itemsPerRow = 1;
                            p.setSpacing(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < pages; ++i) {
                                p.setItemValue(p.createItem(""), 0, i);
                            }
                            p.touchEnabled = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.layout();
                            p.scrollTo(page);
                            p.pagingEnabled = true;
                            panels[id] = p;
                        }
                        break;
                    }
                    break;
            }
        } else {
            this.releasePanel(id);
            p = null;
            switch (id) {
                case 5: {
                    // Ceiling division into pages of six. For example, 13 items give (13 + 5) / 6
                    // = 3 pages, and 0 items give 0 pages.
                    columnPageCount = (countSetBits(dataOfs) + 5) / 6;
                    // If the page count dropped to or below the remembered page, step back one
                    // page. The clamp below then keeps the offset at 0 when there are no pages.
                    if (columnPageCount <= photoPage) {
                        --photoPage;
                    }
                    if (photoPage < 0) {
                        photoPage = 0;
                    }
                    p = new ScrollPanel(this, columnPageCount, 1);
                    p.setPosition(-canvas.offsetX, -canvas.offsetY);
                    p.setCellSize(canvas.viewWidth, canvas.viewHeight);
                    p.setGrid(1, 1);
                    p.itemsPerRow = 1;
                    p.setSpacing(0, 0);
                    p.orientation = 1;
                    for (int i = 0; i < columnPageCount; ++i) {
                        p.setItemValue(p.createItem(""), 0, i);
                    }
                    p.touchEnabled = true;
                    p.friction = 1.0f;
                    p.snapSpeed = 32.0f;
                    p.snapFrames = 0x1f;
                    p.density = this.density;
                    p.layout();
                    p.scrollTo(photoPage);
                    // The restored page is both scrolled to and selected, so the highlight matches
                    // the visible page.
                    p.setSelection(photoPage);
                    p.pagingEnabled = true;
                    panels[id] = p;
                }
                break;
                case 6: {
                    p = loadAlbumPanel(-1);
                    panels[id] = p;
                }
                break;
                case 7: {
                    p = loadAlbumPanel(dataOfs);
                    panels[id] = p;
                }
                break;
            }
        }
        return p;
    }
  int animeIndex;
  boolean isAnimating;
  private int flagsCurrent;
  private int flagsPrevious;
  private int cacheMisses;
  private volatile boolean resourcesReloaded;
  public int eventStep;
  public int previousSceneId;
  private AdvManager spareAdManager;
  private boolean reinitPending;
  private boolean selecting;
  int[] animeFrames;
  String[] animeLabels;
  int[] slotIds;
  private void refreshSlots()
  {
    for (int i1 = -10; i1 < 20; i1++) {
      int itemId = getItemAt(this.currentPage, i1);
      if (isTreasureIdOrNone(itemId)) {
        int slot = BitmapRecycler.wrap(i1, 10) + 20;
        // Draws three pages of ten slots: i1 of -10..-1 is the previous page, 0..9 the current one
        // and 10..19 the next. For example, i1 = 13 uses slot 23 and is shifted one screen width
        // right, less scrollOffset.
        int x = getButtonX(slot) + ((i1 + 10) / 10 - 1) * this.canvas.width - this.dressUpScrollX;
        int y = getButtonY(slot);
        int width = getButtonWidth(slot);
        int height = getButtonHeight(slot);
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        // only slots inside the visible area are drawn
        if (this.canvas.getRight() >= x && x + width >= -this.canvas.offsetX) {
          // The tint is set here and cleared at the second isButtonHeld check, so it covers only
          // the frame and icon. Both checks must stay paired or the tint leaks into later draws.
          if (isButtonHeld(slot)) {
            this.canvas.setTint(0.8F, 0.8F, 0.95F);
          }
          if (this.selectedTakara == itemId) {
            this.canvas.drawImage(loadSystemImage(38), centerX, centerY, 3);
          } else {
            this.canvas.drawImage(loadSystemImage(37), centerX, centerY, 3);
          }
          if (itemId == -1) {
            this.canvas.drawImage(loadSystemImage(34), centerX, centerY, 3);
          } else {
            Bitmap2 icon = getTreasureImage(itemId);
            if (icon != null) {
              if (isExtraFlagSet(itemId)) {
                this.canvas.drawImage(icon, centerX, centerY, icon.width / 2, icon.height / 2, 3);
              } else {
                this.canvas.drawImage(loadSystemImage(31), centerX, centerY, 3);
              }
            }
          }
          if (isButtonHeld(slot)) {
            this.canvas.resetTint();
          }
          // This field holds the item id plus one, so its value minus one is compared with itemId.
          if (this.petStats[this.currentEntry][9] - 1 == itemId) {
            this.canvas.drawImage(loadSystemImage(96), centerX, centerY, 3);
          }
        }
      }
    }
  }
  private void consumeBowlFood(int kind)
  {
    // Kind 0 counts in counters[9], any other kind in counters[11].
    if (kind == 0) {
      this.counters[9]++;
    } else {
      this.counters[11]++;
    }
  }
  private void initScene()
  {
    this.canvas = getGraphics();
    this.imageManager = getGSystem();
    this.sound = getAudio();
    if (this.audio != null)
    {
      this.audio.activity = this.activity;
      AudioPlayer player = this.audio;
      // Stream type 3 is the music stream. All sound and stream ids start at -1, meaning unused.
      player.soundPool = new SoundPool(10, 3, 0);
      player.maxStreams = 18;
      player.soundIds = new int[player.maxStreams];
      player.streamIds = new int[player.maxStreams];
      for (int i1 = 0; i1 < player.maxStreams; i1++) {
        player.soundIds[i1] = -1;
        player.streamIds[i1] = -1;
      }
    }
    this.messageWindow = new GameScreen(this);
    this.messageWindow.setViewport(50, 670, 320);
    this.messageWindow.layoutId = 27;
    this.eventLoader = new DataLoader(this);
    this.messageWindow.loader = this.eventLoader;
    this.eventLoader.setIconIds(this.textColors.length, this.textColors);
    this.screenFader = new ColorFader(this);
    // Cancels any queued show task, so only the task posted below runs.
    if (this.activity.uiHandler != null) {
      this.activity.uiHandler.removeCallbacks(this.activity.initTask);
      this.activity.initTask = null;
    }
    this.waitingForUi = true;
    this.activity.uiHandler.post(this.activity.initTask = new InitTask(this));
    this.spareAdManager = new AdvManager(this, this.activity.gameHandler, this.activity.hideViewTask);
    this.adState = new AdvManager(this, this.activity.mainHandler, this.activity.reloadTask);
    this.buttons = new SpriteLayer(this);
    this.buttons.activate();
    this.suspended = false;
    this.bgLayer = new SpriteBuffer();
    this.isAnimating = false;

    float[] arrayOfFloat = new float[48];

    GlGraphics.computeCircle(arrayOfFloat, 125.0F);
    // computeCircle writes 16 points with a stride of three floats. The 17th point wraps to the
    // first through i1 % 16, which closes the outline. y is scaled to a 250 x 90 ellipse matching
    // touchEllipseBounds[0]; for example, y = 125 becomes 45.
    for (int i1 = 0; i1 < 17; i1++) {
      this.touchEllipses[0][i1][0] = ((int)arrayOfFloat[i1 % 16 * 3 + 0]);
      this.touchEllipses[0][i1][1] = ((int)(arrayOfFloat[i1 % 16 * 3 + 1] * 90.0F / 250.0F));
    }

    GlGraphics.computeCircle(arrayOfFloat, 185.0F);
    // Same ring scaled to 370 x 130, so the largest y of 185 becomes 65, matching touchEllipseBounds[1].
    for (int i1 = 0; i1 < 17; i1++) {
      this.touchEllipses[1][i1][0] = ((int)arrayOfFloat[i1 % 16 * 3 + 0]);
      this.touchEllipses[1][i1][1] = ((int)(arrayOfFloat[i1 % 16 * 3 + 1] * 130.0F / 370.0F));
    }

    GlGraphics.computeCircle(arrayOfFloat, 100.0F);
    for (int i1 = 0; i1 < 17; i1++) {
      this.touchEllipses[2][i1][0] = ((int)arrayOfFloat[i1 % 16 * 3 + 0]);
      this.touchEllipses[2][i1][1] = ((int)arrayOfFloat[i1 % 16 * 3 + 1]);
    }

    // fixed ellipse points when the computed circle came back empty
    if ((this.touchEllipses[0][0][0] == 0) && (this.touchEllipses[0][0][1] == 0))
    {
      int[][][] arrayOfInt1 = new int[][][] { { { 125, 0 }, { 115, 17 }, { 88, 31 }, { 47, 41 }, { 0, 45 }, { -47, 41 }, { -88, 31 }, { -115, 17 }, { -125, 0 }, { -115, -17 }, { -88, -31 }, { -47, -41 }, { 0, -45 }, { 47, -41 }, { 88, -31 }, { 115, -17 }, { 125, 0 } }, { { 185, 0 }, { 170, 24 }, { 130, 45 }, { 70, 60 }, { 0, 65 }, { -70, 60 }, { -130, 45 }, { -170, 24 }, { -185, 0 }, { -170, -24 }, { -130, -45 }, { -70, -60 }, { 0, -65 }, { 70, -60 }, { 130, -45 }, { 170, -24 }, { 185, 0 } }, { { 100, 0 }, { 92, 38 }, { 70, 70 }, { 38, 92 }, { 0, 100 }, { -38, 92 }, { -70, 70 }, { -92, 38 }, { -100, 0 }, { -92, -38 }, { -70, -70 }, { -38, -92 }, { 0, -100 }, { 38, -92 }, { 70, -70 }, { 92, -38 }, { 100, 0 } } };

      for (int i4 = 0; i4 < 3; i4++) {
        for (int i2 = 0; i2 < 17; i2++) {
          this.touchEllipses[i4][i2][0] = arrayOfInt1[i4][i2][0];
          this.touchEllipses[i4][i2][1] = arrayOfInt1[i4][i2][1];
        }
      }
    }

    // Each row is x, y, width and height of a ring's bounding box, centred on the origin.
    this.touchEllipseBounds[0][0] = -125;
    this.touchEllipseBounds[0][1] = -45;
    this.touchEllipseBounds[0][2] = 250;
    this.touchEllipseBounds[0][3] = 90;
    this.touchEllipseBounds[1][0] = -185;
    this.touchEllipseBounds[1][1] = -65;
    this.touchEllipseBounds[1][2] = 370;
    this.touchEllipseBounds[1][3] = 130;
    this.touchEllipseBounds[2][0] = -100;
    this.touchEllipseBounds[2][1] = -100;
    this.touchEllipseBounds[2][2] = 200;
    this.touchEllipseBounds[2][3] = 200;

    GActivity localGActivity = this.activity;
    String str = localGActivity.getPublicKey();
    // Billing is set up only when a license key exists.
    if (str != null) {
      localGActivity.resultHandler = new BillingHelper(localGActivity, str);
      BillingHelper helper = localGActivity.resultHandler;

      BillingHelper locald = localGActivity.resultHandler;

      if (locald.setUpDone) {
        throw new IllegalStateException("IAB helper is already set up.");
      }
      helper.startSetup(new ActivityBinder(localGActivity));

      new BillingResult(3, "Billing service unavailable on device.");
    }

    if (this.reinitializing)
      fadeToScene(200, 4);
    else
      fadeToScene(100, 0);
  }
  private boolean hasPet(int index)
  {
    // Out-of-range indices count as not owned instead of throwing.
    return index >= 0 && this.active.length > index ? this.active[index] : false;
  }
  private boolean isInCategory(int item, int filter)
  {
    // Filter -1 accepts everything and 0 accepts only special items. Filters 1 and 2 accept
    // non-special items with flag 0 plus flag 1 or 2 respectively, so flag-0 items appear in both.
    // Filter 3 accepts items with a positive count. Unknown filters reject everything. Filters 1
    // to 3 index itemFlags and itemCounts directly, so item must be in range.
    switch (filter)
    {
    case -1:
      return true;
    case 0:
      if (isFood(item)) {
        return true;
      }
      break;
    case 1:
      if (isFood(item)) {
        return false;
      }
      if (this.itemFlags[item] == 0 || this.itemFlags[item] == 1) {
        return true;
      }
      break;
    case 2:
      if (isFood(item)) {
        return false;
      }
      if (this.itemFlags[item] == 0 || this.itemFlags[item] == 2) {
        return true;
      }
      break;
    case 3:
      if (isFood(item)) {
        return false;
      }
      if (this.itemCounts[item] > 0) {
        return true;
      }
      break;
    default:
      break;
    }
    return false;
  }
  private void fillDefaultNames()
  {
    for (int i1 = 0; i1 < 150; i1++) {
      // altNames and names are read only for owned indices below 150. Null or empty alt names fall
      // back to the default name.
      if (hasPet(i1) && (this.albumNames[i1] == null || this.albumNames[i1].equals(""))) {
        this.albumNames[i1] = this.petNames[i1];
      }
    }
  }
  private void setPosX(int slot, int type)
  {
    int x = getMarkX(slot);
    int y = getPetY(slot);
    switch (type)
    {
    case 0:
      this.canvas.drawImage(loadSystemImage(180), x, y, 3);
      break;
    case 1:
      this.canvas.drawImage(loadSystemImage(183), x, y, 3);
      break;
    case 2:
      this.canvas.drawImage(loadSystemImage(181), x, y, 3);
      break;
    case 3:
      this.canvas.drawImage(loadSystemImage(182), x, y, 3);
      break;
    default:
      break;
    }
  }
  private void loadGameConfig()
  {
    // a zero in counters[1] marks save data that was never initialised
    if (this.counters[1] == 0) {
      this.counters[0] = 1;
      this.counters[1] = 1;
      this.counters[2] = 70;
      this.counters[3] = 70;
      this.counters[4] = 1;
      setSilver(60);
      setGold(0);
      this.itemCounts[0] = 100;
      // -1 marks an empty owner or grid cell.
      for (int i1 = 0; i1 < this.slotGoods.length; i1++) {
        this.slotGoods[i1] = -1;
      }
      for (int i1 = 0; i1 < this.roomGoods.length; i1++) {
        for (int i2 = 0; i2 < this.roomGoods[i1].length; i2++) {
          this.roomGoods[i1][i2] = -1;
        }
      }
      this.counters[10] = 0;
      this.counters[11] = 0;
      this.counters[12] = 0;
      for (int i1 = 0; i1 < this.bitFlags.length; i1++) {
        this.bitFlags[i1] = 0;
      }
      this.eventStep = 0;
      this.counters[16] = 0;
      for (int i1 = 0; i1 < 5; i1++) {
        this.memoTexts[i1] = "";
      }
      this.counters[18] = 0;
      saveGame(true);
    }
    refreshAllPictureFlags();
    updateUnlockFlags();
    // The player hears the volumes of the settings.
    applyBgmVolume();
    applySeVolume();
  }
  private void drawWindowFrame(int y, int rows)
  {
    // System image 257 is cut into a 41-pixel top, a 104-pixel middle and a 48-pixel bottom. Steps of 40
    // and 99 make the pieces overlap. For example, rows = 3 at y = 100 draws them at 100, 140 and
    // 239. With rows = 1 only the top is drawn.
    for (int i3 = 0; i3 < rows; i3++) {
      if (i3 == 0) {
        this.canvas.drawRegion(loadSystemImage(257), 0, 0, 561, 41, 9.0F, y, 0);
        y += 40;
      } else if (i3 == rows - 1) {
        this.canvas.drawRegion(loadSystemImage(257), 0, 144, 561, 48, 9.0F, y, 0);
      } else {
        this.canvas.drawRegion(loadSystemImage(257), 0, 40, 561, 104, 9.0F, y, 0);
        y += 99;
      }
    }
  }
  private boolean hasMood(int index)
  {
    // isOwned is checked first, so seenStates is read only for in-range owned indices.
    return hasPet(index) && this.seenStates[index] > 0;
  }
  public final Bitmap2 loadImage(String name, int type)
  {
    boolean created = false;
    Bitmap2 result = null;
    // Each pass either returns or evicts one cache entry, then searches again. A null name returns
    // null.
    while (name != null) {
      int index = 0;
      while (index >= 0) {
        index = BitmapRecycler.indexOf(this.cachedImageNames, this.cachedImageNames.length, name, index);
        // Not found: index becomes -1, the loop test fails, and the search ends.
        if (index == -1) {
          continue;
        }
        // The same name cached with another type is skipped, so one name can have one entry per
        // type.
        if (this.cachedImageTypes[index] != type) {
          index++;
          continue;
        }
        Bitmap2 cached = this.cachedImages[index];
        if (!cached.isRecycled()) {
          cached.lastUsed = System.currentTimeMillis();
          return cached;
        }
        // A disposed entry is released and reloaded into a free slot.
        releaseCachedImage(index);
        break;
      }
      // A free slot is one whose name is null. A failed load leaves it free and returns null.
      int free = BitmapRecycler.indexOf(this.cachedImageNames, null);
      if (free >= 0) {
        Bitmap2 image;
        if (type >= 0) {
          image = loadPackedImage(name, type);
        } else if (-1 == type) {
          ImageManager system = this.imageManager;
          image = new Bitmap2();
          // For type -1 the bitmap is uploaded as a GL texture, then both bitmaps are recycled, so
          // only the texture id remains.
          Bitmap bitmap = ImageManager.loadBitmap(system.context, name);
          if (bitmap != null) {
            image.setBitmap(bitmap);
            bitmap.recycle();
            image.label = "create from id = " + name;
            image.textureId = system.uploadTexture(image.bitmap);
            image.resourceId = 0;
            image.bytes = null;
            image.bitmap.recycle();
            image.bitmap = null;
            created = true;
          }
          if (!created) {
            image = null;
          } else {
            image.nodeIndex = system.addToList(image);
          }
        } else if (-2 == type) {
          image = loadImageFile(BitmapRecycler.ensureSuffix(name, ".png"));
        } else {
          image = loadImageFile(name);
        }
        if (image != null) {
          ("image cache load:" + free + "," + name + "," + type).toString();
          this.cachedImageNames[free] = name;
          this.cachedImageTypes[free] = type;
          this.cachedImages[free] = image;
          result = image;
        }
        return result;
      }
      // cache is full: drop the oldest entry and try again
      this.cacheMisses++;
      int oldest = findOldestCacheIndex();
      ("resource cache is full, so release index:" + oldest + ", " + this.cachedImageNames[oldest]).toString();
      releaseCachedImage(oldest);
    }
    return result;
  }
  @Override
  public final void onCreateResources()
  {
    for (int i1 = 0; i1 < 3; i1++)
      for (int i2 = 0; i2 < 3; i2++) {
        // Fills a 3 x 3 grid in row-major order: columns spread across x 0..640 and rows across y
        // 470..1000.
        int i3 = i1 * 3 + i2;
        int i4 = interpolate(0, 640, i2);
        int i5 = interpolate(470, 1000, i1);
        this.playgroundWalkPoints[0][i3][0] = i4;
        this.playgroundWalkPoints[0][i3][1] = i5;
      }
    int i6 = centerBetween(0, 0, 640);
    int i7 = centerBetween(0, 470, 1000) + 50;

    // Five buttons around a centre 50 below the first row: one above and two mirrored pairs at x
    // ±228 and ±192.
    this.playgroundWalkPoints[1][0][0] = (i6 + 0);
    this.playgroundWalkPoints[1][0][1] = (i7 - 240);
    this.playgroundWalkPoints[1][1][0] = (i6 - 228);
    this.playgroundWalkPoints[1][1][1] = (i7 - 72);
    this.playgroundWalkPoints[1][2][0] = (i6 + 228);
    this.playgroundWalkPoints[1][2][1] = (i7 - 72);
    this.playgroundWalkPoints[1][3][0] = (i6 - 192);
    this.playgroundWalkPoints[1][3][1] = (i7 + 139);
    this.playgroundWalkPoints[1][4][0] = (i6 + 192);
    this.playgroundWalkPoints[1][4][1] = (i7 + 139);
  }
  public final void applyPurchase(String key)
  {
    int amount = this.scroller.getPrice(key);
    // Zero or negative amounts credit nothing and nothing is saved.
    if (amount > 0) {
      addGold(amount);
      saveGame(false);
    }
  }
  public final void loadDataEntry(String s1, String s2)
  {
    this.eventLoader.request(s1, s2);
    AsyncLoader loader;
    // keep processing until no entry is pending
    do {
      this.eventLoader.process();
      loader = this.eventLoader;
      loader.pendingCount = 0;
      for (int i1 = 0; i1 < loader.slotCount; i1++) {
        if (loader.pending[i1]) {
          loader.pendingCount++;
        }
      }
    } while (loader.pendingCount > 0);
  }
  public final Stage loadSystemAnime(String name)
  {
    Stage anime = loadAnimation("anime/system/" + name);
    Bitmap2 image = loadImage("anime/system/" + name);
    // The anime's image goes into slot 0.
    anime.images[0] = image;
    return anime;
  }
  public final Bitmap2 loadSystemImage(int id)
  {
    return loadImage(SysImageTable.getImageName(id), -1);
  }
  @Override
  public final void onLoadResources()
  {
    if (this.messageWindow != null) {
      this.messageWindow.tick();
    }
    // One-shot: graphics and the opening BGM are set up only on the first load after the flag is
    // set.
    if (this.reinitPending) {
      this.reinitPending = false;
      initGraphics();
      if (this.audio != null) {
        String str = BgmNames.getName(1);

        // BGM is reset only when the name changes, so a playing track is not restarted.
        if (!str.equals(this.audio.bgmName)) {
          AudioPlayer player = this.audio;
          player.bgmName = str;
          player.bgmState = 0;
        }
      }
    }

    this.resourcesReloaded = true;
  }
  @Override
  public final void onUnloadResources()
  {
    // Audio is released only when every condition holds, including that slot 5 or 10 is unlocked
    // and the activity is not paused.
    if ((this.isAwaitingInput) && (!this.selecting) && (!this.loaded) && ((isBitFlagSet(5)) || (isBitFlagSet(10))) && (!this.activity.paused))
      saveGame(false);
  }
  @Override
  public final void updatePhysics()
  {
    if (this.bgLayer != null) {
      SpriteBuffer localSpriteBuffer = this.bgLayer;

      // Moves this frame's entries into the aux arrays and resets count, so new entries start
      // empty while size keeps the last frame's length.
      localSpriteBuffer.size = localSpriteBuffer.count;
      for (int i3 = 0; i3 < localSpriteBuffer.count; i3++) {
        localSpriteBuffer.shortAux[i3] = localSpriteBuffer.shortData[i3];
        localSpriteBuffer.byteAux[i3] = localSpriteBuffer.byteData[i3];
        localSpriteBuffer.floatAux[i3] = localSpriteBuffer.floatData[i3];
      }

      localSpriteBuffer.count = 0;
      localSpriteBuffer.dirty = false;
      for (int i3 = 0; i3 < localSpriteBuffer.boolData.length; i3++) {
        localSpriteBuffer.boolData[i3] = false;
      }
    }

    if (this.imageManager != null) {
      this.imageManager.enabled = true;
      // The previous frame's flags are kept so a change between frames can be detected.
      this.flagsPrevious = this.flagsCurrent;

      ImageManager system = this.imageManager;
      int i1;

      if (system.keyUpdated) {
        i1 = system.keyPressed | 0;
        system.keyPressed = 0;
      } else {
        i1 = 0;
      }
      this.flagsCurrent = i1 | system.keyState;
    }

    // requestedSceneId is the requested scene and sceneId the current one. previousSceneId keeps the scene
    // being left.
    if (this.sceneId != this.requestedSceneId) {
      this.previousSceneId = this.sceneId;

      switch (this.requestedSceneId)
      {
      // Scene 1700 releases the game system before the switch.
      case 1700:
        endScene();
        break;
      default:
        break;
      }

      this.screenFader.setFade(1, 0, 0);
      this.guideVisible = false;
      this.activeGroup = 0;

      setScene(this.requestedSceneId);
    }

    // resourcesReloaded is volatile because onLoadResources sets it and this method consumes it. Clearing it
    // first makes the release run once per load.
    if (this.resourcesReloaded) {
      this.resourcesReloaded = false;
      for (int i4 = 0; i4 < 64; i4++) {
        releaseCachedImage(i4);
      }
      for (int i5 = 0; i5 < this.animeSlots.length; i5++) {
        releaseAnimation(i5);
      }
      for (int i6 = 0; i6 < 2; i6++)
        releaseCachedSprite(i6);
    }
  }
	boolean blinkOn;
	int takaraId;
	int stepCount;
	int tapCount;
	boolean redrawNeeded;
	private boolean confirmed;
	private boolean cancelled;
	boolean cupsLoadedFlag;
	private boolean swipeLatched;
	private int takaraPetAnimation;
	private long startTime;
	private int guideTargetX;
	private int guideTargetY;
	private int guideMoveFrames;
	private int guideWaitFrames;
	private int exitDialogStep;
	private int checkSettingAtOpen;
	public boolean viewEnabled;
	public long[] specialItemIds;
	public short[] frameData[];
	public int[] baseReward;
	@Override
	public final void updateObjects() {
		if (isAdviceShown()) {
			if (imageManager.anyPressed()) {
				int type = activeGroup;
				setAdvice(0);
				int[] vals3 = new int[1];
				vals3[0] = type;
				consume("onAdviceEnd:" + vals3[0]);
				switch (type) {
				case 20:
					setBitFlag(1);
					setAdvice(21);
					break;

				case 21:
					setBitFlag(2);
					break;

				case 27:
					activeGroup = type;
					break;

				case 28:
					setBitFlag(7);
					setAdvice(29);
					break;

				case 31:
					setAdvice(32);
					break;

				case 32:
					setAdvice(33);
					break;

				case 33:
					setAdvice(34);
					addSilver(300);
					addGold(10);
					setBitFlag(10);
					clearBitFlag(5);
					clearBitFlag(6);
					clearBitFlag(7);
					clearBitFlag(8);

					saveGameNow();

					break;

				case 40:
					setBitFlag(20);
					saveGameNow();
					break;

				case 41:
					setBitFlag(21);
					saveGameNow();
					break;
				}
			}

			// Input is switched off after the advice panel has handled a press, so no later step
			// this frame reacts to the same touch.
			imageManager.enabled = false;
		}

		if (busy) {
			if (imageManager.anyPressed()) {
				busy = false;
			}

			// While a message is busy, input stays off unless canJump allows it through; a press
			// clears busy above.
			imageManager.enabled = false;
			if (canJump) {
				imageManager.enabled = true;
			}
		}

		eventCode = -1;
		if (buttons != null) {
			buttons.activate();
			int touchedId = buttons.update();
			if (touchedId >= 0) {
				eventCode = touchedId;
			}

			// key flags.
			boolean flag = (this.flagsCurrent & 0x1000000) != 0;
			// The 0x1000000 bit counts only on the frame it goes from clear to set, so holding it
			// down raises event 10 once.
			boolean flag2 = (this.flagsPrevious & 0x1000000) == 0;
			if (flag && flag2 && isTutorialDone()) {
				eventCode = 10;
			}
		}

		// At most ten passes per frame; a pass continues to the next only when it leaves hasMenu
		// true.
		for (int t = 0; t < 10; t++) {
			if (screenFader != null) {
				switch (sceneFadeStep) {
				case 0:
					break;
				// No break after this case, so the fade-out check in case 11 runs in the same
				// pass.
				case 10:
					// 画面フェード更新
					ColorFader cf = screenFader;
					if (fadeOutFrames != 0) {
						// The step is 255 spread over fadeOutFrames updates, e.g. 15 gives 17 per
						// update; a zero timer is handled separately to avoid division by zero.
						cf.setFade(0, 255, 255 / fadeOutFrames);
					} else {
						cf.setFade(0, 255, 0);
					}
					sceneFadeStep = 11;

				case 11:
					if (!screenFader.isFadingOut()) {
						requestScene(effectY);
						sceneFadeStep = 20;
					}
					break;

				case 20:
					// 画面フェード更新
					cf = screenFader;
					if (fadeInFrames != 0) {
						// Same rule for the fade back in: 255 / fadeInFrames, or 0 when
						// fadeInFrames is zero.
						cf.setFade(0, 0, 255 / fadeInFrames);
					} else {
						cf.setFade(0, 0, 0);
					}
					sceneFadeStep = 21;
					break;
				case 21:
					// 画面フェード更新
					cf = screenFader;
					boolean flag = cf.isFading() && (cf.targets[0] == 0);
					if (!flag) {
						sceneFadeStep = 0;
					}
					break;
				}
			}

			boolean flag2 = false;
			switch (sceneFadeStep) {
			case 10:
			case 11:
			case 20:
				flag2 = true;
				break;
			}

			// While the fade in states 10, 11 or 20 is running, no scene logic runs this frame.
			// State 21 lets the scene run while the fade finishes.
			if (flag2) {
				break;
			}

			boolean hasMenu = false;
			boolean isUnlocked = isKidModeTimeUp(true);
			// An unlock takes over from every other screen, except when scene 1700 is already
			// showing.
			if (isUnlocked && sceneId != 1700) {
				clearPending();
				fadeToScene(1700);
				hasMenu = false;
			} else if (exitDialogStep != 0) {
				switch (exitDialogStep) {
				case 100:
					setButtonImage(58, 43);
					setButtonImage(59, 39);
					hasMenu = true;
					break;
				case 101: {
					// The single | evaluates both operands, so isTriggered(59) is always called,
					// even when cancel was already pressed.
					boolean yesPressed = isFinished() | this.isTriggered(59);
					if (yesPressed) {
						screenFader.fadeClear(1, 32);
						playCancelSound();
						resetFlags();
						break;
					}

					boolean backPressed = this.isTriggered(58);
					if (backPressed) {
						screenFader.fadeClear(1, 32);
						clearPending();
						resetFlags();
						activity.finish();
					}
					break;
				}
				default:
					break;
				}
			} else if (isDialogOpen()) {
				// 暂停菜单
				switch (settingsStep) {
				case 100: {
					// Snapshot of counters[16] taken when the settings open; closing compares
					// against it to see whether the graphics must be rebuilt.
					checkSettingAtOpen = counters[16];
					resetState();
					hideGuide();
					int optionWindowW = getOptionWindowW();
					int left = centerX(optionWindowW);
					int top = centerY(745) + 30;
					hideButton(0);
					hideButton(6);
					buttons.removeLayer(5);
					selectCloseButton();
					int barW = widthOfImage(189);
					int barX = optionWindowW + left - barW - 30;
					// Layout spacing: BGM bar 30 below top, SE bar 100 lower, buttons 190 below
					// that. For top = 100: bars at 130 and 230, buttons at 420, scroll bar at 600,
					// check button at 720.
					int bgmBarY = top + 30;
					initSlider(bgmSlider, barX, bgmBarY, barW);
					setSliderValue(bgmSlider, getBgmVolume());
					int seBarY = bgmBarY + 100;
					initSlider(seSlider, barX, seBarY, barW);
					setSliderValue(seSlider, getSeVolume());
					int buttonY = seBarY + 190;
					setButtonImage(52, 163);
					placeButton(52, left + 30, buttonY);
					setButtonImage(53, 175);
					setButtonY(53, buttonY);
					placeButtonAfter(53, 52);
					setButtonImage(54, 176);
					setButtonY(54, buttonY);
					placeButtonAfter(54, 53);
					if (isHouseExtended()) {
						setButtonImage(55, 177);
						setButtonY(55, buttonY);
						placeButtonAfter(55, 54);
					}
					int sliderW = widthOfImage(13);
					int sliderX = canvas.centerX(sliderW) + 10;
					buttonY += 80;
					int sliderY = buttonY + 100;
					initSlider(kidModeSlider, sliderX, sliderY, sliderW);
					if (isKidModeOn()) {
						setSliderKnob(kidModeSlider, sliderW);
					}
					addImageButton(50, 191, left + 40, sliderY + 120, 670);
					resizeSprite(50, 32);
					resizeSpriteVertical(50, 32);
					// Moving to 101 makes this setup run only once per opening.
					settingsStep++;
					hasMenu = true;
					break;
				}

				case 101: {
					boolean closePressed = isFinished() | isBackPressed();
					if (closePressed) {
						screenFader.fadeClear(1, 32);
						playCancelSound();
						resetDialog();
						refreshHud();
						selectMenuButton();
						selectHouseButton();
						// A changed counters[16] means the check button was toggled, so audio is
						// released and graphics are initialised again.
						if (checkSettingAtOpen != counters[16]) {
							recycleBitmaps();
							reinitPending = false;
							initGraphics();
						}
						resetSpoonFlags();
						hasMenu = true;
						break;
					}

					if (isTriggered(52)) {
						clearPending();
						setAnytimeCameraType(0);
						saveGameNow();
					}

					if (isTriggered(53)) {
						clearPending();
						setAnytimeCameraType(1);
						saveGameNow();
					}

					if (isTriggered(54)) {
						clearPending();
						setAnytimeCameraType(2);
						saveGameNow();
					}

					if (isTriggered(55)) {
						clearPending();
						setAnytimeCameraType(3);
						saveGameNow();
					}

					if (isTriggered(50)) {
						playCursorSound();
						// XOR flips only bit 0 of counters[16].
						counters[16] = counters[16] ^ 1;

						saveGameNow();
					}

					// BGM音量
					int before = getSliderKnob(bgmSlider);
					dragSlider(bgmSlider);
					int after = getSliderKnob(bgmSlider);
					if (before != after) {
						before = calcPercent(bgmSlider, before);
						after = clampPercent(calcPercent(bgmSlider, after));
						if (before != after) {
							consume("bgm vol before,after:" + before + ", " + after);
							counters[3] = after;
							applyBgmVolume();
							saveGameNow();
						}
					}

					// SE音量
					before = getSliderKnob(seSlider);
					dragSlider(seSlider);
					after = getSliderKnob(seSlider);
					if (before != after) {
						before = calcPercent(seSlider, before);
						after = clampPercent(calcPercent(seSlider, after));
						if (before != after) {
							consume("se vol before,after:" + before + ", " + after);
							counters[2] = after;
							applySeVolume();
							saveGameNow();
							playCursorSound();
						}
					}

					// スクロールバー
					int[] slider = kidModeSlider;
					int x = slider[0];
					int y = slider[1];
					int width = slider[2];
					int height = slider[3];
					int cursorX = slider[4];
					// slider[4] is the knob position relative to x. The hit area starts 50 left of
					// the knob and is 100 wide, centred on it.
					cursorX += x - 50;

					boolean dragging = false;

					// TOUCH だったら、選択
					if (imageManager.hitTestAny(cursorX, y, 100, height)) {
						dragging = true;
						slider[4] = imageManager.currentX[imageManager.activeIndex] - x;

						int activeIndex = imageManager.activeIndex;
						// Resetting the start point to the current point makes later drag deltas
						// measure from this frame.
						imageManager.startX[activeIndex] = imageManager.currentX[activeIndex];
						imageManager.startY[activeIndex] = imageManager.currentY[activeIndex];
						resetPopupTimer();
					}

					slider[4] = BitmapRecycler.clamp(slider[4], 0, width);
					if (!dragging) {
						if (slider[4] < width) {
							// When released short of the end, the knob shrinks back toward 0 by a
							// third on each update, e.g. 90, 60, 40.
							slider[4] = slider[4] * 2 / 3;
						}
					}
					// Without flag 10, a full slider is stepped back by one so it does not stay
					// full.
					if (!isTutorialDone()) {
						if (isSliderFull(kidModeSlider)) {
							kidModeSlider[4]--;
						}
					}

					// A full slider that is no longer touched moves to the confirm step, but only
					// while isKidModeOn is false.
					if (isSliderFull(kidModeSlider)) {
						if (!imageManager.anyPointerActive()) {
							if (!isKidModeOn()) {
								settingsStep++;
							}
						}
					} else {
						boolean flag = isKidModeOn();
						// Below full, timestamps[1] is cleared every update; the game is saved
						// only when isKidModeOn was set.
						timestamps[1] = 0;
						if (flag) {
							saveGame(true);
						}
					}

					break;
				}
				case 102:
					hideGuide();
					showConfirm("安心模式ON%r10分继续游戏%r", -20);
					settingsStep++;
					hasMenu = true;
					break;

				case 103:
					updateSummary();
					if (!actionBusy) {
						if (isConfirmYes()) {
							clearPending();
							settingsStep++;
						} else {
							// キャンセル
							playCancelSound();
							setSliderKnob(kidModeSlider, 0);
							settingsStep = 100;
						}
					}
					break;

				// 安心モード
				case 104:
					setKidModeOn(currentTimeMillis());
					saveGameNow();
					setSystemMessage("要解除安心模式可以在「菜单」的%r「设置」中解除");
					settingsStep++;
					hasMenu = true;
					break;

				case 105:
					// Waits until the message has been dismissed by a press before rebuilding the
					// settings.
					if (!busy) {
						settingsStep = 100;
					}
					break;

				default:
					break;
				}
			} else if (isAboutVisible()) {
				hasMenu = updateCloseDialog();
			} else if (isSpoonMenuOpen()) {
				switch (gravityValue) {
				case 100:
					resetState();

					hideButton(0);
					hideButton(6);

					buttons.removeLayer(5);
					selectCloseButton();
					// The list is seeded from getCurrentSpoon() + 700.
					layoutMenu(mapPoints, 50, getCurrentSpoon() + 700, 70);
					screenFader.setFade(1, 128, 32);
					gravityValue++;
					hasMenu = true;
					break;
				case 101:
					hasMenu = updateSpoonMenu();
					break;
				default:
					break;
				}
			} else {
				switch (sceneId) {
				case 0:
					initScene();
					break;
				case 100:
					if (imageManager.anyPressed()) {
						logoTapped = true;
					}

					switch (state) {
					case 0:
						if (sound != null) {
							sound.stopAll();
							sound.releaseAll();
						}

						resetScene();

						isAutoSaving = false;
						setCountDownFrameTimer(8);

						screenFader.fadeToBlack(0);
						screenFader.fadeClear(0, 32);
						logoTapped = false;
						state = 100;
						break;

					case 100:
						if (!screenFader.isFading()) {
							state = 200;
							startTime = this.currentTimeMillis();
						}
						break;

					case 200:
						if (isActive()) {
							break;
						}

						if (activity.workHandler != null) {
							activity.workHandler.removeCallbacks(activity.pendingTask);
							activity.pendingTask = null;
						}

						// No break, so the timing check below runs in this same pass.
						state = 201;

					case 201:
						long nowTime = currentTimeMillis();

						// Elapsed time in tenths of a second. A negative value, from the clock
						// going backward, becomes 50, which is over the limit, so the splash ends
						// at once.
						long time = (nowTime - startTime) / 100;
						if (time < 0) {
							time = 50;
						}

						boolean timeUp = false;
						// The splash ends after 3 seconds, or after 0.5 seconds once any tap has
						// been seen.
						if (time > 30) {
							timeUp = true;
						} else if (logoTapped && time > 5) {
							timeUp = true;
						}

						if (timeUp) {
							state = 300;

							fadeToScene(200);
						}
						break;

					default:
						break;
					} // end switch(state)

					break;

				case 200:
					hasMenu = updateLoading();

					break;

				case 300:
					isAwaitingInput = true;
					switch (state) {
					case 0:
						if (autoScroll) {
							autoScroll = false;
							onAutoScrollEnd();
						}

						resetButtonLayer();

						playBgm(1);
						clearBuffers();
						isDragging = false;
						state = 100;
						hasMenu = true;
						break;

					case 100:
						resetState();
						resetPetMoods();
						refreshHud();

						resetButtonLayer();
						selectMenuButton();
						setSpoonButton(6);
						setupRefillButtons();

						layoutMenu();
						setupCameraButtons();

						hideGuide();
						// Advice follows the highest unlocked slot first; 1 and 2 give the same
						// advice.
						if (isBitFlagSet(8)) {
							setAdvice(31);
						} else if (isBitFlagSet(5)) {
							clearBitFlag(1);
							clearBitFlag(2);
							clearBitFlag(3);
							clearBitFlag(4);
							setAdvice(28);
						} else if (isBitFlagSet(3)) {
							setAdvice(23);
						} else if (isBitFlagSet(2)) {
							setAdvice(21);
						} else if (isBitFlagSet(1)) {
							setAdvice(21);
						} else if (!isTutorialDone() && !isBitFlagSet(1)) {
							setAdvice(20);
							if (!hasEnoughSilver(60)) {
								setSilver(60);
							}
						}
						if (!isBitFlagSet(20) && isHouseExtended()) {
							setAdvice(40);
						}

						if (isTutorialDone()) {
							placeSingleShots(true);

							// Shown only when getNekoPoint() is more than 300 seconds negative;
							// the printed time is timestamps[0] minus that value.
							if (!isAdviceShown() && getNekoPoint() / 1000L < -300L) {
								long lastTime = timestamps[0] - getNekoPoint();

								StringBuilder msg = new StringBuilder();

								msg.append("返回上一次%r更新%r[");
								StringBuilder dateString = new StringBuilder();
								// This locale makes Calendar use the Japanese imperial calendar,
								// so YEAR is the year within the era.
								Calendar calendar = Calendar.getInstance(new Locale("ja", "JP", "JP"));

								calendar.setTimeInMillis(lastTime);

								final int year = calendar.get(Calendar.YEAR);
								int month = calendar.get(Calendar.MONTH);
								// Calendar.MONTH starts at 0.
								month++;

								final int date = calendar.get(Calendar.DATE);
								final int hour = calendar.get(Calendar.HOUR_OF_DAY);
								final int ms = calendar.get(Calendar.MINUTE);
								int second = calendar.get(Calendar.SECOND);
								final int dayofYear = calendar.get(Calendar.DAY_OF_YEAR);

								dateString.append(year).append("/");
								// Each field is zero-padded to two digits, e.g. month 3 gives
								// "03".
								dateString.append(month < 10 ? "0" : "").append(month).append("/");
								dateString.append(date < 10 ? "0" : "").append(date).append(" ");
								dateString.append(hour < 10 ? "0" : "").append(hour).append(":");
								dateString.append(ms < 10 ? "0" : "").append(ms);

								msg.append(dateString.toString());
								msg.append("]之前");

								setSystemMessage(msg.toString());
							}
						}

						gameOver = false;
						lastSelected = -1;
						bgIndex = -1;
						state++;
						hasMenu = true;
						break;

					case 101: {
						if (isBitFlagSet(7)) {
							int x = getCenterX(6);
							int y = getCenterY(6);

							int activePetSlot = findLastPet0Slot();
							// -9999 puts the target off screen when no pet slot is active.
							int targetX = activePetSlot < 0 ? -9999
									: this.toScreenX(freePetMovers[activePetSlot].getX());
							activePetSlot = findLastPet0Slot();
							int targetY = activePetSlot < 0 ? -9999
									: this.toScreenY(freePetMovers[activePetSlot].getY());

							this.guideVisible = true;
							guideX = x;
							guideY = y;
							guideTargetX = targetX;
							guideTargetY = targetY;
							guideMoveFrames = 60;
							guideWaitFrames = 30;
							animationType = 300;

							disableButton(0);
							disableButton(12);
							disableButton(5);
							disableButton(13);
							disableButton(10);
							disableButton(11);
						} else if (isBitFlagSet(1)) {
							pointAt(getCenterX(0), getCenterY(0));

							disableButton(12);
							disableButton(5);
							disableButton(6);
							disableButton(13);
							disableButton(10);
							disableButton(11);
						}

						if (eventCode < 0) {
							if (imageManager.anyPressed()) {
								if (isBitFlagSet(7)) {
									setAdvice(29);
								} else if (isBitFlagSet(3)) {
									setAdvice(23);
								} else if (isBitFlagSet(2)) {
									setAdvice(21);
								}
							}
						}

						buttons.setOffsetX(10, -this.scrollOffset);
						buttons.setOffsetX(11, -this.scrollOffset);

						hideSpoonTriggers();
						if (!isAdviceShown()) {
							// A pending present in counters[12] interrupts this state unless a
							// panel is selected.
							if (counters[12] > 0) {
								state = 500;
								break;
							}
						}

						// AnyTimeカメラが動作する
						if (isTriggered(13)) {
							clearPending();
							// Types 2 and 3 pick a fixed background; any other type keeps bgIndex
							// at the -1 set in state 100.
							switch (getAnytimeCameraType()) {
							case 2:
								bgIndex = 1000;
								break;
							case 3:
								bgIndex = 2000;
								break;
							}
							requestScene(1000);
							break;
						}

						// Touching spoon 6 overrides any button event this pass.
						// The spoon comes out under the finger; with no free pet the message comes
						// with the tap's release, so the release does not close it at once.
						if (isButtonHeld(6) && findLastPetSlot() >= 0) {
							eventCode = 640;
						}

						switch (eventCode) {
						case 0:
							openMenu(90);
							state = 1000;
							break;

						case 10:
							state = 900;
							break;

						case 40:
							clearPending();
							fadeToScene(1100);
							break;

						case 240:
							if (buttons.useWalk) {
								clearPending();

								bgIndex = buttons.getTouchedId(0);
								requestScene(1000);
							} else {
								// shotPetIds maps the list selection to the value passed on to
								// scene 400.
								int val = shotPetIds[buttons.getTouchedId(0)];
								clearPending();

								lastSelected = val;
								fadeToScene(400);
							}
							break;

						case 330:
							if (buttons.getTouchedId(0) == 0) {
								bowlSide = 0;
							} else {
								bowlSide = 1;
							}
							hideGuide();
							state = 200;
							break;

						case 450: {
							int index = buttons.getTouchedId(0);
							refillShown[index] = false;
							if (index == 0) {
								buttons.hideButton(10);
							} else {
								buttons.hideButton(11);
							}
							setSystemMessage("并没有东西");
							state++;
							break;
						}

						default:
							break;

						case 640:
							clearPending();
							int findLastPetSlot = findLastPetSlot();
							if (findLastPetSlot < 0) {
								setSystemMessage("汤匙上面%r没有宠物！");
							} else {
								state = 300;
								hasMenu = true;
							}
							break;
						}

						if (isNoButtonTouched()) {
							updateGardenScroll();
						}

						break;
					}

					case 102:
						if (!busy) {
							fadeToScene(800);
						}

						break;

					case 200: {
						// petStats holds 7 ints per side, so bowlSide 0 reads index 0 and
						// bowlSide 1 reads index 7.
						setFillFoodDialog(slotGoods[bowlSide * 7 + 0]);

						int w = centerX(300);

						placeLeftArrowButton(2, centerBetween(widthOfImage(17), 0, w) + 20, 250);
						placeRightArrowButton(3, centerBetween(widthOfImage(17), w + 300, canvas.screenWidth) - 20, 250);

						state++;
						hasMenu = true;
						break;
					}

					case 201: {
						if (!imageManager.anyPointerActive()) {
							// swipeLatched latches after one swipe and clears only once no pointer is
							// down, so each touch changes the item at most once.
							swipeLatched = false;
						}

						if (isNoButtonTouched()) {
							if (!swipeLatched) {
								if (imageManager.hitTestAny(170, 160, 300, 260)) {
									int dragDelta = imageManager.currentX[imageManager.activeIndex]
											- imageManager.startX[imageManager.activeIndex];
									// A drag of more than 80 inside the box 170,160,300x260 counts
									// as a swipe: rightward picks the previous item, leftward the
									// next.
									if (dragDelta > 80) {
										eventCode = 130;
										swipeLatched = true;
									} else if (dragDelta < -80) {
										eventCode = 140;
										swipeLatched = true;
									}
								}
							}
						}

						blockBackOnTap(170, 160, 300, 260);
						switch (eventCode) {
						case 130:
							int slot = findNeighborSlot(dialogChoice, -1);
							setFillFoodDialog(slot);
							playCursorSound();
							break;
						case 140:
							slot = findNeighborSlot(dialogChoice, 1);
							setFillFoodDialog(slot);
							playCursorSound();
							break;
						}

						if (!actionBusy) {
							dialogOpen = false;
							buttons.hideButton(2);
							buttons.hideButton(3);

							if (balloonResult == 0) {
								// Choice 0 is always allowed; other choices need a non-zero
								// itemCounts entry.
								if ((dialogChoice != 0) && (itemCounts[dialogChoice] == 0)) {
									setSystemMessage(pathNames[dialogChoice] + "%r未持有");
									state = 210;
								} else {
									state++;
									setCountDownFrameTimer(5);

									screenFader.fadeToBlack(64);
								}
							} else {
								state = 100;
								playCancelSound();
							}
						}
						break;
					}

					case 202:
						if (isCountDownFinished()) {
							setSlotItem(fillBowlSlot, dialogChoice);
							state = 100;
							playCue4();
							screenFader.fadeClear(0, 64);
						}
						break;

					case 210:
						if (!busy) {
							fadeToScene(700);
						}
						break;

					case 300:
						resetSpoonFlags();

						if (blinking) {
							blinking = false;
							setupCameraButtons();
							state++;
						} else {
							clearCards();
							clearBuffers();
							spoonHeld = true;
							hideButton(10);
							hideButton(11);
							hideButton(12);
							resetPetTimers();
							showDropButtons();
							setupCameraButtons();

							if (isBitFlagSet(7)) {
								disableButton(0);
								disableButton(13);
								disableButton(6);
								hideGuide();
							}

							confirmed = false;
							cancelled = false;
							blinking = false;
							state++;
						}

						hasMenu = true;
						break;
					case 301:
						hasMenu = updateScene();
						break;
					case 302: {
						consume("takedown:" + dropButtonId + ", " + dropTarget);
						int cacheKey = this.dropTarget;
						int x = getPetXOffset(cacheKey) + (getSpoonW() * 2 / 3);
						int oy = getPetY(cacheKey) - 100;

						spoonMotion.setTarget(x, oy, 20);
						state++;
						hasMenu = true;
						break;
					}
					case 303:
						spoonMotion.stepOnce();
						if (spoonMotion.isFinished()) {
							state++;
							hasMenu = true;
						}
						break;
					case 304: {
						ColorFader fader = screenFader;
						// The fade is started only if one toward -255 is not already running, so a
						// running fade is not restarted.
						if (!(fader.isFading() && fader.targets[0] == -255)) {
							fader.setFade(0, -255, 20);
						}
						playRandomCue();
						state++;
						hasMenu = true;
						break;
					}
					case 305:
						if (!screenFader.isFading()) {
							gameOver = false;
							state++;
						}

						break;
					case 306:
						hasMenu = placeQueuedPets();
						break;
					case 310: {
						int bgIndex = getCurrentBg();
						int bgIndex2 = this.dropTarget;
						int[][] points = getWalkPoints(bgIndex);
						int x = toScreenX(points[bgIndex2][0]) + getSpoonW() * 2 / 3;
						int y = toScreenY(points[bgIndex2][1]) - 100;
						spoonMotion.setTarget(x, y, 20);

						state++;
						hasMenu = true;
						break;
					}
					case 311:
						spoonMotion.stepOnce();
						if (spoonMotion.isFinished()) {
							state++;
							hasMenu = true;
						}
						break;
					case 312:
						gameOver = false;
						state++;
						hasMenu = false;
						break;
					case 313:
						hasMenu = placeAllPets();
						break;
					case 500:
						forceRedraw = true;
						scrollOffset = getNiwasakiScrollX();

						refreshHud();

						// counters[12] is one-based; zero means no present pending.
						takaraPet = counters[12] - 1;
						takaraId = treasureImageSets[presentIds[takaraPet]];

						takaraPetAnimation = 0;
						if (isRegularPet(takaraPet)) {
							takaraPetX = canvas.getViewWidth() - 200;
						} else {
							takaraPetX = 320;
							fadeAlpha = 0;
						}
						screenFader.setFade(2, 232, 5);
						clearHjSlot();
						state++;
						hasMenu = true;
						break;

					case 501: {
						Stage gfx = getTakaraNekoAnime();
						if (gfx == null) {
							state = 503;
							hasMenu = true;
							break;
						}

						if (isRegularPet(takaraPet)) {
							// Slides 5 per step, one step per 40 of frame time, and stops at 330.
							if (getFrameTime() >= 40) {
								gfx.advance();
								takaraPetX += 5;
								if (takaraPetX >= 330) {
									takaraPetAnimation = 1;
									takaraPetX = 330;
									clearHjSlot();
									setCountDownFrameTimer(10);
									state++;
								}
							}
						} else if (getFrameTime() >= 80) {
							// Alpha rises 0.03 per 80 of frame time, so about 34 steps reach 1.0;
							// it is clamped there.
							fadeAlpha += 0.03F;
							if (!(fadeAlpha < 1.0F)) {
								fadeAlpha = 1.0F;
								clearHjSlot();
								setCountDownFrameTimer(10);
								state++;
							}
						}

						break;
					}
					case 502: {
						getTakaraNekoAnime();

						if (isCountDownFinished() && imageManager.anyPressed()) {
							state++;
						}

						break;
					}
					case 503:
						playSe(0);
						markPresentFlag(takaraPet);
						// Clearing counters[12] stops state 101 from sending the scene back to
						// 500.
						counters[12] = 0;
						saveGameNow();
						setCountDownFrameTimer(10);

						state++;
						hasMenu = true;
						break;
					case 504:
						showTreasureBoard();

						loadSystemAnime("ef_takara_get").advance();

						if (isCountDownFinished() && imageManager.anyPressed()) {
							screenFader.fadeClear(2, 64);
							forceRedraw = false;
							state = 100;
						}

						break;

					case 900:
						hideGuide();

						showConfirm("要结束游戏吗？", -20);
						state++;
						hasMenu = true;
						break;

					case 901:
						if (!actionBusy) {
							if (isConfirmYes()) {
								setCountDownFrameTimer(4);

								screenFader.fadeToBlack(64);
								state++;
							} else {
								playCancelSound();
								state = 100;
							}
						}

						break;

					case 902:
						if (isCountDownFinished()) {
							requestStop();

							state++;
						}
						break;
					case 903:

						break;
					case 1000:
						hasMenu = updateMenu();
						// When the machine stops being ready, the scene returns to the idle state
						// 100.
						if (!isMenuOpen()) {
							state = 100;
						}
						break;
					default:
						break;
					}
					// Pets are updated only on passes where nothing returned hasMenu true.
					if (!hasMenu) {
						updatePetStates();
					}
					break;

				case 400:
					switch (state) {
					case 0:
						frameCursor = 0;
						playBgm(1);

						state++;
						hasMenu = true;
						break;
					case 1:

						hasMenu = updateSelection();

						switch (frameCursor) {
						case 1001:
							state = 100;
							break;
						case 1002:
							state = 300;
							break;
						}
						break;

					case 2:
						frameCursor = 100;
						hasMenu = true;
						state = 1;
						break;
					case 100:

						// フェードアウト
						if (!screenFader.isFading()) {
							screenFader.fadeToBlack(64);
						}

						frameLoops = 0;
						state++;
						hasMenu = true;
						break;
					case 101:
						hasMenu = updateDetail();

						switch (frameLoops) {
						case 1000:
							state = 2;
							break;
						case 1001:
							state = 200;
							dirty = false;
							hasMenu = true;
							break;
						}

						break;
					case 200:
						albumStep = 0;
						state++;
						hasMenu = true;
						break;
					case 201:
						hasMenu = isDone();
						switch (albumStep) {
						case 1000:
							state = 100;
							hasMenu = true;
							break;
						}

						break;
					case 300:
						hasMenu = updateMenu();
						if (!isMenuOpen()) {
							state = 2;
						}
						break;
					default:
						hasMenu = false;
						break;
					}

					break;
				case 500:
					hasMenu = updateAlbumScene();

					break;
				case 600:
					hasMenu = stepGridState();

					break;
				case 700:
					hasMenu = updateShop();
					break;
				case 800:
					hasMenu = updateGoodsNotebook();
					break;
				case 900:
					hasMenu = updateLocateItem();
					break;
				case 1000:
					hasMenu = runStateMachine();

					break;
				case 1100:
					hasMenu = updateGiftFlow();

					break;
				case 1200:
					hasMenu = updateHelpScreen();
					break;
				case 1400:
					hasMenu = updateBuyFlow();
					break;
				case 1500:
					hasMenu = updatePlayground();
					break;
				case 1600:
					hasMenu = updateMainScreen();

					break;
				case 1700:
					hasMenu = updateUnlockScene();
					break;
				case 1800:
					hasMenu = updateCloseDialog();
					break;
				default:
					break;
				}

				updateSummary();
			}

			// 表示orユーザーの操作を受け付けるもの
			if (!hasMenu) {
				break;
			}
		}

		// Input, fader and the completion counter advance once per frame, after all passes.
		messageWindow.updateBusyIndicator(this);

		screenFader.update();

		completed = BitmapRecycler.advance(completed);
	}
    /*
     * Single scene whose updateEffects draws one frame: a background chosen by sceneId, then overlays
     * stacked over it in a fixed order, so later overlays always cover earlier ones.
     */
    public int cursor;
    boolean animating;
    private int offerBubble;
    private int offerSpoonKind;
    private int offerSpoonAmount;
    private String message;
    /**
     * Indexed by fillBowlSlot and by toBowlSlot results in the dialog gauge, so those indices
     * must stay below 30.
     */
    public int[] slotGoods = new int[30];
    String[] altNames;
    /**
     * Draws one frame, from beginDraw to the clip reset at the end. The sceneId switch draws the base screen, and
     * each later block adds an overlay over it. screenFader modes set during the frame are put
     * back to 0 at the end.
     */
    @Override
    public final void updateEffects() {
        canvas.beginDraw();
        canvas.resetDrawState();
        switch (sceneId) {
            case 0:
                canvas.setColor(0, 0, 0, 255);
                canvas.fillScreen();
                break;
            case 100: {
                canvas.setColor(255, 255, 255, 255);
                canvas.fillScreen();
                Bitmap2 image1 = loadImage("hplogo", -1);
                Bitmap2 image3 = loadImage("segatoyslogo", -1);
                int height = canvas.viewHeight / 3;
                // Measured from -offsetY, so the logos follow the visible view rather than the
                // canvas top. They sit at one third and two thirds of the view height.
                int canvasTop = -canvas.offsetY + height;
                canvas.drawImage(image1, 320.0F, canvasTop, 3);
                canvas.drawImage(image3, 320.0F, canvasTop + height, 3);
                break;
            }
            case 200: {
                canvas.setColor(255, 255, 255, 255);
                tileBackgroundFill(281);
                drawBackground(loadSystemImage(50));
                int logoX = canvas.width / 2;
                int logoY = -canvas.offsetY + canvas.viewHeight / 3;
                Bitmap2 logoImage = loadSystemImage(282);
                canvas.drawImage(logoImage, logoX, logoY, 3);
                int gridX = canvas.width / 2;
                int gridY = canvas.height / 2;
                Bitmap2 gridImage = loadSystemImage(109);
                canvas.drawImage(gridImage, gridX, gridY, 3);
                // 绘制碗
                int screenOffset = canvas.offsetY;
                int screenViewHeight = canvas.viewHeight;
                int centerX = canvas.width / 2;
                int centerY = canvas.height / 2;
                // Moves the bowl 200 below the centre, so it does not overlap the grid drawn at
                // the exact centre.
                centerY += 200;
                // Frame time taken from bowlOffsetX plus 10. Cup and header share it so their
                // animations stay in step.
                int offsetY = selectedPhotoSlot + 10;
                int drawMode = 0;

                Stage cupBitmap = loadGoodsAnime("cup", cupImageNames[itemIndex]);
                cupBitmap.setAnimation(drawMode);
                cupBitmap.setFrame(offsetY);
                cupBitmap.draw(canvas, centerX, centerY);

                // The header is placed at the cup's anchor offset for the same play mode, so it
                // stays attached to the cup whatever the cup's frame size.
                int imageOffsetX = getAnchorOffsetX(cupBitmap, drawMode);
                int imageOffsetY = getAnchorOffsetY(cupBitmap, drawMode);

                int currentX = centerX + imageOffsetX;
                int currentY = centerY + imageOffsetY;

                Stage headerBitmap = loadPetAnime(0, "cup_2");
                headerBitmap.setAnimation(drawMode);
                headerBitmap.setFrame(offsetY);
                headerBitmap.draw(canvas, currentX, currentY);

                screenFader.draw(1);
                break;
            }
            case 300: {
                drawPets();
                // state / 100 selects the phase, e.g. 301 and 399 both give 3.
                switch (state / 100) {
                    case 3:
                        drawSpoon(canvas);
                        copyQueuedPets();
                        if (confirmed || cancelled) {
                            Bitmap2 bowlImage = loadSystemImage(188);
                            // Subtracting the full width and height ends the image at the spoon
                            // bowl point, like the other anchor-0 draws here that pass a left/top
                            // position.
                            int bowlX = getSpoonBowlX() - bowlImage.width;
                            int bowlY = getSpoonBowlY() - bowlImage.height;
                            canvas.drawImage(bowlImage, bowlX, bowlY, 0);
                        }
                        drawTicker();

                        break;
                    default:
                        drawHud();
                        screenFader.draw(2);
                        if (forceRedraw) {
                            if (isRegularPet(takaraPet)) {
                                // While the pet is available, takaraPetX is used directly as the x
                                // position.
                                int animX = takaraPetX;
                                drawAnimated(getTakaraNekoAnime(), canvas, animX, 640);
                            } else {
                                if (0.0F < fadeAlpha) {
                                    int animX = canvas.width / 2 - 16;

                                    // Tint is applied only around this draw and reset right after,
                                    // so the HUD and board below are drawn untinted.
                                    canvas.setTint(fadeAlpha, fadeAlpha, fadeAlpha);
                                    drawAnimated(getTakaraNekoAnime(), canvas, animX, 640);
                                    canvas.resetTint();

                                }
                            }
                            if (isWaitOver(2) == false) {
                                int boardW = widthOfImage(62);
                                int boardH = heightOfImage(62);
                                int boardX = canvas.centerX(boardW);

                                Bitmap2 image2 = loadSystemImage(62);
                                canvas.drawImage(image2, boardX, 200.0F, 0);
                                int itemX = boardW / 2 + boardX;
                                // The item goes in the board's centre, pushed 30 lower to leave
                                // the name line at y 255 above it.
                                int itemY = boardH / 2 + 200 + 30;

                                Bitmap2 image3 = getTreasureImage(takaraId);
                                canvas.drawImage(image3, itemX, itemY, 3);
                                canvas.resetColor();
                                playCue24();
                                int nameX = boardW / 2 + boardX;
                                canvas.drawString(treasureTitles[takaraId], nameX, 255.0F, 3);
                                int effectX = boardW / 2 + boardX + 25;
                                int effectY = boardH / 2 + 200;
                                loadSystemAnime("ef_takara_get").draw(canvas, effectX, effectY);

                                int messageX = centerX(widthOfImage(297));
                                Bitmap2 image6 = loadSystemImage(297);
                                canvas.drawImage(image6, messageX, 680.0F, 0);

                                imageManager.drawText(canvas, albumNames[takaraPet] + "从%r处得到了【宝贝】", messageX + 55, 716);

                            }
                        }
                        break;
                }
                break;
            }
            case 400:
                switch (viewMode) {
                    case 0:
                        drawList();
                        buttons.drawLayer(0);
                        break;
                    case 1:
                        drawDetail();
                        break;
                    case 2:
                        drawEditPhase();
                        buttons.drawLayer(0);
                        break;
                }
                break;
            case 500:
                switch (viewMode) {
                    case 2:
                        drawEditPhase();
                        buttons.drawAll();
                        break;
                    default: {
                        tileBackgroundOffset(8);
                        Bitmap2 image2 = loadSystemImage(7);
                        int shelfY = -canvas.offsetY + 3;
                        drawHeaderAt(image2, shelfY);
                        drawPanelList(getPanel(6, 0));
                        break;
                    }
                }
                break;

            case 600:
                drawGridPanel();

                break;
            case 700:
                tileBackgroundOffset(90);
                switch (viewMode) {
                    case 1:
                        drawShopItems();
                        break;
                    default:
                        drawShop();
                        break;
                }
                if (activity.waitingResult) {
                    // Scale is 1 + pulse/100, e.g. a pulse of 10 draws at 1.1. It is put back to
                    // 1.0 straight after, so later draws are not scaled.
                    int pulse = ImageManager.pingPong(frameCount, 20);
                    canvas.setScale(1.0F + pulse / 100.0F);
                    Bitmap2 image5 = loadSystemImage(293);
                    canvas.drawImage(image5, 320.0F, 480.0F, 19);
                    canvas.resetScale();
                }
                drawHud();
                buttons.drawLayer(0);
                break;
            case 800:
                drawItemList();
                break;
            case 900:

                applyTileRules();
                break;
            case 1000:
                drawPets();
                drawSpoon(canvas);
                copyQueuedPets();
                // While capturing is set, only pets and spoon are drawn and every state overlay is
                // skipped.
                if (capturing) {
                } else {
                    switch (state / 100) {
                        case 1: {
                            switch (cameraMode) {
                                case 0:
                                    drawShotTargetMarks(-scrollOffset);
                                    drawMarkers();
                                    break;
                                case 1:
                                case 3:
                                    // Blue fill whose alpha is a pingPong of the frame count plus 16, so it
                                    // never goes fully transparent.
                                    canvas.setColor(0, 0, 255, ImageManager.pingPong(frameCount, 16) + 16);
                                    canvas.fillScreen();
                                    canvas.setAlpha(255);
                                    Bitmap2 fillImage = loadSystemImage(174);
                                    canvas.drawImage(fillImage, 320.0F, 480.0F, 3);
                                    break;
                                case 2: {
                                    int level = photoFrameSlot;
                                    canvas.setColor(0, 0, 255, ImageManager.pingPong(frameCount, 16) + 16);
                                    float rectX = getSingleShotX(level);
                                    float rectY = getSingleShotY(level);
                                    float rectW = getSingleShotFrameW(level);
                                    float rectH = getSingleShotFrameH(level);
                                    canvas.fillRect(rectX, rectY, rectW, rectH);
                                    canvas.setColor(255, 255, 255, 255);
                                    float rectRight = rectX + rectW;
                                    float rectBottom = rectY + rectH;
                                    // Any exception from the outline is dropped, so the frame
                                    // image below is still drawn.
                                    try {
                                        canvas.drawLine(rectX, rectY, rectX, rectBottom);
                                        canvas.drawLine(rectX, rectBottom, rectRight, rectBottom);
                                        canvas.drawLine(rectRight, rectY, rectRight, rectBottom);
                                        canvas.drawLine(rectX, rectY, rectRight, rectY);
                                    } catch (Exception e) {
                                    }
                                    Bitmap2 frameImage = loadSystemImage(174);
                                    // Centres the frame image on the filled tile rectangle.
                                    canvas.drawImage(frameImage, rectX + rectW / 2.0F, rectH / 2.0F + rectY, 3);
                                    break;
                                }
                                default:
                                    break;
                            }

                            // tint per camera mode: first, second and third button
                            float[][] tints = {{1.0F, 0.5F, 0.5F}, {0.5F, 1.0F, 0.5F}, {1.0F, 0.5F, 0.5F},
                                    {0.5F, 0.5F, 1.0F}};
                            // cameraMode indexes four tint rows. A value above 3 throws here. Each
                            // button takes one column and the same value for all three channels.
                            canvas.setTint(tints[cameraMode][0], tints[cameraMode][0], tints[cameraMode][0]);
                            if (isButtonVisible(10)) {
                                drawButton(10, loadSystemImage(175));
                            }
                            canvas.setTint(tints[cameraMode][1], tints[cameraMode][1], tints[cameraMode][1]);
                            if (isButtonVisible(11)) {
                                drawButton(11, loadSystemImage(176));
                            }
                            // The third button is drawn only when flag 50 is set. The tint is then
                            // set back to white for all later draws.
                            if (isBitFlagSet(50)) {
                                canvas.setTint(tints[cameraMode][2], tints[cameraMode][2], tints[cameraMode][2]);
                                if (isButtonVisible(12)) {
                                    drawButton(12, loadSystemImage(177));
                                }
                            }
                            canvas.setTint(1.0F, 1.0F, 1.0F);
                            break;
                        }
                        case 4:
                            if (actionBusy) {
                                drawSummary();
                                drawPhotoWindow(temporaryImage);
                            } else {
                                if (busy) {
                                    // A pet picture is drawn only when albumId and focusedPicture
                                    // are both non-negative. Otherwise nothing is drawn in this
                                    // branch.
                                    if (albumId < 0) {
                                    } else if (focusedPicture < 0) {
                                    } else {
                                        drawPhotoWindow(loadPhoto(albumId, focusedPicture));
                                    }
                                }
                            }
                            break;
                        case 5:
                            drawPanelList(getPanel(6, 0));
                            break;
                        case 6:
                            if (busy) {
                                if (albumId < 0) {
                                } else if (focusedPicture < 0) {
                                } else {
                                    drawPhotoWindow(loadPhoto(albumId, focusedPicture));
                                }
                            } else {
                                drawCenteredImage(64);
                                drawAlbumPage(albumId);
                                if (actionBusy) {
                                    drawSummary();
                                    drawPhotoWindow(loadPhoto(albumId, chosenPicture));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1100: {
                tileBackgroundOffset(171);
                int shelfY = -canvas.offsetY + 15;
                Bitmap2 image3 = loadSystemImage(167);
                drawHeaderAt(image3, shelfY);
                fillArray(getPanel(0, 0));
                drawHud();
                break;
            }
            case 1200: {
                tileBackgroundOffset(80);
                int gridX = centerX(widthOfImage(79));
                int gridY = -canvas.offsetY + 3;
                Bitmap2 image4 = loadSystemImage(79);
                canvas.drawImage(image4, gridX, gridY, 0);
                drawListPanel();
            }
            break;
            case 1400: {
                tileBackgroundOffset(162);
                int menuY = -canvas.offsetY + 3;
                if (isBitFlagSet(50) && isBitFlagSet(21)) {
                    Bitmap2 menuCross = loadSystemImage(160);
                    drawHeaderAt(menuCross, menuY);
                } else {
                    Bitmap2 menuNoCross = loadSystemImage(280);
                    drawHeaderAt(menuNoCross, menuY);
                }
                drawMenuPanel(getPanel(0, 0));
                drawHud();
                break;
            }
            case 1500: {
                int scratchX = 0;
                // Here state is matched exactly, not divided by 100, so e.g. 504 to 509 and 516 to
                // 519 draw nothing.
                switch (state) {
                    case 0:
                    case 100:
                    case 101:
                    case 300:
                    case 301:
                    case 302:
                    case 1000:
                    case 1001:
                        drawTradeMain();
                        break;
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                        drawTradeStage();
                        break;
                    case 510:
                    case 511:
                        drawTradeResult();
                        break;
                    case 514:
                    case 515: {
                        drawTradeStage();
                        scratchX = canvas.width / 2;
                        int boxTop = spoonMotion.getY();
                        // The image sits below the action box top by half the spoon image height.
                        int spoonHalf = heightOf(getSpoonImage()) / 2;
                        Bitmap2 image6 = loadSystemImage(114);
                        canvas.drawImage(image6, scratchX, boxTop + spoonHalf, 3);
                        if (isTradeHudVisible()) {
                            drawHud();
                        }
                        break;
                    }
                    case 512:
                    case 513: {
                        drawTradeStage();
                        scratchX = canvas.width / 2;
                        int boxY = spoonMotion.getY();
                        int boxH = heightOf(getSpoonImage()) / 2;
                        int sliderY = boxY + boxH;
                        Bitmap2 image7 = loadSystemImage(114);
                        canvas.drawImage(image7, scratchX, sliderY, 3);
                        int imgH = widthOfImage(21);
                        int imgW = heightOfImage(21);
                        int boxX = centerX(imgH);
                        int boxY2 = centerY(imgW);
                        Bitmap2 image8 = loadSystemImage(21);
                        canvas.drawImage(image8, boxX, boxY2, 0);
                        // The hit area is the drawn box, with imgH passed as width and imgW as
                        // height, the same pairing used for drawImage.
                        blockBackOnTap(boxX, boxY2, imgH, imgW);
                        setFontSize30();
                        canvas.resetColor();
                        String text2 = albumNames[freePetIds[offerBubble]] + "有%r个汤匙";
                        // Centres the text between the box's left and right edges.
                        int text2X = centerBetween(imageManager.measureText(canvas, text2), boxX, boxX + imgH);
                        imageManager.drawText(canvas, text2, text2X, boxY2 + 30);
                        int uiImgX = boxX + imgH / 2;
                        int uiImgY = boxY2 + imgW / 2;
                        boolean hasEventLimit = false;
                        // Only offerSpoonKind 2 selects image 113 and number background 1. Any other
                        // value gives 112 and 2.
                        if (offerSpoonKind != 2) {
                            hasEventLimit = false;
                        } else {
                            hasEventLimit = true;
                        }
                        int uiImgId = hasEventLimit != false ? 113 : 112;
                        int uiW = widthOfImage(uiImgId);
                        int uiH = heightOfImage(uiImgId);
                        // The image is centred on the box centre by subtracting half its size.
                        int uiImgX2 = uiImgX - uiW / 2;
                        int uiImgY2 = uiImgY - uiH / 2;
                        Bitmap2 image12 = loadSystemImage(uiImgId);
                        canvas.drawImage(image12, uiImgX2, uiImgY2, 0);
                        // Moves from the image's top-left to where the number goes, 136 right and
                        // 46 down.
                        uiImgX2 += 136;
                        uiImgY2 += 46;
                        int displayValue = offerSpoonAmount;
                        int numBg = hasEventLimit != false ? 1 : 2;
                        drawRightAlignedNumber(displayValue, (float) uiImgX2, (float) uiImgY2, numBg);
                        // Places button 10 20 above the box bottom, e.g. a 300-high box at y 100
                        // with a 60-high button puts it at 320.
                        int menuY = boxY2 + imgW - getButtonHeight(10) - 20;
                        setButtonCenterX(10);
                        setButtonY(10, menuY);
                        drawHud();
                        break;
                    }
                    case 520:
                    case 521: {
                        drawTradeStage();
                        scratchX = canvas.width / 2;
                        int boxTop = spoonMotion.getY() + (heightOf(getSpoonImage()) / 2);
                        Bitmap2 resultImage = loadSystemImage(30);
                        canvas.drawImage(resultImage, scratchX, boxTop, 3);
                        break;
                    }
                    case 550:
                    case 551:
                    case 552:
                    case 555:
                    case 556:
                    case 557:
                        drawTradeResult();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1600: {
                tileBackgroundFill(53);
                drawBackground(loadSystemImage(50));
                Bitmap2 stripImage = loadSystemImage(51);
                int stripY = canvas.getOriginY() + 2;
                drawTiled(stripImage, stripY, 8);
                loadSystemImage(49);
                int scrollX = centerX(widthOfImage(49));
                Bitmap2 frameImage = loadSystemImage(49);
                canvas.drawImage(frameImage, scrollX, 0.0F, 0);
                Bitmap2 headerImage = loadSystemImage(52);
                drawHeaderAt(headerImage, 3);
                refreshSlots();
                String iconName = dressUpPoseAnims[dressUpPose];
                Stage sprite1 = loadPetAnime(currentEntry, iconName);
                sprite1.setAnimation(0);
                // dressUpPoseOffsetX and dressUpPoseOffsetY give per-slot offsets, so dressUpPose must index both arrays.
                int sX = canvas.width / 2 + dressUpPoseOffsetX[dressUpPose];
                int sY = canvas.height / 2 + 160 + dressUpPoseOffsetY[dressUpPose];
                // The animation advances once every 4 frames, e.g. frame 100 gives time 25.
                int sW = frameCount / 4;
                sprite1.setFrame(sW);
                sprite1.draw(canvas, sX, sY);
                // The overlay is drawn only for an owned selection, and only if loadAnime returned
                // non-null.
                if (isExtraFlagSet(selectedTakara)) {
                    Stage sprite2 = loadAnime(selectedTakara, iconName);
                    if (sprite2 != null) {
                        sprite2.setFrame(sW);
                        sprite2.draw(canvas, sX, sY);
                    }
                }
                if (isTreasureId(selectedTakara)) {
                    // A selection that is not owned shows question marks instead of its name. This
                    // break skips the "无" text below.
                    String str = isExtraFlagSet(selectedTakara) ? treasureTitles[selectedTakara] : "？？？？";
                    setFontSize30();
                    canvas.resetColor();
                    int textX = canvas.width / 2;
                    canvas.drawString(str, textX, 120, 1);
                    break;
                }
                // Only -1 shows "无". Other values that fail isTreasureId show no text.
                if (selectedTakara == -1) {
                    setFontSize30();
                    canvas.resetColor();
                    int textX = canvas.width / 2;
                    canvas.drawString("无", textX, 120, 1);
                }
                break;
            }
            case 1700: {
                canvas.setColor(255, 255, 255, 255);
                tileBackgroundFill(281);
                drawBackground(loadSystemImage(50));
                int logoX = canvas.width / 2;
                int logoY = -canvas.offsetY + canvas.viewHeight / 3;
                Bitmap2 logoImage = loadSystemImage(282);
                canvas.drawImage(logoImage, logoX, logoY, 3);
                int windowY = canvas.height / 2;
                int messageWindowW = getMessageWindowW();
                getMessageWindowH();
                int windowX = canvas.centerX(messageWindowW);
                Bitmap2 windowImage = loadSystemImage(297);
                canvas.drawImage(windowImage, windowX, windowY, 0);
                setFontSize30();
                canvas.setColor(0, 0, 0, 255);

                int x = windowX + 48;
                int y = windowY + 36;
                String str = "请给我一个";
                imageManager.drawText(canvas, str, x, y);
                break;
            }
            default:
                break;
        }

        // Both conditions are needed, so a null mainMenuRows suppresses this overlay even when
        // isMenuOpen is true.
        if (isMenuOpen() && mainMenuRows != null) {
            buttons.drawLayer(0);
            if (!isSubMenuOpen()) {
                screenFader.draw(1);
            }
            drawSlot(-50);
            buttons.drawLayer(5);
            if (isSubMenuOpen()) {
                screenFader.draw(1);
                int cellBounds = heightOfImage(150);
                int contentX = getSubMenuWindowW();
                int contentY = getSubMenuWindowH();
                int contentWX = canvas.centerY(cellBounds) - 50;

                // Centres a contentY-high window on a cell, with its top lifted by 50, e.g. cell
                // 200, content 100 and centerY 300 give 250 + 100 - 50 = 300.
                int cellTopY = (cellBounds / 2) + contentWX - (contentY / 2);
                int groupsLeftX = canvas.width;
                int groupsLongestWidth = canvas.centerX(contentX);
                blockBackOnTap(groupsLongestWidth, cellTopY, contentX, contentY);
                Bitmap2 image7 = loadSystemImage(151);
                canvas.drawImage(image7, groupsLongestWidth, cellTopY, 0);
                buttons.drawLayer(6);
            }
        }
        if (isSpoonMenuOpen()) {
            buttons.drawLayer(0);
            screenFader.draw(1);
            drawSlot(70);
            buttons.drawLayer(5);
            // The panel is 60 narrower than image 150 and is centred horizontally at y 135, 140
            // high.
            int frameW = widthOfImage(150) - 60;
            int frameX = canvas.centerX(frameW);
            drawPanel(frameX, 135, frameW, 140);
            blockBackOnTap(frameX, 135, frameW, 140);
            // The spoon image is drawn 80 right of centre and the button image 100 left of it,
            // both at y 205.
            int spoonX = canvas.width / 2 + 80;
            Bitmap2 spoonImage = getSpoonImage();
            canvas.drawImage(spoonImage, spoonX, 205.0F, 3);
            int buttonX = canvas.width / 2 - 100;
            Bitmap2 currentSpoonButtonImage = getCurrentSpoonButtonImage();
            canvas.drawImage(currentSpoonButtonImage, buttonX, 205.0F, 3);
        }
        if (isDialogOpen() != false) {
            buttons.drawLayer(0);
            screenFader.draw(1);

            int imageSlotId = 0;
            int menuW = getOptionWindowW();
            int panelX = centerX(menuW);
            int menuY = 745;
            int panelY = centerY(menuY);
            int sliderTopY = panelY + 30;

            drawBackgroundStrip(sliderTopY, menuY);
            // When actionBusy is set, no hit area is marked for the options panel.
            if (actionBusy != false) {
            } else {
                // The hit area extends 50 beyond the panel on each side.
                int hitW = menuW + 100;
                blockBackOnTap(panelX - 50, sliderTopY, hitW, menuY);
            }
            fillArray(bgmSlider);
            int iconX = panelX + 40;
            int iconY = bgmSlider[1] + (bgmSlider[3] / 2);
            int currentBgmVol = getBgmVolume();
            // The icon dims to 0.6 opacity only when the volume is not positive. The matching
            // check below puts opacity back only in that case.
            if (currentBgmVol > 0) {
            } else {
                canvas.setAlpha(0.6F);
            }
            Bitmap2 icon1 = loadSystemImage(195);
            canvas.drawImage(icon1, iconX, iconY, 2);
            int currentBgmVol2 = getBgmVolume();
            if (currentBgmVol2 > 0) {
            } else {
                canvas.resetAlpha();
            }
            fillArray(seSlider);
            int seIconX = panelX + 40;
            int seIconY = seSlider[1] + (seSlider[3] / 2);
            if (getSeVolume() > 0) {
            } else {
                canvas.setAlpha(0.6F);
            }
            Bitmap2 seIcon = loadSystemImage(199);
            canvas.drawImage(seIcon, seIconX, seIconY, 2);
            if (getSeVolume() > 0) {

            } else {
                canvas.resetAlpha();
            }
            int labelX = panelX + 40;
            int labelY = getCenterY(52) - 100;

            Bitmap2 labelIcon = loadSystemImage(196);
            canvas.drawImage(labelIcon, labelX, labelY, 2);
            buttons.drawLayer(5);
            int anytimeType = getAnytimeCameraType();
            // Camera types 0 to 3 map to buttons 52 to 55. Any other type leaves the id at 0.
            switch (anytimeType) {
                case 0:
                    imageSlotId = 52;
                    break;
                case 1:
                    imageSlotId = 53;
                    break;
                case 2:
                    imageSlotId = 54;
                    break;
                case 3:
                    imageSlotId = 55;
                    break;
                default:
                    break;
            }

            drawButton(imageSlotId, loadSystemImage(96));
            iconY = kidModeSlider[1] - 30;
            icon1 = loadSystemImage(194);
            canvas.drawImage(icon1, labelX, iconY, 2);
            drawSlider(kidModeSlider, loadSystemImage(13), loadSystemImage(14), loadSystemImage(193), 12, 0);
            int sliderEndIconY = kidModeSlider[1] + (kidModeSlider[3] / 2);
            Bitmap2 endIcon1 = loadSystemImage(197);
            canvas.drawImage(endIcon1, panelX + 15, sliderEndIconY, 2);
            endIcon1 = loadSystemImage(198);
            canvas.drawImage(endIcon1, panelX + menuW - 20, sliderEndIconY, 6);
            // Button 50 and its label are drawn only when counters[16] is non-zero.
            boolean isTouchSupported = counters[16] != 0;
            if (isTouchSupported) {
                drawButton(50, loadSystemImage(192));
            }
            setFontSize28();
            canvas.setColor(0, 0, 0);
            int taskX = getButtonRight(50) + 20;
            int taskY = getCenterY(50);
            canvas.drawString("低画质模式", (float) taskX, (float) taskY, 2);
            playCue24();
            int notesX = canvas.width / 2;
            int notesY = getButtonBottom(50) + 10;
            canvas.drawString("(不支持部分机种)", (float) notesX, (float) notesY, 1);
        }
        if (isAboutVisible()) {
            buttons.drawLayer(0);
            screenFader.draw(1);

            canvas.setColor(255, 255, 255, 255);
            buttons.drawLayer(5);
            int aboutW = getOptionWindowW();
            int aboutX = centerX(aboutW);
            int aboutY = centerY(400);
            drawBackgroundStrip(aboutY, 400);
            blockBackOnTap(aboutX, aboutY, aboutW, 400);
            int centerX = aboutX + (aboutW / 2);
            setFontSize28();
            canvas.resetColor();
            int logoId = 282;
            Bitmap2 logoImage = loadSystemImage(logoId);
            int logoCenterX = canvas.width / 2;
            int logoCenterY = canvas.height / 2 - 70;
            // The logo is drawn at two thirds size, e.g. 300x90 becomes 200x60. Integer division
            // rounds down.
            int logoW = logoImage.width * 2 / 3;
            int logoH = logoImage.height * 2 / 3;
            canvas.drawImage(logoImage, logoCenterX, logoCenterY, logoW, logoH, 3);
            String copyrightText = "©Sample Co./Demo Works";
            int copyrightY = aboutY + 200 + 30;
            canvas.drawString(copyrightText, (float) centerX, (float) copyrightY, 1);
            String versionText = "Ver. " + imageManager.getVersionName();
            // The version text is placed 30 in from the right and 20 up from the bottom of the
            // 400-high box.
            int versionX = aboutX + aboutW - 30;
            int versionY = aboutY + 400 - 20;
            canvas.drawString(versionText, (float) versionX, (float) versionY, 12);

        }
        drawSummary();
        if (dialogOpen) {
            drawPanel(centerX(300), 160, 300, 260);
            int choice = dialogChoice;
            int dialogCenterX = canvas.width / 2;
            // dialogChoice indexes goodsIconNames, pathNames, unlocked and itemCounts, so all four
            // must be at least that long.
            Bitmap2 goodsIcon = loadGoodsIcon(goodsIconNames[choice]);
            canvas.drawImage(goodsIcon, dialogCenterX, 250.0F, 1);
            setFontSize28();
            canvas.setColor(0, 0, 0);

            canvas.drawString(pathNames[choice], dialogCenterX, 180.0F, 1);
            if (unlocked[choice]) {
                drawStockCount(itemCounts[choice], 440, 360);
            }
            // The gauge shows only when the dialog choice is the one at fillBowlSlot in slotOrder.
            if (dialogChoice == slotGoods[fillBowlSlot]) {
                int group;
                // Cursor 0 maps to group 0 and counter 9. Any other cursor maps to group 1 and
                // counter 11.
                if (fillBowlSlot == 0) {
                    group = 0;
                } else {
                    group = 1;
                }
                int groupIndex = toBowlSlot(group);
                int slot = toFoodIndex(slotGoods[groupIndex]);
                float gauge;
                // A negative slot from toFoodIndex shows an empty gauge.
                if (slot < 0) {
                    gauge = 0.0F;
                } else {
                    int counterIndex = group > 0 ? 11 : 9;
                    int count = counters[counterIndex];
                    int required = foodPortions[slot] * 12;
                    // The gauge is the fraction still missing, e.g. foodPortions 5 needs 60: a
                    // count of 45 gives 0.25, and 60 or more gives 0. When required is not above
                    // count, the division is skipped, so a required of 0 with a non-negative count
                    // gives 0.
                    gauge = required <= count ? 0.0F : (float) (required - count) / required;
                }
                drawPointGauge(gauge);
            }
        }
        boolean showOverlay = false;
        // The overlay shows when adPromptStep is at least 25 or state is in 550 to 559.
        if (25 <= adPromptStep) {
            showOverlay = true;
        } else if (state / 10 == 55) {
            showOverlay = true;
        }
        if (showOverlay) {
            buttons.drawLayer(0);
            buttons.drawLayer(5);
            drawCenteredImage(160);
        }
        // The only null check on buttons. Earlier blocks call it unguarded.
        if (buttons != null) {
            buttons.drawAll();
        }
        drawGuide();
        if (busy) {
            int titleImage = widthOfImage(297);
            int titleH = heightOfImage(297);
            int dialogX = canvas.centerX(titleImage);
            int len = canvas.centerY(titleH);
            Bitmap2 windowImage = loadSystemImage(297);
            canvas.drawImage(windowImage, dialogX, len, 0);
            setFontSize30();
            canvas.setColor(0, 0, 0, 255);
            String msg = message;
            imageManager.drawText(canvas, msg, dialogX + 65, len + 36);

            int iconW = widthOfImage(15);
            // The next icon bobs by a pingPong of the frame count at half the frame rate and is kept 20 above
            // the window's bottom edge.
            int iconY = titleH + len - heightOfImage(15) - 20 + ImageManager.pingPong(frameCount / 2, 8);
            Bitmap2 nextIcon = loadSystemImage(15);
            canvas.drawImage(nextIcon, titleImage + dialogX - iconW - 60, iconY, 0);
        }
        drawPanelRows();
        // Puts the sound mode back to 0 so the next frame starts from the same mode, and drops
        // any clip left set.
        screenFader.draw(0);
        canvas.resetClip();
    }
    public Scroller gardenScroller;
    @Override
    public final void drawFrame() {
        frameCount++;
        for (int i = 0; i < 5; i++) {
            waitTimers[i] = BitmapRecycler.countDown(waitTimers[i]);
        }
        for (int i = 0; i < 5; i++) {
            timers[i] = BitmapRecycler.addClamped(timers[i], 0,
                    Integer.MAX_VALUE, 1);
        }
    }
    public final int getBgmVolume() {
        return counters[3];
    }
    public final int getCurrentBg() {
        // While isPlayground() is true, background 1 is forced regardless of the stored value.
        return isPlayground() ? 1 : counters[14];
    }
    public final String getEngawaImageName() {
        String result = null;
        int currentBg = getCurrentBg();
        // Backgrounds 2 to 4 have no engawa image, and the method returns null for them.
        switch (currentBg) {
            case 2:
            case 3:
            case 4:
                break;
            default:
                // Builds paths such as image/bg/00/snow/small/engawa.png. The snow folder is used
                // only for background 0.
                String size = isLowQualityMode() ? "small" : "large";
                result = String.format(
                        "image/bg/%s/%s/%s/engawa.png",
                        "00",
                        (snowSeason && currentBg == 0) ? "snow" : "default",
                        size);
                break;
        }
        return result;
    }
    public final int getGold() {
        return counters[6];
    }
    public final Scroller getNiwasakiScroller() {
        // The scroller is built once and cached in gardenScroller. Later canvas changes do not reach
        // it unless the field is cleared.
        if (gardenScroller == null) {
            int niwasakiWorldWidth = getNiwasakiWorldWidth();
            Scroller scroller = new Scroller(
                    imageManager,
                    -canvas.offsetX,
                    -canvas.offsetY,
                    canvas.viewWidth,
                    canvas.viewHeight,
                    niwasakiWorldWidth,
                    canvas.viewHeight,
                    0.64f
            );

            int left = -canvas.offsetX;
            // The bar sits 200 pixels above the top edge of the visible area.
            int top = -canvas.offsetY - 200;
            int w = canvas.viewWidth;
            scroller.barVisible = true;
            scroller.barX = left;
            scroller.barY = top;
            scroller.barWidth = w;
            scroller.barHeight = 40;
            // Thumb width is the visible share of the world mapped onto the bar, e.g. 960 * 960 /
            // 1920 = 480. Integer division, so worldWidth must not be zero.
            scroller.thumbWidth = (scroller.viewWidth * scroller.barWidth) / scroller.worldWidth;
            scroller.thumbTouchWidth = scroller.thumbWidth + (scroller.thumbPadding * 2);
            // The touch area is the thumb plus padding on both sides, but never below 64 pixels,
            // so a thin thumb on a wide world stays grabbable.
            scroller.thumbTouchWidth = BitmapRecycler.clamp(
                    scroller.thumbTouchWidth, 64, Integer.MAX_VALUE);
            // Restores the last saved scroll position into the new scroller.
            scroller.position = scrollOffset;
            gardenScroller = scroller;
        }
        return gardenScroller;
    }
    public final int getOptionWindowW() {
        return widthOfImage(200);
    }
    public final int getSaveState() {
        byte[] buffer = new byte[10];
        if (this.imageManager.loadBytes("savedata_file_state", buffer, false)) {
            // Only the first byte counts. It is signed, so stored values above 127 read back
            // negative. A failed load reads as 0.
            return buffer[0];
        }
        return 0;
    }
    public final int getSeVolume() {
        return counters[2];
    }
    public final int getSilver() {
        return counters[5];
    }
    /**
     * スプーン位置とコリジョン位置を一致させる
     */
    public final int getSpoonColliderH() {
        return heightOfImage(239);
    }
    /**
     * スプーン位置とコリジョン位置を一致させる
     */

    public final int getSpoonColliderW() {
        return widthOfImage(239) / 2;
    }
    /**
     * スプーン位置とコリジョン位置を一致させる
     */
    public final int getSpoonColliderX() {
        int offset = spoonHeld ? 5 : 0;
        int x = spoonMotion.getX();
        // Subtracts twice the collider width, which is the full spoon bitmap width. With a 100
        // wide bitmap, W is 50 and X is x - 100, plus 5 when rotated. The touch collider subtracts
        // only W.
        return offset + ((capturing ? toScreenX(savedSpoonX) : x) - (getSpoonColliderW() * 2));
    }
    /**
     * スプーン位置とコリジョン位置を一致させる
     */
    public final int getSpoonColliderY() {
        int offset = spoonHeld ? 20 : 0;
        int y = spoonMotion.getY();
        return offset + (capturing ? toScreenY(savedSpoonY) : y);
    }
    public final Bitmap2 getSpoonImage() {
        int currentSpoon = getCurrentSpoon();
        int[] spoonImageTable = {239, 240, 241, 242, 243, 244, 245, 246, 247};
        // currentSpoon must be 0 to 8, or the table lookup throws ArrayIndexOutOfBoundsException.
        return loadSystemImage(spoonImageTable[currentSpoon]);
    }
    public final int getSpoonInitX() {
        // In the playground the spoon starts centred plus half its width. Otherwise it starts
        // at the active renderer entry's position.
        return isPlayground()
                ? (canvas.width / 2) + (getSpoonW() / 2)
                : imageManager.currentX[imageManager.activeIndex];
    }
    public final int getSpoonInitY() {
        return isPlayground() ? 200 : imageManager.currentY[imageManager.activeIndex];
    }
    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */
    public final int getSpoonTouchColliderH() {
        return heightOfImage(239);
    }
    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */

    public final int getSpoonTouchColliderW() {
        return widthOfImage(239) / 2;
    }
    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */
    public final int getSpoonTouchColliderX() {
        // Unlike getSpoonColliderX, this shifts by half the bitmap width, ignores rotation and
        // ignores the custom position.
        return spoonMotion.getX() - getSpoonTouchColliderW();
    }
    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */
    public final int getSpoonTouchColliderY() {
        return spoonMotion.getY();
    }
    public final int getSpoonW() {
        return widthOfImage(239);
    }
    public final int getSubMenuWindowH() {
        return heightOfImage(151);
    }
    public final int getSubMenuWindowW() {
        return widthOfImage(151);
    }
    public final Stage getTakaraNekoAnime() {

        int i = this.takaraPet;
        Stage anime;
        // Pet id 1 shows the gift image, and any other id shows its walk_2 image. The result stays
        // null if loading fails.
        boolean z = this.petIds[i] == 1;
        if (z) {
            anime = loadPetAnimation(i, "gift");
            if (anime == null) {
                anime = null;
            }
        } else {
            anime = loadPetAnime(i, "walk_2");
            if (anime == null) {
                anime = null;
            }
        }

        if (anime != null) {
            anime.setAnimation(takaraPetAnimation);
            // A non-zero takaraPetAnimation also rewinds the animation to frame 0.
            if (takaraPetAnimation != 0) {
                anime.setFrame(0);
            }
        }
        return anime;
    }
    public final void setAdvice(int activeGroup) {
        this.activeGroup = activeGroup;
    }
    public final void setBgmVolume(int volume) {
        if (sound != null) {
            sound.setBgmVolume(volume);
        }
    }
    public final void setButtonAction(int value) {
        eventCode = value;
    }
    public final void setButtonBaseBottom(int id) {
        if (buttons != null) {
            setButtonY(id, canvas.height - getButtonHeight(id));
        }
    }
    public final void setButtonBottom(int id) {
        if (buttons != null) {
            setButtonY(id, canvas.getBottom() - getButtonHeight(id));
        }
    }
    public final void setButtonCenterX(int id) {
        if (buttons != null) {
            setButtonX(id, canvas.centerX(getButtonWidth(id)));
        }
    }
    public final void setButtonCenterY(int id) {
        if (buttons != null) {
            setButtonY(id, canvas.centerY(getButtonHeight(id)));
        }
    }
    public final void setButtonLeft(int id) {
        if (buttons != null) {
            setButtonX(id, -canvas.offsetX);
        }
    }
    public final void setButtonRight(int id) {
        if (buttons != null) {
            setButtonX(id, canvas.getRight() - getButtonWidth(id));
        }
    }
    public final void setButtonTop(int id) {
        if (buttons != null) {
            setButtonY(id, -canvas.offsetY);
        }
    }
    public final void setButtonWH(int id) {
        SpriteLayer spriteLayer;
        Bitmap2 bitmap;
        if (this.buttons != null && (bitmap = (spriteLayer = this.buttons).getButtonImage(id)) != null) {
            spriteLayer.widths[id] = bitmap.width;
            spriteLayer.heights[id] = bitmap.height;
            spriteLayer.placeSprite(id, false);
        }
    }
    public final void setCloseButton(int id) {
        addCloseButton(id);
        setButtonWH(id);
        placeButton(id, -canvas.offsetX + 10, -canvas.offsetY + 10);
    }
    public final void setGold(int amount) {
        // Zeroes the counter first so that setting goes through the same add path as earning.
        counters[6] = 0;
        addGold(amount);
    }
    public final void setHouseButton(int id) {
        addImageButton(id, 125, 0, 0, 90);
        setButtonWH(id);
        placeButton(id, canvas.getRight() - getButtonWidth(id) - 10, -canvas.offsetY + 10);
    }
    public final void setLeftArrowButton(int id) {
        placeLeftArrowButton(id, -canvas.offsetX + 10, 380);
    }
    public final void setMenuButton(int id) {
        addFrameWithSize(id, 128, -canvas.offsetX + 10, -canvas.offsetY + 10, 0);
    }
    public final void setPresentFlagOn(int id) {
        // Present message ids are offset by 100.
        setBitFlag(this.presentIds[id] + 100);
    }
    public final void setPresentRequest(int id) {
        // Stores id + 1, so id 0 is kept as 1 and readers must subtract one. The request is saved
        // right away.
        this.counters[12] = id + 1;
        saveGame(false);
    }
    public final void setRightArrowButton(int id) {
        placeRightArrowButton(id, canvas.getRight() - widthOfImage(18) - 10, 380);
    }
    public final void setSaveState(int value) {
        byte[] buffer = new byte[10];
        // The value is cut to its low 8 bits, and the other nine bytes stay zero.
        buffer[0] = (byte) value;
        imageManager.saveBytes(
                "savedata_file_state",
                buffer
        );
    }
    public final void setSeVolume(int volume) {
        if (sound != null) {
            AudioPlayer player = sound;
            player.seVolume = volume;
            // Starts at 1, so player 0 keeps its volume. The 0 to 100 setting becomes a 0.0 to 1.0
            // gain, e.g. 50 gives 0.5.
            for (int i = 1; i < 5; i++) {
                if (player.players[i] != null) {
                    float volumeScaled = volume / 100.0f;
                    player.players[i].setVolume(volumeScaled, volumeScaled);
                }
            }

        }
    }
    public final void setSilver(int amount) {
        counters[5] = 0;
        addSilver(amount);
    }
    public final void setSmallLeftArrowButton(int id) {
        if (this.buttons != null) {
            setButtonImage(id, 33, 780);
            setButtonWH(id);
            placeButton(id, 0, 0);
            resizeSprite(id, 70);
            resizeSpriteVertical(id, 70);
            buttons.setHoldFrames(id, 15);
        }
        // Positioning runs even when buttons is null. The setButtonX call overrides the centred X
        // with a quarter-width offset.
        setButtonCenterX(id);
        setButtonCenterY(id);
        setButtonX(id, -canvas.width / 4 + 35);
        shiftButtonY(id, 200);
    }
    public final void setSmallRightArrowButton(int id) {
        if (this.buttons != null) {
            setButtonImage(id, 36, 790);
            setButtonWH(id);
            placeButton(id, 0, 0);
            resizeSprite(id, 70);
            resizeSpriteVertical(id, 70);
            buttons.setHoldFrames(id, 15);
        }
        setButtonCenterX(id);
        setButtonCenterY(id);
        setButtonX(id, canvas.width / 4 - 35);
        shiftButtonY(id, 200);
    }
    public final void setSpoonButton(int id) {
        addImageButton(id, getCurrentSpoonButtonImageId(), 0, 0, 640);
        setButtonWH(id);
        placeButton(id, canvas.getRight() - getButtonWidth(id) - 10, -canvas.offsetY + 10);
    }
    public final void setSystemMessage(String message) {
        // Marks the scene busy and blocks jumping until the message is handled.
        busy = true;
        this.message = message;
        canJump = false;
    }
    boolean redrawPending;
    int takaraCount;
    int frame;
    boolean holding;
    private Scroller helpScroller;
    private int listHeight;
    private Scroller gridPanel;
    public int[] spoonOwned;
    public int[] shopIds;
    public int[] shopStock;
    public int[] eventParams;
    boolean closeRequested;
    public int pendingFlag0;
    public int pendingFlag1;
    public int[][] albumValues;
    private void applyTileRules() {
        drawTileGrid();
        int bgIndex = getCurrentBg();
        int[] freeOrder = getSlotsByY(bgIndex);
        for (int k = 0; k < freeOrder.length; k++) {
            int tileIdx = freeOrder[k];
            // Tiles below 7 always take part, and the rest only once slot 50 is unlocked. The
            // second pass applies the same rule.
            boolean owned = isBitFlagSet(50) || tileIdx < 7;
            if (!owned) {
                continue;
            }
            // A negative slot value skips only the sprite, and the middle-layer check below still
            // runs. The continue statements above skip both.
            if (slotGoods[tileIdx] >= 0) {
                Stage stage = loadSlotGoodsStage(tileIdx);
                if (stage == null) {
                    continue;
                }
                int x = getPointScreenX(bgIndex, tileIdx);
                int y = getPointScreenY(bgIndex, tileIdx);
                // Layer 1 is drawn after layer 0 at the same point, so it lands on top.
                stage.setAnimation(0);
                stage.draw(canvas, x, y);
                stage.setAnimation(1);
                stage.draw(canvas, x, y);
            }
            // On backgrounds 0 and 2 the middle layer is drawn right after the first sprite
            boolean afterFirst = (bgIndex == 0 || bgIndex == 2) && k == 0;
            if (afterFirst) {
                drawBackground();
            }
        }
        int bg2 = getCurrentBg();
        // Every tile is judged against the same current slot, using its lock state and its item
        // count.
        int currentTileIdx = locatingItemId;
        int[] pass2 = getSlotsByY(bg2);
        for (int k = 0; k < pass2.length; k++) {
            int tileIdx = pass2[k];
            boolean owned = isBitFlagSet(50) || tileIdx < 7;
            if (!owned || placementRule[bg2][tileIdx] == -1) {
                continue;
            }
            boolean countZero = itemCounts[currentTileIdx] == 0;
            // Rule 0 always sets a position. Rule 1 acts only when the slot is unlocked with zero
            // items, rule 2 only when it is unlocked with items, and rule 3 only when it is
            // locked. In every other case the tile keeps its previous position.
            switch (placementRule[bg2][tileIdx]) {
                case 0:
                    if (isFood(currentTileIdx)) {
                        setPosX(tileIdx, 1);
                    } else if (countZero) {
                        if (canUseItem(bg2, tileIdx, currentTileIdx)) {
                            setPosX(tileIdx, 0);
                        } else {
                            setPosX(tileIdx, 1);
                        }
                    } else {
                        setPosX(tileIdx, 1);
                    }
                    break;
                case 1:
                    if (!isFood(currentTileIdx) && countZero) {
                        if (canUseItem(bg2, tileIdx, currentTileIdx)) {
                            setPosX(tileIdx, 0);
                        } else {
                            setPosX(tileIdx, 1);
                        }
                    }
                    break;
                case 2:
                    if (!isFood(currentTileIdx) && itemCounts[currentTileIdx] > 0) {
                        if (canUseItem(bg2, tileIdx, currentTileIdx)) {
                            setPosX(tileIdx, 2);
                        } else {
                            setPosX(tileIdx, 3);
                        }
                    }
                    break;
                case 3:
                    if (isFood(currentTileIdx)) {
                        setPosX(tileIdx, 0);
                    }
                    break;
            }
        }
    }
    private void drawTileGrid() {
        int startX = toScreenX(0);
        int startY = toScreenY(0);
        if (isLowQualityMode()) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 4; col++) {
                    // Tile names 0 to 11 are taken in row-major order.
                    String name = getBgTileName(row * 4 + col);
                    Bitmap2 bitmap = loadImage(name, -1);
                    // Every tile name must resolve to a bitmap, or this line throws. Both branches
                    // place tiles on the same 510 stride, and only the drawn size differs.
                    int w = bitmap.width * 2;
                    int h = bitmap.height * 2;
                    canvas.drawImage(bitmap, startX + col * 510, startY + row * 510, w, h, 0);
                }
            }
        } else {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 4; col++) {
                    String name = getBgTileName(row * 4 + col);
                    Bitmap2 bitmap = loadImage(name, -1);
                    canvas.drawImage(bitmap, col * 510 + startX, row * 510 + startY, 0);
                }
            }
        }
    }
    /**
     * The passed bounds are -offsetX and screen width - 300 for column 0 of the tile row, and
     * -offsetY and screen height minus column 3 for column 1.
     */
    private void clampSingleShotToScreen(int index) {
        float scale = -canvas.offsetX;
        float maxScale = canvas.getRight() - 300;
        float alpha = -canvas.offsetY;
        float maxAlpha = canvas.getBottom() - getSingleShotFrameH(index);
        setSingleShotX(index, BitmapRecycler.clamp(getSingleShotX(index), scale, maxScale));
        setSingleShotY(index, BitmapRecycler.clamp(getSingleShotY(index), alpha, maxAlpha));
    }
    /**
     * Returns the first index below getAlbumCapacity(index) whose path does not exist yet. It returns
     * -1 when every path exists or the level is zero or less.
     */
    private int findFreeSlot(int index) {
        int max = getAlbumCapacity(index);
        for (int i = 0; i < max; i++) {
            String path = getPicturePath(index, i);
            if (ImageManager.fileExists(path)) {
                continue;
            }
            return i;
        }
        return -1;
    }
    /**
     * The states are 0 for setup, 100 for button reset, 101 for list input each frame, and 1000
     * for the menu until it closes, after which the flow returns to 100. The method returns true
     * only from states 0 and 100, or from the menu machine.
     */
    private boolean updateHelpScreen() {
        boolean result = true;
        switch (state) {
            case 0 -> {
                playBgm(1);
                clearAllButtons();
                resetButtonLayer();
                buttons.clear();
                resetState();
                // keyPressed must be at least as long as helpHeaderImageIds.
                for (int i = 0; i < helpHeaderImageIds.length; i++) {
                    keyPressed[i] = false;
                }
                // helpScroller must exist before rebuildListRows runs, because that method ends by
                // resizing it to the new list height.
                helpScroller = new Scroller(imageManager, layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3], layoutBounds[2], 1500, 0.95f);
                rebuildListRows();
                state = 100;
            }
            case 100 -> {
                resetState();
                buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                state++;
            }
            case 101 -> {
                boolean closing = false;
                closing = isFinished() ? true : closing;
                closing = isHouseButtonPressed() ? true : closing;
                if (!closing) {
                    if (isMenuPressed()) {
                        openMenu(80);
                        state = 1000;
                    } else {
                        helpScroller.update();
                        for (int row = 0; row < helpListRows.length; row++) {
                            int item = helpListRows[row][0];
                            // Only header rows of kind 10, one per key, react to taps. Column 1
                            // holds the key index and column 2 holds the row's offset within the
                            // list.
                            if (item == 10) {
                                int hitX = layoutBounds[0] + 20;
                                int hitY = layoutBounds[1] + helpListRows[row][2] - (int) helpScroller.scrollY;
                                int hitW = loadSystemImage(helpHeaderImageIds[helpListRows[row][1]]).width + 20;
                                if (imageManager.hitTest(hitX, hitY, hitW, 0x68)) {
                                    // Only taps inside the visible list area toggle a row
                                    if (imageManager.currentY[imageManager.activeIndex] < layoutBounds[1] + 13 || imageManager.currentY[imageManager.activeIndex] > layoutBounds[1] + 13 + (layoutBounds[3] - 28)) {
                                        continue;
                                    }
                                    // Expanding a row clears pending and collapsing clears the
                                    // selection. The list is then rebuilt so the cells under the
                                    // header appear or vanish.
                                    keyPressed[helpListRows[row][1]] = !keyPressed[helpListRows[row][1]];
                                    if (keyPressed[helpListRows[row][1]]) {
                                        clearPending();
                                    } else {
                                        clearSelection();
                                    }
                                    rebuildListRows();
                                }
                            }
                        }
                    }
                } else {
                    // The state stays at 101 on this path.
                    clearPending();
                    fadeToScene(0x12c, 4);
                }
                result = false;
            }
            case 1000 -> {
                result = updateMenu();
                if (!isMenuOpen()) {
                    state = 100;
                }
            }
            default -> result = false;
        }
        return result;
    }
    /**
     * A negative row reads the default entry in freeShotRect. Across the four getters, the columns
     * are 0 for x, 1 for y, 2 for the width (getSingleShotFrameW) and 3 for the height (getSingleShotFrameH).
     */
    private float getSingleShotX(int row) {
        return row < 0 ? freeShotRect[0] : shotRects[row][0];
    }
    private void drawListPanel() {
        int left = layoutBounds[0];
        int top = layoutBounds[1];
        int width = layoutBounds[2];
        int height = layoutBounds[3];
        drawPanel(left, top, width, height);
        canvas.setClip(left, top + 13, width, height - 28);
        for (int i = 0; i < helpListRows.length; i++) {
            int screenY = helpListRows[i][2] + top - (int) helpScroller.scrollY;
            drawPanelCell(helpListRows[i][0], helpListRows[i][1], (float) left, (float) screenY, width);
        }
        canvas.resetClip();
        ScrollPanel.drawScrollBar(this, helpScroller.barX + 20, helpScroller.barY, helpScroller.barHeight, helpScroller.thumbY, helpScroller.thumbHeight);
    }
    private float getSingleShotY(int row) {
        return row < 0 ? freeShotRect[1] : shotRects[row][1];
    }
    private void rebuildListRows() {
        // This is the starting height. Another 20 is added once all rows are in.
        listHeight = 30;
        for (int i = 0; i < helpListRows.length; i++) {
            // Every row's kind is cleared before the rows are added again.
            helpListRows[i][0] = 0;
        }
        for (int i = 0; i < helpHeaderImageIds.length; i++) {
            addFrame(0xa, i, 110);
            if (keyPressed[i]) {
                // Each helpRowKinds row must end with a negative entry, because this loop has no
                // other bound.
                for (int j = 0; helpRowKinds[i][j] >= 0; j++) {
                    int which = cellValues[i][j];
                    // When the image is found, an image cell takes its height from the image plus
                    // 8 instead of from cellValues.
                    if (helpRowKinds[i][j] == 1) {
                        Bitmap2 stageImage = loadImage(helpRowImages[i][j], -1);
                        if (stageImage != null) {
                            which = stageImage.height + 8;
                        }
                    }
                    // The id packs the key index into the high 16 bits and the cell index into the
                    // low 16. For example, key 2 and cell 3 give 0x20003.
                    addFrame(helpRowKinds[i][j] + 1, (i << 16) | j, which);
                }
            }
        }
        listHeight += 20;
        helpScroller.setLayout(layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3], layoutBounds[2], listHeight);
        helpScroller.setScrollBar(layoutBounds[4], layoutBounds[1], layoutBounds[3]);
    }
    private float getSingleShotFrameW(int row) {
        return row < 0 ? freeShotRect[2] : shotRects[row][2];
    }
    /**
     * The flow matches updateHelpScreen, with state 102 added while a selected slot is shown. The
     * method returns true only from states 0 and 100, or from the menu machine.
     */
    private boolean stepGridState() {
        boolean stop = false;

        switch (state) {
            case 0 -> {
                playBgm(1);
                resetButtonLayer();
                for (int i = 0; i < takaraCount; i++) {
                    treasureHighlights[i] = false;
                }
                // The panel is made once and then kept, so its scroll position survives leaving
                // and re-entering this screen.
                if (gridPanel == null) {
                    gridPanel = new Scroller(imageManager, gridBounds[0], gridBounds[1], gridBounds[2], gridBounds[3], gridBounds[2], 0x5d1, 0.95f);
                    gridPanel.setScrollBar(gridBounds[4], gridBounds[1], gridBounds[3]);
                }
                state = 100;
                stop = true;
            }
            case 100 -> {
                resetState();
                buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                selectedTakara = -1;
                state++;
                stop = true;
            }
            case 101 -> {
                gridPanel.update();
                // Highlights are rebuilt every frame: they are cleared here, then set again below
                // by a tap or a press.
                for (int i = 0; i < takaraCount; i++) {
                    treasureHighlights[i] = false;
                }
                selectedTakara = -1;
                if (imageManager.anyPressed()) {
                    for (int i = 0; i < takaraCount; i++) {
                        if (isExtraFlagSet(i)) {
                            // The grid has four columns. For example, slot 5 is column 1, row 1,
                            // at left + 152 and top + 144 - scroll.
                            int bx = gridBounds[0] + 20 + i % 4 * 132;
                            int by = gridBounds[1] + 24 + i / 4 * 120 - (int) gridPanel.scrollY;
                            if (imageManager.hitTest(bx, by, 126, 112)) {
                                treasureHighlights[i] = true;
                                selectedTakara = i;
                                clearPending();
                                // Only the first owned slot under the tap is selected.
                                break;
                            }
                        }
                    }
                }
                if (imageManager.anyPointerActive()) {
                    for (int i = 0; i < takaraCount; i++) {
                        if (isExtraFlagSet(i)) {
                            int bx = gridBounds[0] + 20 + i % 4 * 132;
                            int by = gridBounds[1] + 24 + i / 4 * 120 - (int) gridPanel.scrollY;
                            if (imageManager.hitAnyPointer(bx, by, 126, 112)) {
                                treasureHighlights[i] = true;
                            }
                        }
                    }
                }
                if (selectedTakara >= 0) {
                    screenFader.setFade(2, 168, 64);
                    buttons.clear();
                    setCloseButton(0);
                    state++;
                } else {
                    // With no selection, event 0 opens the menu, and events 90 and 10 leave the
                    // screen.
                    switch (eventCode) {
                        case 0 -> {
                            openMenu(380);
                            state = 1000;
                        }
                        case 90, 10 -> {
                            clearPending();
                            fadeToScene(0x12c, 4);
                            resetScene();
                            resetButtonLayer();
                        }
                    }
                }
            }
            case 102 -> {
                for (int i = 0; i < takaraCount; i++) {
                    treasureHighlights[i] = false;
                }
                // The close button maps to event 10, the same path a close event takes.
                if (isBackPressed()) {
                    eventCode = 10;
                }
                switch (eventCode) {
                    case 10 -> {
                        clearSelection();
                        screenFader.setFade(2, 0, 64);
                        state = 100;
                    }
                }
            }
            case 1000 -> {
                stop = updateMenu();
                if (!isMenuOpen()) {
                    state = 100;
                }
            }
        }
        return stop;
    }
    private float getSingleShotFrameH(int row) {
        return row < 0 ? freeShotRect[3] : shotRects[row][3];
    }
    private void drawGridPanel() {
        tileBackgroundOffset(259);
        int h = -canvas.offsetY + 3;
        Bitmap2 h2 = loadSystemImage(258);
        drawHeaderAt(h2, h);
        int left = gridBounds[0];
        int top = gridBounds[1];
        int width = gridBounds[2];
        int height = gridBounds[3];
        canvas.setClip(left, top, width, height);
        // Round the slot count up to full rows of four
        int num = (takaraCount + 3) / 4 * 4;
        int sy = gridBounds[1] - (int) gridPanel.scrollY;
        ("tileNum:" + num).toString();
        drawWindowFrame(sy, num / 3 + 1);
        int cellW = widthOfImage(255);
        int cellH = heightOfImage(255);
        int sw = cellW + 6;
        int sh = cellH + 8;
        // The tap boxes in stepGridState use a fixed 132 by 120 stride and a 126 by 112 box. They
        // line up with these drawn cells only when image 255 is 126 by 112.
        for (int i = 0; i < num; i++) {
            int col = i % 4;
            int row = i / 4;
            int sx = gridBounds[0] + 20 + col * sw;
            sy = gridBounds[1] + 24 + row * sh - (int) gridPanel.scrollY;
            // Cells lying wholly outside the clip are not drawn.
            if (!BitmapRecycler.intersects(left, top, left + width, top + height, sx, sy, sx + cellW, sy + cellH)) {
                continue;
            }
            if (takaraCount <= i) {
                Bitmap2 h2l = loadSystemImage(255);
                canvas.drawImage(h2l, sx, sy, 0);
            } else {
                if (treasureHighlights[i]) {
                    // The tint covers only this cell, and it is cleared below so it does not carry
                    // into the next one.
                    canvas.setTint(0.8f, 0.8f, 0.95f);
                }
                if (isExtraFlagSet(i)) {
                    Bitmap2 h2l = loadSystemImage(254);
                    canvas.drawImage(h2l, sx, sy, 0);
                    Bitmap2 petImg = getTreasureImage(i);
                    if (petImg != null) {
                        int imgW = petImg.width / 2;
                        int imgHc = petImg.height / 2;
                        int cx = sx + widthOfImage(254) / 2;
                        int cy = sy + heightOfImage(254) / 2;
                        canvas.drawImage(petImg, cx, cy, imgW, imgHc, 3);
                    }
                } else {
                    Bitmap2 h2l = loadSystemImage(256);
                    canvas.drawImage(h2l, sx, sy, 0);
                }
                if (treasureHighlights[i]) {
                    canvas.resetTint();
                }
            }
        }
        canvas.resetClip();
        ScrollPanel.drawScrollBar(this, gridPanel.barX + 20, gridPanel.barY + 0, gridPanel.barHeight, gridPanel.thumbY, gridPanel.thumbHeight);
        screenFader.draw(2);
        // The selected sprite and face are drawn only while a treasure is selected.
        if (selectedTakara < 0) {
            return;
        }
        drawDetailPanel(selectedTakara);
        Bitmap2 face = getFaceImage(treasurePetIds[animeIds[selectedTakara]]);
        canvas.drawImage(face, 420.0f, 200.0f, 3);
    }
    private int getSingleShotPet(int idx) {
        // A negative index yields -1 without reading shotPetIds.
        return idx < 0 ? -1 : shotPetIds[idx];
    }
    /*
     * Main game surface. It holds the whole game state in public arrays and counters that the rest of
     * the game reads and writes directly.
     */
    int scrollPosition;
    int scrollMax;
    boolean menuVisible;
    boolean houseVisible;
    boolean waitingInput;
    public int listScrollY;
    int dragLastX;
    float dragVelocity;
    int dragLastY;
    int tabIndex;
    int tabCount;
    boolean needsRedraw;
    public int money;
    private int popupTimer;
    private boolean balloonDrawPending;
    public String[] petSpecies;
    public String[] petCodes;
    public short[][] stageTables;
    public boolean[][] clearFlags;
    public int[][] scoreTable;
    String[] treasureNames;
    String[] treasureTexts;
    int[] treasureValues;
    boolean[] treasureFound;
    boolean sortDescending;
    int sortMode;
    String[] messageLines;
    int[] messageColors;
    public int[] elementStates;
    Tweener cameraMotion;
    public IntStack statusPanel;
    // Lazily builds the scroll list of the given type.
    private ScrollPanel getDebugList(int type) {
        // Built lists are cached per type and returned on later calls. An unknown type stores
        // null, so it is rebuilt and returns null on every call. A type outside scrollLists
        // throws.
        if (this.scrollLists[type] == null) {
            ScrollPanel list;
            switch (type) {
                case 0:
                    list = new ScrollPanel(this, 1, 1);
                    // The first argument of setCapacity matches the number of addItem calls below.
                    // Column 0 of each item holds the source index (label, pet, item, ...).
                    list.setCapacity(menuLabels.length, 3);
                    list.setCellSize(250, 100);
                    list.setGrid(8, 2);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < menuLabels.length; i++) {
                        int item = list.createItem(menuLabels[i]);
                        list.setItemValue(item, 0, i);
                        list.setItemValue(item, 1, 0);
                    }
                    list.touchEnabled = true;
                    list.layout();
                    break;
                case 1:
                    list = new ScrollPanel(this, 1, 1);
                    list.setCapacity(1600, 3);
                    list.setCellSize(75, 75);
                    list.setGrid(7, 6);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 1600; i++) {
                        list.setItemValue(list.createItem(""), 0, i);
                    }
                    list.touchEnabled = true;
                    list.layout();
                    break;
                case 2:
                    list = new ScrollPanel(this, 1, 1);
                    // Capacity is for all 150 pets, but only pets that hasPet reports are added,
                    // so the list can hold fewer rows than its capacity.
                    list.setCapacity(150, 3);
                    list.setCellSize(250, 100);
                    list.setGrid(8, 2);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 150; i++) {
                        if (hasPet(i)) {
                            list.setItemValue(list.createItem(""), 0, i);
                        }
                    }
                    list.touchEnabled = true;
                    list.layout();
                    break;
                case 3:
                    list = new ScrollPanel(this, 1, 1);
                    list.setCapacity(250, 3);
                    list.setCellSize(250, 100);
                    list.setGrid(8, 2);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 250; i++) {
                        // Item 0 is always listed. Any other item is listed only if it is
                        // available or already owned.
                        if (hasItem(i) || i == 0 || unlocked[i]) {
                            list.setItemValue(list.createItem(""), 0, i);
                        }
                    }
                    list.touchEnabled = true;
                    list.layout();
                    break;
                case 4:
                    list = new ScrollPanel(this, 1, 1);
                    // Capacity 0 with no items: this type is always built empty.
                    list.setCapacity(0, 3);
                    list.setCellSize(75, 75);
                    list.setGrid(7, 6);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    list.touchEnabled = true;
                    list.layout();
                    break;
                case 5:
                    list = new ScrollPanel(this, 1, 1);
                    list.setCapacity(SoundNames.count(), 3);
                    list.setCellSize(250, 100);
                    list.setGrid(8, 2);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < SoundNames.count(); i++) {
                        list.setItemValue(list.createItem(""), 0, i);
                    }
                    list.touchEnabled = true;
                    list.layout();
                    break;
                case 6:
                    list = new ScrollPanel(this, 1, 1);
                    list.setCapacity(3650, 3);
                    list.setCellSize(75, 75);
                    list.setGrid(7, 6);
                    list.y = 0;
                    list.setSpacing(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 3650; i++) {
                        list.setItemValue(list.createItem(""), 0, i);
                    }
                    list.touchEnabled = true;
                    list.layout();
                    break;
                default:
                    list = null;
                    break;
            }
            scrollLists[type] = list;
        }
        return this.scrollLists[type];
    }
    // Draws the pointing hand of the tutorial guide.
    private void drawGuide() {
        int x = 0;
        // Nothing is drawn while the guide is suspended or isSceneBlocked() holds.
        if (guideVisible && !busy && !isSceneBlocked()) {
            int y;
            boolean bobbing;
            boolean visible;
            switch (animationType) {
                case 10:
                    {
                        // Four hands at anchors 1 to 4 share one bob offset and one fade. The
                        // early return skips the shared single-hand draw below.
                        graphics.setAlpha(255 - ImageManager.pingPong(frameCount, 10) * 4);
                        int offset = ImageManager.pingPong(frameCount, 10);
                        for (int i = 1; i <= 4; i++) {
                            GlGraphics target = graphics;
                            Bitmap2 hand = loadSystemImage(301);
                            float anchorX = getCenterX(i);
                            float anchorY = getCenterY(i) + offset;
                            target.drawImage(hand, anchorX, anchorY, 1);
                        }
                        graphics.setAlpha(255);
                        return;
                    }
                case 20:
                    x = getCenterX(0);
                    y = getCenterY(0);
                    visible = true;
                    bobbing = true;
                    break;
                case 30:
                    // Visible for 15 of every 30 frames while sliding left 24 px a frame, from x
                    // 480 to 480 - 14*24 = 144.
                    visible = frameCount % 30 < 15;
                    x = 480 - frameCount % 30 * 24;
                    bobbing = false;
                    y = 440;
                    break;
                case 40:
                    // Mirror of type 30: visible for 15 of every 30 frames, sliding right from x
                    // 160 to 160 + 14*24 = 496.
                    visible = frameCount % 30 < 15;
                    x = frameCount % 30 * 24 + 160;
                    bobbing = false;
                    y = 440;
                    break;
                case 200:
                    // Type 200 uses guideX/guideY as set by the caller. startGuide resets both to
                    // 0, so they must be set after it.
                    x = guideX;
                    y = this.guideY;
                    bobbing = true;
                    visible = true;
                    break;
                case 300:
                    {
                        // Moves from the start to the target, then stays hidden for the wait frames.
                        int cycle = this.guideMoveFrames + guideWaitFrames;
                        // guideMoveFrames must be positive: a zero cycle or zero move length
                        // throws ArithmeticException. Example: with move 20 and wait 10, frame 10
                        // gives phase 10, halfway to the target. Frame 25 gives phase 25, which is
                        // hidden.
                        int moveFrames = this.guideMoveFrames;
                        int phase = frameCount % cycle;
                        visible = moveFrames > phase;
                        x = guideX + (guideTargetX - guideX) * phase / moveFrames;
                        y = phase * (guideTargetY - this.guideY) / moveFrames + this.guideY;
                        bobbing = true;
                        break;
                    }
                default:
                    y = 0;
                    bobbing = true;
                    visible = true;
                    break;
            }
            if (visible) {
                if (bobbing) {
                    // The same pingPong value drives both the vertical bob and the fade, so the hand is
                    // faintest at its lowest point.
                    y += ImageManager.pingPong(frameCount, 10);
                    graphics.setAlpha(255 - ImageManager.pingPong(frameCount, 10) * 4);
                }
                GlGraphics target = graphics;
                Bitmap2 hand = loadSystemImage(301);
                target.drawImage(hand, x, y, 1);
                // Alpha is restored so later draws are not faded.
                graphics.setAlpha(255);
            }
        }
    }
    private boolean isConfirmYes() {
        return balloonResult == 0;
    }
    private boolean isWaitOver(int index) {
        return waitTimers[index] <= 0;
    }
    private Stage loadSlotGoodsStage(int slot) {
        int modelId = slotGoods[slot];
        if (modelId >= 0) {
            int pet = 0;
            // Finds the first active pet seated with record field 0 equal to this slot, or -1 if none of
            // the 150 matches.
            while (true) {
                if (pet >= 150) {
                    pet = -1;
                    break;
                }
                if (hasPet(pet) && isPlaying(pet) && petStats[pet][0] == slot) {
                    break;
                }
                pet++;
            }
            int color;
            if (pet >= 0) {
                short row = petStats[pet][4];
                // Color comes from animIndexes[record 4][record 5]. It is only applied when
                // usesColorVariant(slot) holds, and otherwise 0 is passed.
                color = animIndexes[row][petStats[pet][5]];
            } else {
                color = 0;
            }
            return loadModel(modelId, usesColorVariant(slot) ? color : 0);
        }
        return null;
    }
    private void closeBalloonButtons() {
        buttons.clear();
        buttons.enable(58);
        buttons.enable(59);
        actionBusy = false;
    }
    private void updateSummary() {
        // Cleared every update and set again only while the balloon is visible, so drawBalloon
        // draws only after an update that saw it open.
        balloonDrawPending = false;
        if (actionBusy) {
            balloonDrawPending = true;
            // Input is ignored until wait counter 3 has run out, so a balloon cannot be answered
            // on the frame it opens.
            if (isWaitOver(3)) {
                if (isBackPressed() || isFinished() || isTriggered(59)) {
                    // Back, close (10) or button 59 declines with result 1. Button 58 accepts with
                    // result 0. balloonResult starts at 0, so isConfirmYes reads true until a
                    // balloon is answered.
                    balloonResult = 1;
                    closeBalloonButtons();
                } else if (isTriggered(58)) {
                    balloonResult = 0;
                    closeBalloonButtons();
                }
            }
        }
    }
    private void releaseAnimation(int index) {
        animeSlotNames[index] = null;
        animeSlotTypes[index] = -1;
        // The path and id are cleared even when nothing was loaded in this slot.
        if (animeSlots[index] != null) {
            animeSlots[index].release();
            animeSlots[index] = null;
        }
    }
    private int widthOfImage(int id) {
        Bitmap2 image = loadSystemImage(id);
        // A missing image counts as width 0, so layout math still runs.
        return image == null ? 0 : image.width;
    }
    private void drawSummary() {
        if (actionBusy && balloonDrawPending) {
            drawShade(64);
            int width = widthOfImage(297);
            int height = heightOfImage(297);
            int x = centerX(width);
            // balloonOffsetY shifts the centered frame vertically. The text is drawn at a fixed
            // inset of 55, 36 from the frame's corner.
            int y = centerY(height) + balloonOffsetY;
            GlGraphics target = graphics;
            Bitmap2 frame = loadSystemImage(297);
            target.drawImage(frame, x, y, 0);
            blockBackOnTap(x, y, width, height);
            graphics.resetColor();
            graphics.setFontSize(30);
            imageManager.drawText(graphics, this.balloonText, x + 55, y + 36);
            // Drawn once per pending update, so a second draw call in the same frame draws
            // nothing.
            balloonDrawPending = false;
        }
    }
    private int heightOfImage(int id) {
        return heightOf(loadSystemImage(id));
    }
    private void startUiRequest() {
        GActivity current = activity;
        // If the activity is not ready, only requestState 3 is recorded. Otherwise state 1 is set
        // and UiRequest runs on the UI thread. Both paths start the 400 countdown.
        if (!current.isNetworkAvailable()) {
            current.interstitialLoadState = 3;
        } else {
            current.interstitialLoadState = 1;
            current.runOnUiThread(new LoadAdTask(current));
        }
        setCountDownFrameTimer(400);
    }
    private Bitmap2 getSpeciesIcon(int pet) {
        Bitmap2 icon;
        if (!hasPet(pet)) {
            icon = null;
        } else {
            // 263 is the fallback icon for an empty or unmatched species string. Each listed
            // species string maps to one icon from 264 to 272.
            int id = 263;
            if (!BitmapRecycler.isEmpty(petSpecies[pet])) {
                if (petSpecies[pet].equals("\u72d7")) {
                    id = 264;
                } else if (petSpecies[pet].equals("\u5154\u5b50")) {
                    id = 265;
                } else if (petSpecies[pet].equals("\u732b")) {
                    id = 266;
                } else if (petSpecies[pet].equals("\u677e\u9f20")) {
                    id = 267;
                } else if (petSpecies[pet].equals("\u7f8a")) {
                    id = 268;
                } else if (petSpecies[pet].equals("\u732a")) {
                    id = 269;
                } else if (petSpecies[pet].equals("\u9e21")) {
                    id = 270;
                } else if (petSpecies[pet].equals("\u718a")) {
                    id = 271;
                } else if (petSpecies[pet].equals("\u7a00\u6709")) {
                    id = 272;
                }
            }
            icon = loadSystemImage(id);
        }
        return icon;
    }
    // Replaces any pending runnable on the activity's handler with a new one.
    private void postPendingTask() {
        GActivity current = activity;
        // Removes the previous runnable first, so at most one PostedRequest stays queued on the
        // handler.
        if (current.pendingTask != null) {
            if (current.workHandler != null) {
                current.workHandler.removeCallbacks(current.pendingTask);
            }
            current.pendingTask = null;
        }
        current.workHandler.post(current.pendingTask = new ShowAdTask(current));
    }
    private Bitmap2 getEnglishNameImage(int pet) {
        // Uses the part after the first underscore of the pet code. For example, "pet_05" loads
        // "image/eigo/eigo_05". A code without "_" throws ArrayIndexOutOfBoundsException.
        return !hasPet(pet) ? null : loadImage("image/eigo/eigo_" + petCodes[pet].split("_")[1]);
    }
    private void setFontSize22() {
        graphics.setFontSize(22);
    }
    private Bitmap2 getFaceImage(int pet) {
        // A negative pet loads the unknown face. Any other index must be valid in petCodes.
        return loadImage("image/face/" + (pet < 0 ? "face_unknown" : petCodes[pet]));
    }
    private void setFontSize20() {
        graphics.setFontSize(20);
    }
    private Bitmap2 getFlyerImage(int index) {
        return loadImage(flyerPath(index), -1);
    }
    private void playCue24() {
        graphics.setFontSize(24);
    }
    private static String flyerPath(int index) {
        return "image/flyer/flyer_" + BitmapRecycler.zeroPad(index, 2);
    }
    private void setFontSize28() {
        graphics.setFontSize(28);
    }
    private Bitmap2 getTreasureImage(int index) {
        Bitmap2 image = null;
        // An out-of-range index or a null name gives null rather than an exception.
        if (index >= 0 && treasureImageNames.length > index) {
            String name = treasureImageNames[index];
            if (name != null) {
                image = loadImage("image/takara/" + name);
            }
        }
        return image;
    }
    private void setFontSize30() {
        graphics.setFontSize(30);
    }
    private void clearCards() {
        int i = 0;
        bannerVisible = false;
        bannerImageName = null;
        for (int j = 0; j < bannerCardImages.length; j++) {
            bannerCardImages[j] = null;
        }
        for (; i < bannerSprites.length; i++) {
            // Motions are reset, not dropped, so bannerSprites must hold non-null entries.
            // tickerIndex -1 marks no ticker entry selected.
            bannerSprites[i].reset();
        }
        bannerMessageId = -1;
    }
    private void releaseCachedImage(int index) {
        cachedImageNames[index] = null;
        cachedImageTypes[index] = -1;
        if (cachedImages[index] != null) {
            // Permanent images are never handed back to the image manager, but the slot is still
            // emptied.
            if (!cachedImages[index].isPermanent()) {
                imageManager.deleteTexture(cachedImages[index]);
            }
            cachedImages[index] = null;
        }
    }
    private void drawTicker() {
        if (bannerVisible) {
            Bitmap2 frame = loadImage(bannerImageName, -1);
            Bitmap2 first = loadImage(bannerCardImages[0], -1);
            Bitmap2 second = loadImage(bannerCardImages[1], -1);
            // Nothing is drawn until the frame and both content images have loaded.
            if (frame != null && first != null && second != null) {
                int width = frame.width;
                int height = frame.height;
                int x = graphics.centerX(width);
                int y = bannerSprites[0].getY();
                graphics.drawImage(frame, x, y, 8);
                // Clip to the inside of the frame while the contents scroll.
                graphics.setClip(x + bannerInset, y - height, width - bannerInset * 2, height);
                int firstX = bannerSprites[0].getX();
                int contentY = y - frame.height / 2;
                graphics.drawImage(first, firstX, contentY, 2);
                int secondX = bannerSprites[1].getX();
                graphics.drawImage(second, secondX, contentY, 2);
                graphics.resetClip();
            }
        }
    }
    private void releaseCachedSprite(int index) {
        // Empty slots are skipped, so releasing twice is harmless. The load time is reset to 0
        // with the path.
        if (cacheKeys[index] != null) {
            int id = cacheSlots[index];
            imageManager.clearPage(id);
            cacheKeys[index] = null;
            cacheSlots[index] = -1;
            cacheTimes[index] = 0L;
        }
    }
    private void hideButton5() {
        buttons.disable(5);
    }
    private void hideButton6() {
        buttons.disable(6);
    }
    private void hideButtons5And6() {
        hideButton5();
        hideButton6();
    }
    private void focusButton0() {
        buttons.focus(0);
    }
    private void clearPending() {
        eventCode = -1;
        // Clears released flags for buttons 0 to 63, so buttons.released must hold at least 64
        // entries.
        for (int i = 0; i < 64; i++) {
            buttons.marked[i] = false;
        }
    }
    private boolean isNoButtonTouched() {
        return eventCode == -1;
    }
    private boolean isTabButtonPressed() {
        return eventCode == 630;
    }
    private boolean isFinished() {
        return eventCode == 10;
    }
    private boolean isHouseButtonPressed() {
        return eventCode == 90;
    }
    private void hideSpoonTriggers() {
        // Only buttons 20 to 39 follow the horizontal list scroll. They move left by listScrollX.
        for (int i = 20; i < 40; i++) {
            buttons.setOffsetX(i, -scrollOffset);
        }
    }
    private void playBgm(int id) {
        if (sound != null) {
            String name = BgmNames.getName(id);
            if (name != null) {
                // If the requested track is already playing, the volume is set again instead of
                // restarting the track. An unknown id plays nothing.
                if (sound.currentTrack != null && sound.currentTrack.equals(name)) {
                    sound.setMusicVolume(100, 0);
                } else {
                    sound.playMusic(name);
                }
            }
        }
    }
    private void releaseFwBitmap() {
        if (temporaryImage != null) {
            imageManager.deleteTexture(temporaryImage);
            temporaryImage = null;
        }
    }
    private void playSe(int id) {
        if (sound != null) {
            sound.playEffect(id);
        }
    }
    private void drawMarkers() {
        if (freePetStates != null) {
            for (int i = 0; i < freePetStates.length; i++) {
                // Marker i is drawn only while its button i + 40 is active and visible.
                if (isPetSlotTaken(i) && isButtonVisible(i + 40)) {
                    int x = toScreenX(freePetMovers[i].getX());
                    int y = toScreenY(freePetMovers[i].getY());
                    GlGraphics target = graphics;
                    Bitmap2 marker = loadSystemImage(260);
                    target.drawImage(marker, x, y, 9);
                }
            }
        }
    }
    private void showGuide(int type) {
        guideVisible = true;
        guideX = 0;
        guideY = 0;
        this.animationType = type;
    }
    private int centerX(int width) {
        return graphics.centerX(width);
    }
    private boolean isSpoonMenuOpen() {
        return gravityValue != 0;
    }
    private int centerY(int height) {
        return graphics.centerY(height);
    }
    // Closes the spoon menu or switches to a touched spoon (buttons 50 to 58).
    private boolean updateSpoonMenu() {
        if (isSpoonMenuOpen()) {
            // Back or close leaves the menu, restores the menu and house buttons, and starts a
            // fade.
            if (isBackPressed() || isFinished()) {
                playCancelSound();
                gravityValue = 0;
                buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                setSpoonMenuVisible(false);
                screenFader.setFade(1, 0, 32);
            } else {
                // Buttons 50 to 58 stand for spoons 0 to 8. Touching the current spoon does
                // nothing.
                for (int i = 0; i < 9; i++) {
                    int button = i + 50;
                    if (isButtonHeld(button)) {
                        int current = getCurrentSpoon() + 50;
                        if (button != current) {
                            ("spoon touched:" + button).toString();
                            playCursorSound();
                            setCurrentSpoon(button - 50);
                            // The chosen spoon's button is hidden and the previous one shown
                            // again. Returning here limits the change to one switch per frame.
                            buttons.visible[button] = false;
                            buttons.visible[current] = true;
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }
    private int alignRight(int width) {
        return graphics.getRight() - width;
    }
    private void closeDialog() {
        clearPending();
        buttons.clear();
        buttons.enable(58);
        buttons.enable(59);
        settingsStep = 0;
    }
    private boolean isDialogOpen() {
        return settingsStep != 0;
    }
    private boolean isTriggered(int button) {
        return buttons.marked[button];
    }
    private boolean isLowQualityMode() {
        if (isDialogOpen()) {
            // While a dialog is open, its answer decides. Otherwise settings[16] does.
            return checkSettingAtOpen != 0;
        }
        return counters[16] != 0;
    }
    private boolean isButtonHeld(int button) {
        return buttons.counts[button] > 0;
    }
    private void resetDialog() {
        clearPending();
        settingsStep = 0;
    }
    private void hideButton(int button) {
        if (buttons != null) {
            buttons.visible[button] = false;
        }
    }
    private int getButtonWidth(int button) {
        // These getters return -1 when buttons is null. In that case getButtonRight and
        // getButtonBottom return -2.
        return buttons == null ? -1 : buttons.widths[button];
    }
    private boolean isKidModeOn() {
        return 0L < timestamps[1];
    }
    private int getButtonHeight(int button) {
        return buttons == null ? -1 : buttons.heights[button];
    }
    private boolean isSpoonMenuActive() {
        return checkSpoonMenu(true);
    }
    private int getButtonX(int button) {
        return buttons == null ? -1 : buttons.originX[button];
    }
    private void hideSpoonMenu() {
        setSpoonMenuVisible(false);
    }
    private int getButtonY(int button) {
        return buttons == null ? -1 : buttons.originY[button];
    }
    private void applyBgmVolume() {
        setBgmVolume(counters[3]);
    }
    private int getButtonRight(int button) {
        return getButtonX(button) + getButtonWidth(button);
    }
    private void applySeVolume() {
        setSeVolume(counters[2]);
    }
    private int getButtonBottom(int button) {
        return getButtonY(button) + getButtonHeight(button);
    }
    private void playCue4() {
        sound.playEffect(4);
    }
    private int getCenterX(int button) {
        return buttons == null ? -1 : buttons.originX[button] + buttons.widths[button] / 2;
    }
    private void playCue13() {
        sound.playEffect(13);
    }
    private int getCenterY(int button) {
        return buttons == null ? -1 : buttons.originY[button] + buttons.heights[button] / 2;
    }
    private void playRandomCue() {
        // Results 0 to 3 pick effects 14 to 17. Any other result plays nothing.
        switch (BitmapRecycler.randomRange(0, 3)) {
            case 0:
                {
                    sound.playEffect(14);
                    break;
                }
            case 1:
                {
                    sound.playEffect(15);
                    break;
                }
            case 2:
                {
                    sound.playEffect(16);
                    break;
                }
            case 3:
                {
                    sound.playEffect(17);
                    break;
                }
            default:
                break;
        }
    }
    private void playCue3() {
        sound.playEffect(3);
    }
    private void showButton(int button) {
        buttons.visible[button] = true;
        buttons.found[button] = false;
    }
    private void playDecideSound() {
        sound.playEffect(6);
    }
    private boolean isButtonPressed(int button) {
        // A button counts as pressed only while it is active.
        return buttons != null && buttons.active[button] && buttons.found[button];
    }
    private void playCancelSound() {
        sound.playEffect(1);
    }
    private void enableButton(int button) {
        if (buttons != null) {
            buttons.enable(button);
        }
    }
    private void playCursorSound() {
        sound.playEffect(8);
    }
    private boolean isButtonVisible(int button) {
        return buttons != null && buttons.active[button] && buttons.visible[button];
    }
    private void playSe7() {
        sound.playEffect(7);
    }
    private boolean setBitFlag(int id) {
        // Word id / 32, bit id & 31. For example, id 37 sets bit 5 of bitFlags[1]. The id must be
        // non-negative.
        bitFlags[id / 32] |= 1 << (id & 0x1f);
        return false;
    }
    private void playBuySound() {
        sound.playEffect(5);
    }
    private boolean clearBitFlag(int id) {
        bitFlags[id / 32] &= ~(1 << (id & 0x1f));
        return false;
    }
    private void resetSpoonFlags() {
        // Blocks isBackPressed until waitCounters[1] drops to 0 or below.
        waitTimers[1] = 10;
    }
    // A negative id asks whether flag -id is cleared.
    private boolean isBitFlagSet(int id) {
        boolean result = true;
        if (id >= 0) {
            if ((bitFlags[id / 32] & 1 << (id & 0x1f)) == 0) {
                result = false;
            }
        } else {
            // For example, -37 is true only while flag 37 is clear. Id 0 cannot be negated, so it
            // always asks whether flag 0 is set.
            int flag = id * -1;
            if ((1 << (flag & 0x1f) & bitFlags[flag / 32]) != 0) {
                result = false;
            }
        }
        return result;
    }
    private boolean isBackPressed() {
        // Back is honored only when no button is touched and wait counter 1 has run out.
        return isNoButtonTouched() && isWaitOver(1) && imageManager.isBackKeyPressed();
    }
    private boolean isExtraFlagSet(int id) {
        // Extra flags live 100 above their id. Because of the offset, only ids below -100 become
        // the negated "cleared" query.
        return isBitFlagSet(id + 100);
    }
    private void resetPopupTimer() {
        popupTimer = 0;
    }
    private boolean isUnlocked(int index) {
        // Index -1 is always unlocked. Any other index must pass isTreasureId before its flag id
        // is read.
        return index == -1 || (isTreasureId(index) && isExtraFlagSet(animeIds[index]));
    }
    private static int heightOf(Bitmap2 image) {
        return image == null ? 0 : image.height;
    }
    private int getMarkX(int index) { return getPointScreenX(getCurrentBg(), index); }
    // A seat's x before the scroll: the shots' hit areas take the scroll as their offset.
    private int getPetX(int index) { return getGoodsX(getCurrentBg(), index); }
    // A hit area's x before the scroll: the scroll is applied as the buttons' offset.
    private int getGoodsX(int group, int index) { return toCanvasX(this.goodsSlotPositions[group][index][0]); }
    // A food bowl on a place with a route value takes no pet (assignPet's lock).
    private boolean isResting(int index) { return isBowlSlot(index) && checkRange(getCurrentBg(), index); }

    // Creates button id from system image img at x, y; touching it reports event. The size is the
    // image's.
    private void addImageButton(int id, int img, int x, int y, int event) {
        buttons.addSprite(id, loadSystemImage(img), null, null, null, x, y, -1, -1, event, 0);
    }
    // The close button: image 119 (menu_icon_close), event 10 like the back key.
    private void addCloseButton(int id) {
        addImageButton(id, 119, 0, 0, 10);
    }
    private void disableButton(int id) {
        buttons.disable(id);
    }
    // Buttons added from here on go to layer 0.
    private void resetButtonLayer() {
        buttons.setLayer(0);
    }
    private void clearAllButtons() {
        buttons.clear();
    }
    // Drops the buttons of the menu (layer 5).
    private void setTrigger5() {
        buttons.removeLayer(5);
    }
    // Drops the buttons of the route submenu (layer 6).
    private void setTrigger6() {
        buttons.removeLayer(6);
    }
    // After a button is created, moves it to 10 px right of button prev.
    private void placeButtonAfter(int id, int prev) {
        setButtonX(id, getButtonRight(prev) + 10);
    }
    // y that puts something of the given height at the bottom edge (alignRight is the x twin).
    private int remainingFrames(int height) {
        return canvas.getBottom() - height;
    }
    private void drawCenteredImage(int id) {
        Bitmap2 image = loadSystemImage(id);
        canvas.drawImage(image, centerX(image.width), centerY(image.height), 0);
    }
    // Number of saved pictures of the album: the set bits of albumFlags[album].
    private int countSetBits(int album) {
        int count = 0;
        for (int i = 0; i < albumFlags[album].length; i++) {
            count += Integer.bitCount(albumFlags[album][i]);
        }
        return count;
    }
    // Base file name of picture p of album a; imageFileName adds ".png", getPngPath the folder.
    private static String fileNameOf(int album, int picture) {
        return "album" + BitmapRecycler.zeroPad(album, 3) + "_" + BitmapRecycler.zeroPad(picture, 2);
    }
    // The album's cover is kept in albumCovers as picture + 1, so 0 means no cover.
    private boolean isCoverPicture(int album, int picture) {
        return albumCovers[album] == picture + 1;
    }
    private void setCoverPicture(int album, int picture) {
        albumCovers[album] = picture + 1;
    }
    // A new picture was saved: its bit is set from the files and the game is saved.
    private void saveAlbumData() {
        updatePictureFlags(albumId);
        saveGame(false);
    }
    // Items 0 to 7 are food (toFoodIndex maps them to a food slot); they go in the bowls.
    private boolean isFood(int item) {
        return toFoodIndex(item) >= 0;
    }
    // Goods other than food carry the S/L size badge (getBadgeImage).
    private boolean hasBadge(int item) {
        return !isFood(item);
    }
    // Slots 0 and 7 are the food bowls.
    private boolean isBowlSlot(int slot) {
        return toBowlIndex(slot) >= 0;
    }
    private void clearSlot(int slot) {
        slotGoods[slot] = -1;
    }
    private void setAnytimeCameraType(int type) {
        counters[20] = type;
    }
    // A settings or progress change is kept at once.
    private void saveGameNow() {
        saveGame(false);
    }
    // A system message is up.
    private boolean isSceneBlocked() {
        return busy;
    }
    private boolean isAboutVisible() {
        return closeDialogState != 0;
    }
    /**
     * Scene 1700: kid-mode time is up. Only the menu button works (openMenu then keeps only the
     * settings row); once kid mode is switched off there, the garden comes back.
     */
    private boolean updateUnlockScene() {
        boolean result = true;
        switch (state) {
            case 0:
                playBgm(1);
                clearAllButtons();
                resetButtonLayer();
                state = 100;
                break;
            case 100:
                buttons.clear();
                setMenuButton(0);
                state++;
                break;
            case 101:
                if (!isKidModeTimeUp(false)) {
                    clearPending();
                    fadeToScene(300, 4);
                } else if (isMenuPressed()) {
                    openMenu(80);
                    state = 1000;
                }
                result = false;
                break;
            case 1000:
                result = updateMenu();
                if (!isMenuOpen()) {
                    state = 100;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    /*
     * Playground (scene 1500). Pets walk on the five points of playgroundWalkPoints, the spoon waits at the
     * top (getSpoonInitX/Y) and carries one pet. A pet brought back to the top offers spoons: 500
     * dims the scene, 510 shows a silver or gold spoon, 512 the board "<name> has N spoons" with an
     * OK button. While today's count of that kind of spoon (getPetFlags, row 0 silver, row 1 gold)
     * is below 3 the trade is made (514, the counters show in 515); otherwise it fails (520). The
     * pet then jumps off and the round starts again at 100.
     */
    private boolean updatePlayground() {
        boolean result = false;
        switch (state) {
            case 0:
                playBgm(0);
                resetButtonLayer();
                // The playground does not scroll: its walking points are screen positions.
                scrollOffset = 0;
                initPets();
                setRandomFreePetsByPosition(Math.min(playgroundWalkPoints[playgroundLayout].length, getNormalPetIds().length));
                state = 100;
                result = true;
                break;
            case 100:
                resetState();
                resetPetMoods();
                clearBuffers();
                clearCards();
                screenFader.setFade(2, 0, 32);
                resetButtonLayer();
                setMenuButton(0);
                setHouseButton(5);
                state++;
                result = true;
                break;
            case 101:
                if (isFinished() || isHouseButtonPressed()) {
                    clearPending();
                    fadeToScene(300, 4);
                } else if (isMenuPressed()) {
                    resetPetMoods();
                    openMenu(110);
                    state = 1000;
                } else {
                    updateTouchInput();
                    handleSpoonHit();
                    // Banner 0 (sysimg_message_asobiba1) while the spoon is empty, 1 while it carries a pet.
                    int card = spoonRiders.isEmpty() ? 0 : 1;
                    showMessageBanner(card, card);
                    // The spoon let go has brought its pet back to where it waits.
                    if (!spoonHeld && !spoonRiders.isEmpty() && spoonMotion.isFinished()
                            && Math.abs(spoonMotion.getX() - getSpoonInitX()) + Math.abs(spoonMotion.getY() - getSpoonInitY()) < 10) {
                        clearCards();
                        state = 500;
                    }
                }
                break;
            case 500:
                offerBubble = spoonRiders.peek();
                // One offer in ten is a gold spoon (offerSpoonKind 2), the others 10 to 50 silver spoons.
                offerSpoonKind = BitmapRecycler.chance(1, 10) ? 2 : 1;
                offerSpoonAmount = offerSpoonKind == 2 ? 1 : BitmapRecycler.randomRange(1, 5) * 10;
                screenFader.setFade(2, 160, 16);
                playRandomCue();
                state++;
                result = true;
                break;
            case 501:
                if (!screenFader.isFading()) {
                    state = 510;
                }
                break;
            case 510:
                setCountDownFrameTimer(30);
                state++;
                result = true;
                break;
            case 511:
                if (isCountDownFinished()) {
                    state = 512;
                }
                break;
            case 512:
                // The OK button under the board; the board draw places it.
                buttons.clear();
                addImageButton(10, 47, 0, 0, 10);
                state++;
                result = true;
                break;
            case 513:
                if (isFinished()) {
                    clearPending();
                    playDecideSound();
                    buttons.clear();
                    setCountDownFrameTimer(20);
                    state = getPetFlags(offerSpoonKind - 1) < 3 ? 514 : 520;
                }
                break;
            case 514:
                if (isCountDownFinished()) {
                    if (offerSpoonKind == 2) {
                        addGold(offerSpoonAmount);
                    } else {
                        addSilver(offerSpoonAmount);
                    }
                    refreshPetFlags(offerSpoonKind - 1);
                    saveGame(false);
                    playSe(2);
                    setCountDownFrameTimer(30);
                    state++;
                }
                break;
            case 520:
                playSe(9);
                setCountDownFrameTimer(30);
                state++;
                break;
            case 515:
            case 521:
                if (isCountDownFinished() && imageManager.anyPressed()) {
                    state = 100;
                }
                break;
            case 1000:
                result = updateMenu();
                if (!isMenuOpen()) {
                    state = 100;
                }
                break;
            default:
                break;
        }
        // As in the garden, pets walk on the passes that wait for input.
        if (!result) {
            updatePetStates();
        }
        return result;
    }
    // The playground as it plays: the stage, its title, the banner and the counters.
    private void drawTradeMain() {
        drawTradeStage();
        drawHeaderAt(loadSystemImage(25), -canvas.offsetY + 3);
        drawTicker();
        drawHud();
    }
    // Pets, the spoon and the pet it carries, then the dimming layer 2 under the boards.
    private void drawTradeStage() {
        drawPets();
        drawSpoon(canvas);
        copyQueuedPets();
        screenFader.draw(2);
    }
    // The offer: the playground window with a silver spoon, or a gold one when offerSpoonKind is 2.
    private void drawTradeResult() {
        drawTradeStage();
        Bitmap2 window = loadSystemImage(23);
        int x = centerX(window.width);
        int y = centerY(window.height);
        canvas.drawImage(window, x, y, 0);
        Bitmap2 spoon = loadSystemImage(offerSpoonKind == 2 ? 22 : 20);
        canvas.drawImage(spoon, x + window.width / 2, y + window.height / 2, 3);
    }
    // The counters show once the spoons of a trade are paid.
    private boolean isTradeHudVisible() {
        return state == 515;
    }
    /*
     * Pet notebook (scene 400), list: every pet of the data in panel 1; pets seen (hasMood) show
     * their face and name, the others "？？？？". frameCursor: 0 start (a pet picked in the garden,
     * lastSelected, opens its page at once), 100 buttons, 101 input; 1001 asks for the page of
     * albumId, 1002 for the menu.
     */
    private boolean updateSelection() {
        switch (frameCursor) {
            case 0:
                releasePanel(1);
                viewMode = 0;
                if (lastSelected >= 0) {
                    albumId = lastSelected;
                    lastSelected = -1;
                    frameCursor = 1001;
                    return true;
                }
                frameCursor = 100;
                return true;
            case 100:
                resetState();
                buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                // Back from a page the list fades in again.
                screenFader.setFade(0, 0, 64);
                viewMode = 0;
                frameCursor++;
                return true;
            case 101:
                if (isFinished() || isHouseButtonPressed()) {
                    clearPending();
                    fadeToScene(300, 4);
                } else if (isMenuPressed()) {
                    openMenu(20);
                    frameCursor = 1002;
                } else {
                    ScrollPanel panel = getPanel(1, 0);
                    panel.update(imageManager, true);
                    int row = panel.findTouchedIndex(imageManager);
                    if (row >= 0 && hasMood(panel.getItemId(row))) {
                        clearPending();
                        playDecideSound();
                        albumId = panel.getItemId(row);
                        frameCursor = 1001;
                    }
                }
                return false;
            default:
                return false;
        }
    }
    /*
     * Pet notebook, page of pet albumId. frameLoops: 0 waits for the fade-out of the list, then
     * lays out the close button, the album button (event 520) and the name (event 530, the name
     * entry); 100 input, 110 waits for the name entry. 1000 asks for the list, 1001 for the album.
     */
    private boolean updateDetail() {
        switch (frameLoops) {
            case 0: {
                if (screenFader.isFading()) {
                    return false;
                }
                viewMode = 1;
                resetState();
                buttons.clear();
                setCloseButton(1);
                int w = widthOfImage(275);
                int h = heightOfImage(275);
                int y = centerY(h);
                addImageButton(10, 116, 0, 0, 520);
                setButtonCenterX(10);
                setButtonY(10, y + h + 10);
                addFrame(11, centerX(w), y + h * 2 / 3 - 30, w, 60, 530);
                screenFader.setFade(0, 0, 64);
                frameLoops = 100;
                return true;
            }
            case 100:
                if (isFinished()) {
                    // Cleared, or the list that comes back in this frame would take the close as its own.
                    clearPending();
                    playCancelSound();
                    frameLoops = 1000;
                    return true;
                }
                if (eventCode == 520) {
                    clearPending();
                    playDecideSound();
                    screenFader.fadeToBlack(64);
                    frameLoops = 1001;
                    return true;
                }
                if (eventCode == 530) {
                    clearPending();
                    showErrorMessage(albumNames[albumId]);
                    frameLoops = 110;
                }
                return false;
            case 110:
                if (!activity.waitingResult) {
                    loaded = false;
                    // An empty answer (cancel) keeps the name.
                    if (!BitmapRecycler.isEmpty(activity.inputText)) {
                        albumNames[albumId] = activity.inputText;
                        saveGame(false);
                    }
                    frameLoops = 100;
                }
                return false;
            default:
                return false;
        }
    }
    private void drawList() {
        tileBackgroundOffset(274);
        drawHeaderAt(loadSystemImage(273), -canvas.offsetY + 3);
        ScrollPanel panel = getPanel(1, 0);
        panel.drawScrollBar();
        panel.clip();
        for (int i = 0; i < panel.itemCount; i++) {
            if (panel.isVisible(i)) {
                Rect row = panel.getItemRect(i, false);
                int pet = panel.getItemId(i);
                boolean seen = hasMood(pet);
                int midY = row.top + row.height() / 2;
                drawPanel(row.left, row.top, row.width(), row.height());
                canvas.drawImage(getFaceImage(seen ? pet : -1), row.left + 76, midY, 3);
                setFontSize30();
                canvas.setColor(0, 0, 0);
                canvas.drawString(seen ? albumNames[pet] : "？？？？", row.left + 136, midY, 2);
                if (seen) {
                    canvas.drawImage(getSpeciesIcon(pet), row.right - 24, midY, 6);
                }
            }
        }
        canvas.resetClip();
    }
    // Window 275 with the face, the kind of pet, its name (tap to change) and how often it came.
    private void drawDetail() {
        tileBackgroundOffset(274);
        drawHeaderAt(loadSystemImage(273), -canvas.offsetY + 3);
        int pet = albumId;
        int w = widthOfImage(275);
        int h = heightOfImage(275);
        int x = centerX(w);
        int y = centerY(h);
        int midX = x + w / 2;
        canvas.drawImage(loadSystemImage(275), x, y, 0);
        canvas.drawImage(getFaceImage(pet), midX, y + h / 3, 3);
        canvas.drawImage(getSpeciesIcon(pet), x + 30, y + 30, 0);
        canvas.drawImage(getEnglishNameImage(pet), midX, y + h / 2, 3);
        setFontSize30();
        canvas.setColor(0, 0, 0);
        canvas.drawString(albumNames[pet], midX, y + h * 2 / 3, 3);
        canvas.drawString(petNames[pet] + "  来了" + visitCounts[pet] + "次", midX, y + h * 2 / 3 + 60, 3);
    }
    // An unused shop row has no goods id.
    private boolean isShopItemValid(int i) {
        return shopItemIds[i] >= 0 && shopItemIds[i] < 250;
    }
    // 2: food, the amount goes to its stock. 1: a pack of spoons, a goods row with an amount (100
    // or more silver spoons, fewer gold). 0: goods sold once (amount 0).
    private int getShopItemType(int i) {
        if (isFood(shopItemIds[i])) {
            return 2;
        }
        return shopItemAmounts[i] > 0 ? 1 : 0;
    }
    // In kid mode the gold-spoon purchase button is not shown.
    private boolean isHeaderHidden() {
        return isKidModeOn();
    }
    // A page arrow (2 or 3) shows only while the paged view has another page to turn to.
    private void updateButton(int id) {
        buttons.visible[id] = getPanel(0, 0).itemCount > 1;
    }
    // The category tabs in a row above the list, the last one at x; tabs 1 to 4 are images 250,
    // 253, 252 and 251. A tab reports event 660 with its image id, which the tab switch reads.
    private void setCategoryButtons(int x) {
        int[] tabs = {250, 253, 252, 251};
        int step = widthOfImage(250) + 10;
        int y = getPanel(1, 0).y - heightOfImage(250) - 10;
        for (int i = 0; i < tabs.length; i++) {
            buttons.addSprite(24 + i, loadSystemImage(tabs[i]), null, null, null, x - (3 - i) * step, y, -1, -1, 660, tabs[i]);
        }
    }
    // Twin of setToysrusButton: image 12 (amazon_logo) in the second of the two places, event 750.
    private void setAmazonButton(int num) {
        final int h = widthOfImage(12);
        final int w = heightOfImage(12);
        final int x = computeSlotX(h, 1);
        final int y = remainingFrames(w) - 10;
        addImageButton(num, 12, x, y, 750);
    }
    // The shutter of the camera mode: the shot targets (mode 0), the camera icon for the screen
    // save (1, event 230) and the wide save (3, event 360), the frame of the framed shot (2).
    private void setCameraFrameButtons(int mode) {
        switch (mode) {
            case 0:
                placeSingleShots(false);
                break;
            case 1:
            case 3: {
                int w = widthOfImage(174);
                int h = heightOfImage(174);
                addFrame(15, 320 - w / 2, 480 - h / 2, w, h, mode == 1 ? 230 : 360);
                break;
            }
            case 2:
                // A pet's shot (rows 0 and up) lies before the scroll; the frame is drawn and taken on the screen.
                if (photoFrameSlot >= 0) {
                    setSingleShotX(photoFrameSlot, getSingleShotX(photoFrameSlot) - scrollOffset);
                }
                clampSingleShotToScreen(photoFrameSlot);
                addFrame(15, (int) getSingleShotX(photoFrameSlot), (int) getSingleShotY(photoFrameSlot), (int) getSingleShotFrameW(photoFrameSlot), (int) getSingleShotFrameH(photoFrameSlot), 240);
                break;
            default:
                break;
        }
    }
    // The goods of a slot change: the pets sitting on them leave, with their gifts.
    private void dismissPetsOnSlot(int slot) {
        for (int pet = 0; pet < 150; pet++) {
            if (hasPet(pet) && isPlaying(pet) && petStats[pet][0] == slot) {
                dismissPet(pet, true);
            }
        }
    }
    // A placed goods item is taken back: the slots holding it (the bowls aside) are emptied.
    private void selectItem(int item) {
        for (int slot = 0; slot < slotGoods.length; slot++) {
            if (slotGoods[slot] == item && !isBowlSlot(slot)) {
                dismissPetsOnSlot(slot);
                clearSlot(slot);
            }
        }
        saveGame(false);
    }
    // Another walking pet is bound for the same map point, so this one does not act there.
    private boolean isNodeTargetedByOtherPet(int node, int pet) {
        for (int i = 0; i < freePetStates.length; i++) {
            if (i != pet && freePetStates[i] != 0 && nextTargets[i] == node) {
                return true;
            }
        }
        return false;
    }
    // The seat kind the pet sits on (record 4) has poses of its own in animNames.
    private boolean hasCustomAnimation(int pet) {
        short kind = petStats[pet][4];
        return kind >= 0 && animNames[kind] != null;
    }
    // The goods slot holds goods, so its marker has something to stand on.
    private boolean isPetVisible(int slot) {
        return slotGoods[slot] >= 0;
    }
    // The goods at the slot come as more than one model (goodsAnimNames column 1).
    private boolean usesColorVariant(int slot) {
        return goodsAnimNames[slotGoods[slot]][1] != null;
    }
    // Closing a detail or a section: the touch is used up and the cancel sound plays.
    private void clearSelection() {
        clearPending();
        playCancelSound();
    }
    private void setSpoonMenuVisible(boolean visible) {
        gravityValue = visible ? 100 : 0;
    }
    private boolean checkSpoonMenu(boolean open) {
        return isSpoonMenuOpen() == open;
    }
    // The garden's scroller is made again for the canvas as it is now (first garden start, and
    // after the house grew), at the scroll it had.
    private void onAutoScrollEnd() {
        gardenScroller = null;
        getNiwasakiScroller().position = (float) scrollOffset;
    }
}
