package jp.co.cymevan.spoonpetatsume;

import java.util.Map;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.Sprite;
import jp.co.cymevan.engine.surface.TouchArea;
import jp.co.cymevan.media.MediaClip;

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
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public AudioPlayer audioPlayer;
    public SpriteBuffer spriteBuffer;
    public SpriteLayer spriteLayer;
    public DataLoader dataLoader;
    public ColorFader colorFader;
    public BillingManager billingManager;
    public int dragX;
    public int dragY;
    public int scrollOffset;
    int columnOffset;
    int wakeCount;
    int wakeX;
    public Animator animator;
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
    public MediaClip mainClip;
    int trainFrame;
    public boolean initialized;
    public int panelY;
    public int cachedSel;
    boolean snowSeason;
    int panelScroll;
    int cooldown;
    int bonusIndex;
    float scrollSpeed;
    int comboCount;
    int scoreX;
    int scoreGauge;
    int tutorialState;
    int tutorialPhase;
    boolean needsReload;
    /**
     * Volatile for cross-thread visibility. A loop that polls this flag sees a change without
     * extra locking, but a read followed by a write is not one atomic step.
     */
    public volatile boolean running;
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
    private MediaClip albumClip;
    private int albumCount;
    private MediaClip effectClip;
    private int effectTimer;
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
    private boolean dialogOpen;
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
    private boolean messageWaiting;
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
    private int fadeTimer;
    private int fadeLevel;
    private int fadeStep;
    private int fadeColor;
    private ScrollPanel optionPanel;
    private int optionCursor;
    private int optionScroll;
    private int optionPage;
    private int optionTimer;
    private int loadProgress;
    private MediaClip voiceClip;
    /**
     * Spelled out here, but false is also the default for a boolean field.
     */
    public boolean paused = false;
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
    public short[][] stageTable;
    public int[][][] layoutTable;
    public int[][] positionTable;
    private boolean saveLoaded;
    public boolean touchEnabled;
    boolean touchEnabled2;
    private boolean saveRequested;
    private boolean loadRequested;
    public boolean[] itemOwned;
    public short[] itemCounts;
    public String[] itemNames;
    public String[] itemDescriptions;
    public String[] petNames;
    public String[] petDescriptions;
    public String[] foodNames;
    public String[] foodDescriptions;
    public String[] toyNames;
    public String[] toyDescriptions;
    public String[] placeNames;
    public short[] itemPrices;
    public short[] foodPrices;
    public short[] toyPrices;
    public short[] placePrices;
    public short[][] priceTable;
    public int[] stockCounts;
    public long[] timestamps;
    public String[] newsTitles;
    public String[] newsBodies;
    public String[][] newsLines;
    public boolean[] newsRead;
    public String[] helpTitles;
    public String[][] helpLines;
    public byte[] petFlags;
    public byte[] foodFlags;
    public byte[] toyFlags;
    public int[][] petStats;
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
    public int[] bonusPositions;
    /**
     * Blank final, so every constructor must assign it exactly once, and it cannot change
     * afterwards.
     */
    final int maxPets;
    int[] iconIds;
    int[] iconX;
    int[] iconY;
    String[] iconLabels;
    String[] iconHints;
    String[] iconKeys;
    int[] iconStates;
    boolean[] bookFlags;
    boolean iconsLocked;
    int iconCount;
    String[] tipTexts;
    int[] tipIds;
    public int[] soundIds;
    public Sprite[] sprites;
    public int[] spriteIds;
    PetEntity mainPet;
    private String[] menuLabels;
    private int menuCount;
    /**
     * This and the other final menu arrays below must each be assigned once per constructor. Their
     * elements can still be changed after that.
     */
    private final int[] menuIcons;
    private final String[] menuKeys;
    private final int[] menuX;
    private final int[] menuY;
    private final int[] menuWidths;
    private boolean menuLocked;
    private final String[] shopLabels;
    int[][] shopTable;
    private EffectLayer frontEffects;
    private EffectLayer backEffects;
    /**
     * The shop layout values from here to shopSpacing are blank finals. They are fixed once
     * construction ends.
     */
    private final int shopColumns;
    private final int shopRows;
    private final int shopCellWidth;
    private final int shopCellHeight;
    private final int shopOriginX;
    private final int shopOriginY;
    private final int shopSpacing;
    private int[] shopItemIds;
    /**
     * Final reference, but the prices inside can still be written by any method of this class.
     */
    private final int[] shopPrices;
    private boolean[] shopSoldOut;
    private final int[] shopIcons;
    private boolean shopBusy;
    private int shopResult;
    private boolean purchasePending;
    private boolean purchaseDone;
    private boolean purchaseFailed;
    /**
     * The dialog geometry fields are blank finals, fixed for the life of the scene once
     * construction ends.
     */
    private final int dialogWidth;
    private final int dialogHeight;
    private final int dialogOriginX;
    private final int dialogOriginY;
    public int screenWidth;
    public int screenHeight;
    private int gardenWidth;
    private int gardenHeight;
    private int[][][] gardenTiles;
    private int[][] gardenObjects;
    private int[][][] gardenLayers;
    private int[][] gardenFlags;
    /**
     * Blank final, so its value is set once during construction and cannot change afterwards.
     */
    public final int maxSlots;
    public AdvManager advManager;
    private int[][][] walkPaths;
    private int[][][] walkFrames;
    private int[][] walkStarts;
    private int[][] walkGoals;
    private int[][][] actionTable;
    private int[][][] reactionTable;
    private int[] actionIds;
    private int[] reactionIds;
    private PetEntity[] pets;
    private int[] petSlots;
    private int[] petOrder;
    private int[] petDirections;
    private String[] petLabels;
    private int[] petGroups;
    private int[] petSizes;
    private int[] petSpeeds;
    private int[] petColors;
    private int selectedPet;
    /**
     * The event arrays and eventCount are all final. A reader cannot assume eventCount matches
     * their lengths, so loops bounded by one should not index the others without checking.
     */
    private final String[] eventNames;
    private final int[] eventIds;
    private final int[] eventTimes;
    private final int[] eventRewards;
    private final int eventCount;
    private PetEntity visitorPet;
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
    /**
     * Blank finals, so these physics constants cannot be tuned at runtime once construction ends.
     */
    private final float gravity;
    private final float friction;
    private int[][] particles;
    private String[] particleNames;
    private int[] particleX;
    private int[] particleY;
    private int[][] particleTable;
    public short[][] frameTable;
    private MenuItem[] menuItems;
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
    int[] touchX;
    int[] touchY;
    int[] touchState;
    /**
     * Final, fixed at construction. Unlike touchCount, it cannot change later.
     */
    private final int touchCapacity;
    private int touchCount;
    private AdvManager pendingAdv;
    /**
     * The three file names are blank finals, so they are fixed for the life of the scene.
     */
    private final String saveFileName;
    private final String backupFileName;
    private final String configFileName;
    private boolean configLoaded;
    public int[] rankingScores;
    public long[] rankingTimes;
    private int[] rankingIds;
    private int[] rankingOrder;
    private boolean rankingLoaded;
    private boolean rankingSent;
    private boolean rankingVisible;
    private int[] rankingColors;
    private final String[] rankingLabels;
    private int rankingCursor;
    private int rankingScroll;
    private String[] friendNames;
    private PetEntity[] friendPets;
    public int[] friendIds;
    private byte[][] friendData;
    private final String[] friendLabels;
    private MenuItem[] friendItems;
    private int friendCount;
    private String[] presentNames;
    private int[] presentIds;
    private int[] presentCounts;
    private TouchArea[] touchAreas;
    private String[] presentMessages;
    private int[] presentFlags;
    public Bitmap2[] bitmaps;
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
}
