/*
 * Runs an abstract Android game on its own thread, drawing through an EGL/OpenGL ES context
 * created on a SurfaceView's holder. Surface callbacks and touch events arrive on the UI thread
 * and only set flags or record pointer data in the ImageManager, while run() owns EGL setup,
 * resource loading, the per-frame update and draw calls, frame pacing and teardown. Each frame
 * calls updatePhysics, updateObjects, updateEffects and drawFrame in that order, then draws queued
 * debug shapes, steps audio fades, optionally reads back pixels and swaps buffers. When the
 * surface is lost, the view is paused or the keyguard is active, resources and EGL are released
 * and rebuilt once drawing is allowed again.
 */
package jp.co.cymevan.engine.surface;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * ゲーム描画を管理するSurfaceView。
 *
 * SurfaceHolder.Callback を実装し、
 * Runnable でゲームループスレッドを内部に持つ。
 */
public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {


    public static boolean initialized = false;

    /**
     * When fixedWidth is positive, surfaceChanged records this fixed size in place of the size the
     * holder reports.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    /**
     * Volatile because requestStop may set it from another thread, and run() reads it after its
     * loop exits to decide whether to finish the Activity.
     */
    private volatile boolean finishRequested = false;
    private volatile boolean restartRequested = false;
    /**
     * Activity class that run() starts when restartRequested is set at loop exit.
     */
    private Class resultActivity;

    protected ImageManager gameSystem;
    private boolean initDone = false;
    protected GlGraphics graphics;
    protected AudioPlayer audio;
    private Context context;
    private SurfaceHolder holder;

    /**
     * Frames per second the loop paces to; 40 gives a frameInterval of 1000 / 40 = 25 ms.
     */
    private int targetFps;

    /** 画面幅 */
    protected int screenWidth;
    /** 画面高さ */
    protected int screenHeight;

    /**
     * Latest surface size from surfaceChanged, applied to the viewport on the game thread while
     * sizeChanged is set.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Set under the view's lock by surfaceChanged and cleared under the same lock once the game
     * thread has updated the viewport.
     */
    private boolean sizeChanged;
    /**
     * Set by surfaceCreated when the game thread already exists, instead of starting a second
     * thread.
     */
    public volatile boolean resumeRequested = false;
    /**
     * Set by surfaceDestroyed; the loop answers by unloading resources and destroying EGL, then
     * clears it.
     */
    public volatile boolean surfaceLost = false;
    /**
     * Three slots for frame captures; bitmapIndex chooses the slot, so it must be 0 to 2.
     */
    public Bitmap[] frameBitmaps = new Bitmap[3];
    /** ゲームスレッド */
    public Thread thread;
    /** スレッド稼働フラグ */
    public volatile boolean running;

    public volatile boolean paused;

    /**
     * Ensures surfaceCreated starts the game thread only on the first call.
     */
    private boolean threadStarted = false;

    public boolean suspended = false;

    /**
     * Request to copy the rectangle captureX, captureY, captureWidth, captureHeight of the next
     * finished frame into frameBitmaps[bitmapIndex].
     */
    public boolean captureRequested;
    public int bitmapIndex;
    public int captureX;
    public int captureY;
    public int captureWidth;
    public int captureHeight;

    private boolean frameStarted = false;

    public boolean resourcesLoaded = false;

    /**
     * True while an EGL display, context and surface exist and are current on the game thread.
     */
    private boolean eglReady = false;

    public boolean stopped = false;
    public boolean surfaceNotReady = false;
    public boolean keyguardBypass = false;

    private int reserved = 0;

    /**
     * Keeps GlGraphics, ImageManager and AudioPlayer allocated once per view, so they survive EGL
     * being rebuilt.
     */
    private boolean resourcesAllocated = false;
    /**
     * frameCount and frameTimeSum collect ten frames of timing before fps is recomputed.
     */
    private int frameCount = 0;
    private int frameTimeSum = 0;
    public int fps = 0;


    /**
     * Must run on the game thread, because the new EGL context is made current on the calling
     * thread. The casts require the view's context to be a GameActivity, which receives references
     * to the game system and this view.
     */
    private void initGraphics() {
        EGLContext ctx = this.initEgl();
        GL10 gl = (GL10) ctx.getGL();
        // Only the first call allocates the helpers; later calls reuse them, keeping loaded lists
        // and audio state.
        if (!resourcesAllocated) {
            graphics = new GlGraphics();
            gameSystem = new ImageManager(context, targetFps);
            audio = new AudioPlayer(context, gameSystem);
            gameSystem.initList();
            GameActivity act = (GameActivity) context;
            act.game = gameSystem;
            act.view = this;
            resourcesAllocated = true;
        }

        // Runs on every call because each EGL rebuild produces a new GL10 object that the graphics
        // and image manager must draw through.
        graphics.setup(gl, gameSystem);
        gameSystem.gl = gl;
    }

    /**
     * @param context Activity コンテキスト
     */
    public GameSurfaceView(Context context) {
        // Only stores state and registers the holder callback; no thread or EGL context exists
        // until surfaceCreated.
        super(context);

        this.context = context;
        this.holder = getHolder();
        this.holder.addCallback(this);
        // SURFACE_TYPE_GPU is a deprecated holder type that recent Android versions ignore.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

        // Defaults: 40 fps, and a 640 by 960 logical screen that setViewport maps onto the real
        // surface.
        this.targetFps = 40;
        this.screenWidth = 640;
        this.screenHeight = 960;
        this.paused = false;
    }

    /**
     * 画像・音楽の読み込み等、リソース読み込みを記述する。
     * 一度しか呼び出されない。
     */
    public abstract void onCreateResources();

    /**
     * リソース読み込みを記述する。
     * 画面を復帰するたびに呼び出される。
     */
    public abstract void onLoadResources();

    /**
     * リソース解放を記述する。
     * 画面を離れる時に呼び出される。
     */
    public abstract void onUnloadResources();

    /**
     * 毎フレーム、最初に呼び出される更新処理。
     */
    public abstract void updatePhysics();

    /**
     * 毎フレーム、updatePhysics の後に呼び出される。
     */
    public abstract void updateObjects();

    /**
     * 毎フレーム、updateObjects の後に呼び出される。
     */
    public abstract void updateEffects();

    /**
     * 毎フレーム、最後に呼び出される描画処理。
     */
    public abstract void drawFrame();

    public AudioPlayer getAudio() { return this.audio; }
    /**
     * gameSystemの参照を返す。
     * @return ImageManager
     */
    public ImageManager getGSystem() {
        return this.gameSystem;
    }

    /**
     * GlGraphicsの参照を返す。
     * @return GlGraphics
     */
    public GlGraphics getGraphics() {
        return this.graphics;
    }


    /**
     * ゲームを終了して画面を閉じる。
     */
    public final void requestStop() {
        // The loop ends after its current pass, and the cleanup after it releases everything and
        // finishes the Activity because finishRequested is set.
        this.running = false;
        this.finishRequested = true;
}

    /**
     * Frees all three capture slots and nulls them, so later reads see null instead of a recycled
     * bitmap.
     */
    public final void recycleBitmaps() {
        Bitmap[] bitmaps = this.frameBitmaps;
        for (int i = 0; i < bitmaps.length; i++) {
            BitmapRecycler.recycle(bitmaps[i]);
            bitmaps[i] = null;
        }
    }

    /**
     * タッチイベント。画面押下時に呼び出される。
     * @param event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches before the game thread has built the game system and graphics are consumed and
        // ignored.
        if (this.gameSystem == null || graphics == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= 5) {
            // Android 2.0 以降
            final int msAction = event.getAction();
            // getAction packs the action code and the pointer index together; masking and shifting
            // split them, so a second finger going down gives ACTION_POINTER_DOWN with
            // pointerIndex 1.
            final int action = msAction & MotionEvent.ACTION_MASK;
            // Screen coordinates below are mapped to the logical screen by dividing by
            // graphics.scale and subtracting the offset; with scale 2 and offsetX 20, a raw x of
            // 300 becomes 300 / 2 - 20 = 130.
            final int pointerIndex
                = (msAction & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointer = event.getPointerCount();
            int i;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new pointer takes the first of the five slots whose id is negative,
                    // treated as free; if all five are in use the touch is dropped.
                    for (i = 0; i < 5; i++) {
                        if (this.gameSystem.pointerIds[i] < 0) {
                            this.gameSystem
                            .beginPointer(i,
                                event.getPointerId(pointerIndex),
                                (int) (event.getX(pointerIndex)
                                        / graphics.scale - graphics.offsetX),
                                (int) (event.getY(pointerIndex)
                                        / graphics.scale - graphics.offsetY));
                            break;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    for (i = 0; i < 5; i++) {
                        // Ends the slot holding this pointer id; when the event carries one
                        // pointer or fewer, every slot is ended, so no slot stays held after the
                        // last finger lifts.
                        if (this.gameSystem.pointerIds[i] == event
                                .getPointerId(pointerIndex)
                                || pointer <= 1) {
                            this.gameSystem
                            .endPointer(i,
                                (int) (event.getX(pointerIndex)
                                        / graphics.scale - graphics.offsetX),
                                (int) (event.getY(pointerIndex)
                                        / graphics.scale - graphics.offsetY));
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A move event reports every active pointer, so each one is matched to its
                    // slot by pointer id.
                    for (int p = 0; p < pointer; p++) {
                        for (i = 0; i < 5; i++) {
                            if (this.gameSystem.pointerIds[i]
                                    == event.getPointerId(p)) {
                                this.gameSystem
                                .movePointer(i,
                                        (int) (event.getX(p)
                                                / graphics.scale - graphics.offsetX),
                                        (int) (event.getY(p)
                                                / graphics.scale - graphics.offsetY));
                            }
                        }
                    }
                    break;

                // Same slot matching as for pointer-up, but the slot is cancelled without a
                // release position.
                case MotionEvent.ACTION_CANCEL:
                    for (i = 0; i < 5; i++) {
                        if (this.gameSystem.pointerIds[i] == event
                                .getPointerId(pointerIndex)
                                || pointer <= 1) {
                            this.gameSystem.cancelPointer(i);
                        }
                    }
                    break;
            }

        } else {
            // Android 1.6 まで (1ポインタ制限)

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // These loops run exactly once; the single touch always uses slot 0 with
                    // pointer id 0.
                    for (int i = 0; i <= 0; i++) {
                        if (this.gameSystem.pointerIds[0] < 0) {
                            this.gameSystem.beginPointer(0, 0,
                                (int) (event.getX() / graphics.scale
                                        - graphics.offsetX),
                                (int) (event.getY() / graphics.scale
                                        - graphics.offsetY));
                            break;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    for (int i = 0; i <= 0; i++) {
                        this.gameSystem.endPointer(0,
                            (int) (event.getX() / graphics.scale
                                    - graphics.offsetX),
                            (int) (event.getY() / graphics.scale
                                    - graphics.offsetY));
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i <= 0; i++) {
                        for (int p = 0; p <= 0; p++) {
                            this.gameSystem.movePointer(0,
                                (int) (event.getX() / graphics.scale
                                        - graphics.offsetX),
                                (int) (event.getY() / graphics.scale
                                        - graphics.offsetY));
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i <= 0; i++) {
                        this.gameSystem.cancelPointer(0);
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Time the previous frame ended, and the target frame length in milliseconds.
     */
    long lastFrameTime;
    int frameInterval;

    @Override
    public void run() {
        // The thread builds EGL and loads resources itself before the loop, so the first frame
        // does not wait for the setup branch.
        this.running = true;
        this.paused = false;
        this.resourcesLoaded = false;

        this.initGraphics();
        this.eglReady = true;

        this.captureRequested = false;
        this.gameSystem.uploadPending();
        // onCreateResources runs once for this view, while onLoadResources runs here and again
        // after every unload.
        if (!this.initDone) {
            this.onCreateResources();
            this.initDone = true;
        }
        this.onLoadResources();
        this.resourcesLoaded = true;

        this.lastFrameTime = System.currentTimeMillis();

        // With targetFps 0 or below the 50 ms default is kept, avoiding a division by zero.
        this.frameInterval = 50; // 20fps デフォルト
        if (this.targetFps > 0) {
            this.frameInterval = 1000 / this.targetFps;
        }

        this.context.getSystemService(Context.POWER_SERVICE);
        this.context.getSystemService(Context.KEYGUARD_SERVICE);

        // Each pass either tears down, waits, rebuilds, or runs exactly one frame.
        while (this.running) {
            this.frameStarted = false;

            // Resources are unloaded while the view cannot draw: the surface is gone, the game is
            // paused, keyguardBypass is set, or the lock screen is restricting input. Audio is
            // released after onUnloadResources so the current track and position are saved for
            // resuming.
            if (this.surfaceLost
            || this.paused
            || this.keyguardBypass
            || ((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE))
                    .inKeyguardRestrictedInputMode()) {
                if (this.resourcesLoaded) {
                    this.onUnloadResources();
                    releaseAudio();
                    this.gameSystem.deleteTextures();
                    this.resourcesLoaded = false;
                }
                // EGL is destroyed only when the surface itself was lost; a pause or lock keeps
                // the context and only drops resources.
                if (this.eglReady && this.surfaceLost) {
                    this.surfaceLost = false;
                    this.destroyEgl();
                    this.eglReady = false;
                    continue;
                }
            }

            // While stopped or before a surface is ready, the thread polls every 100 ms without
            // drawing.
            if (this.stopped || this.surfaceNotReady) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException exception) {
                }
                continue;
            }

            // Setup is needed only when drawing is allowed and either EGL or the resources are
            // missing.
            boolean needSetup = !this.paused
            && !((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE))
                    .inKeyguardRestrictedInputMode()
            && !this.keyguardBypass
            && (!this.eglReady || !this.resourcesLoaded);
            if (needSetup) {
                if (!this.eglReady) {
                    // Waits 200 ms before rebuilding EGL on the new surface.
                    try { Thread.sleep(200L); } catch (InterruptedException exception){}
                    this.initGraphics();
                    this.eglReady = true;
                }
                if (!this.resourcesLoaded) {
                    this.gameSystem.uploadPending();
                    this.onLoadResources();
                    AudioPlayer ap = this.audio;
                    // Restarts the track saved by releaseAudio at its saved position.
                    if (ap.savedTrack != null) {
                        ap.resume(ap.savedTrack, ap.savedPosition);
                    }
                    this.resourcesLoaded = true;
                }
            } else {
                // Drawing is allowed only when nothing blocks it and both EGL and resources are
                // ready; otherwise the thread polls every 100 ms.
                boolean active = !this.paused
                && this.resourcesLoaded
                && this.eglReady
                && !this.keyguardBypass
                && !((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE))
                        .inKeyguardRestrictedInputMode();
                if (!active) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                    }
                    continue;
                }

                // Locked on the view, matching surfaceChanged, so width, height and the flag are
                // read as one consistent update.
                synchronized (this) {
                    if (this.sizeChanged) {
                        this.graphics.setViewport(this.surfaceWidth, this.surfaceHeight,
                                this.screenWidth, this.screenHeight);
                        this.sizeChanged = false;
                    }
                }

                // 前フレームの入力フラグを確定させ、次フレーム用にクリアする
                ImageManager gsys = this.gameSystem;
                // For each of the five slots, held, pressed and released take the values of
                // dragged, clicked and flicked at this point, and those three are cleared for the
                // next frame. A flag raised between two frames is therefore visible to the game
                // for exactly one frame.
                for (int i = 0; i < 5; i++) {
                    gsys.held[i] = false;
                    if (gsys.dragged[i]) {
                        gsys.held[i] = true;
                    }
                    gsys.dragged[i] = false;
                    gsys.pressed[i] = false;
                    if (gsys.clicked[i]) {
                        gsys.pressed[i] = true;
                    }
                    gsys.clicked[i] = false;
                    gsys.released[i] = false;
                    if (gsys.flicked[i]) {
                        gsys.released[i] = true;
                    }
                    gsys.flicked[i] = false;
                }
                // Debug rectangles and lines must be queued again each frame during the update
                // calls; only those queued this frame are drawn below.
                gsys.eventCount = 0;
                gsys.layerCount = 0;

                // The game's hooks run in a fixed order each frame, and drawing happens last.
                this.updatePhysics();
                this.updateObjects();
                this.updateEffects();
                this.drawFrame();

                // 登録された矩形と線を半透明で描画する
                GlGraphics grp = this.graphics;
                // The overlay is drawn after drawFrame so it lies on top, at alpha 196 of 255.
                // Entry 0 of each queue row picks the COLOR_TABLE row, and entries 1 to 4 are
                // passed to fillRect.
                for (int i = 0; i < gsys.eventCount; i++) {
                    grp.setColor(ImageManager.COLOR_TABLE[gsys.eventQueue[i][0]][0],
                        ImageManager.COLOR_TABLE[gsys.eventQueue[i][0]][1],
                        ImageManager.COLOR_TABLE[gsys.eventQueue[i][0]][2], 196);
                    grp.fillRect((float) gsys.eventQueue[i][1],
                        (float) gsys.eventQueue[i][2],
                        (float) gsys.eventQueue[i][3],
                        (float) gsys.eventQueue[i][4]);
                }

                // Each line layer is drawn as a polyline: point j joins point j + 1, so a layer
                // with n points gives n - 1 segments and one with fewer than two gives none.
                for (int i = 0; i < gsys.layerCount; i++) {
                    grp.setColor(ImageManager.COLOR_TABLE[gsys.layerFlags[i]][0],
                        ImageManager.COLOR_TABLE[gsys.layerFlags[i]][1],
                        ImageManager.COLOR_TABLE[gsys.layerFlags[i]][2], 196);
                    // The inner loop draws segment j from point j to point j + 1.
                    for (int j = 0; j < gsys.layers[i].length - 1; j++) {
                        grp.drawLine((float) gsys.layers[i][j][0], (float) gsys.layers[i][j][1],
                            (float) gsys.layers[i][j + 1][0],
                            (float) gsys.layers[i][j + 1][1]);
                    }
                }
                // Restores full opacity so the next frame does not start at the overlay's alpha.
                grp.setAlpha(255);

                {
                    AudioPlayer ap = this.audio;
                    // The fade moves fadeLevel by fadeStep once per frame and clamps it at
                    // fadeTarget. With step -0.1 from 1.0 to 0.0 it takes ten frames, and reaching
                    // exactly zero stops all audio.
                    if (ap.fadeStep != 0.0f) {
                        ap.fadeLevel += ap.fadeStep;
                        if (ap.fadeStep > 0.0f && ap.fadeLevel >= ap.fadeTarget) {
                            ap.fadeLevel = ap.fadeTarget;
                            ap.fadeStep = 0.0f;
                        }
                        if (ap.fadeStep < 0.0f && ap.fadeLevel <= ap.fadeTarget) {
                            ap.fadeLevel = ap.fadeTarget;
                            ap.fadeStep = 0.0f;
                            if (ap.fadeLevel == 0.0f) {
                                ap.stopAll();
                            }
                        }
                        ap.applyVolume(ap.volume);
                    }
                    // Restarts player 0 from the beginning; if seekTo or start throws, the flag
                    // stays set and the restart is tried again next frame.
                    if (ap.restartPending) {
                        if (ap.players[0] == null) {
                            ap.restartPending = false;
                        } else {
                            try {
                                ap.players[0].seekTo(0);
                                ap.players[0].start();
                                ap.restartPending = false;
                            } catch (Exception e) {}
                        }
                    }
                }

                // A negative elapsed time, as after a clock change, is treated as a full frame, so
                // no sleep occurs.
                long now = System.currentTimeMillis();
                long elapsed = now - this.lastFrameTime;
                if (elapsed < 0L) elapsed = (long) this.frameInterval;
                if (elapsed >= this.frameInterval) elapsed = (long) this.frameInterval;
                // Sleeps only for what is left of the frame; with a 25 ms interval and 10 ms
                // elapsed it sleeps 15 ms, and at 25 ms or more it does not sleep.
                int sleepTime = (int) (this.frameInterval - elapsed);
                if (sleepTime > 0) {
                    try {
                        Thread.sleep((long) sleepTime);
                    } catch (Exception e) {}
                }
                // fps is the mean over ten frames; ten frames totalling 250 ms give 10 * 1000 /
                // 250 = 40.
                this.frameTimeSum = (int) (this.frameTimeSum + (System.currentTimeMillis() - this.lastFrameTime));
                this.frameCount++;
                if (this.frameCount >= 10) {
                    this.fps = this.frameCount * 1000 / this.frameTimeSum;
                    this.frameCount = 0;
                    this.frameTimeSum = 0;
                }
                this.lastFrameTime = System.currentTimeMillis();

                // Runs after drawing and before the swap, so glReadPixels reads the finished frame
                // from the back buffer.
                if (this.captureRequested) {
                    this.captureRequested = false;
                    int idx = this.bitmapIndex;
                    int cx = this.captureX;
                    int cy = this.captureY;
                    int cw = this.captureWidth;
                    int ch = this.captureHeight;
                    BitmapRecycler.recycle(this.frameBitmaps[idx]);
                    this.frameBitmaps[idx] = null;
                    Bitmap[] bmps = this.frameBitmaps;
                    GL10 glc = this.graphics.gl;
                    // glReadPixels writes one int per pixel in RGBA byte order, filling cw * ch
                    // ints starting at the lower-left corner.
                    int[] buf = new int[cw * ch];
                    IntBuffer ib = IntBuffer.wrap(buf);
                    ib.position(0);
                    glc.glReadPixels(cx, cy, cw, ch, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
                    bmps[idx] = ImageManager.createBitmapFromPixels(buf, cw, ch, Bitmap.Config.ARGB_8888);
                }

                // Swapping last presents the frame; reaching the swap requires an EGL surface
                // created by initEgl.
                EGL10 egl10 = this.egl;
                EGLDisplay display = this.eglDisplay;
                EGLSurface surface = this.eglSurface;
                egl10.eglSwapBuffers(display, surface);
            }
        }

        if (this.resourcesLoaded) {
            this.onUnloadResources();
            releaseAudio();
            this.gameSystem.deleteTextures();
            this.resourcesLoaded = false;
        }
        if (this.eglReady) {
            this.destroyEgl();
            this.eglReady = false;
        }
        // After the loop, everything is released even if requestStop came during setup.
        // finishRequested closes the Activity, and restartRequested opens resultActivity in its
        // place.
        if (this.finishRequested) {
            releaseGameSystem();
            ((Activity) this.context).finish();
        } else if (this.restartRequested) {
            releaseGameSystem();
            Intent intent = new Intent(this.context, this.resultActivity);
            ((Activity) this.context).startActivity(intent);
            ((Activity) this.context).finish();
        }
    }

    /**
     * Final release used only when the Activity is leaving; textures are released and the view's
     * references are cleared so later touch events return early.
     */
    private void releaseGameSystem() {
        ImageManager gs = this.gameSystem;
        // Walks the nodes between the head and tail sentinels, releasing each texture.
        ResourceNode act = gs.head.next;
        while (act != gs.tail) {
            act.payload.release();
            act.payload = null;
            act = act.next;
        }
        // Nulling these makes onTouchEvent ignore input from here on.
        this.gameSystem = null;
        this.graphics = null;
        this.audio = null;
    }

    /**
     * Saves players[0]'s position and the current track before stopping, so the setup branch can
     * resume the music where it stopped.
     */
    private void releaseAudio() {
        if (this.audio != null) {
            AudioPlayer ap = this.audio;
            // 復帰時に再開できるよう再生位置と曲を保存する
            ap.savedPosition = ap.players[0] == null ? 0 : ap.players[0].getCurrentPosition();
            ap.savedTrack = ap.currentTrack;
            this.audio.stopAll();
            this.audio.releaseAll();
            // Slots 1 to 4 are released one by one, each inside its own try, so a failure leaves
            // the remaining players to be released.
            for (int i = 0; i < 4; i++) {
                int idx = i + 1;
                if (this.audio.players[idx] != null) {
                    try {
                        this.audio.players[idx].release();
                        this.audio.players[idx] = null;
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Runs on the UI thread; it only records the size, and the viewport is changed on the game
     * thread at the next active frame.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        synchronized (this) {
            // A positive fixedWidth replaces both reported dimensions with the fixed ones.
            if (this.fixedWidth > 0) {
                width = this.fixedWidth;
                height = this.fixedHeight;
            }

            this.surfaceWidth = width;
            this.surfaceHeight = height;
            this.sizeChanged = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!this.stopped) {
            this.surfaceNotReady = false;
        }
        // A later surface creation only sets resumeRequested, because the running thread rebuilds
        // EGL by itself once surfaceLost has been handled.
        if (this.threadStarted) {
            this.resumeRequested = true;
        } else {
            this.threadStarted = true;
            if (this.thread == null) {
                this.thread = new Thread(this);
                this.thread.start();
                this.frameStarted = true;
            }
        }
    }

    /**
     * Only raises a flag; the game thread releases EGL and resources on its next pass.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceLost = true;
    }


    /**
     * EGL state is created by initEgl and released by destroyEgl, both on the game thread.
     */
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLContext eglContext;
    EGLSurface eglSurface;

    /**
     * Gets and initializes the default display, picks a config, creates a context and a window
     * surface on the holder, and makes them current. If the window surface cannot be created, it
     * returns a context with no surface bound.
     */
    private EGLContext initEgl() {
        this.egl = (EGL10) EGLContext.getEGL();

        this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] ver = new int[2];
        this.egl.eglInitialize(this.eglDisplay, ver);

        // Requests a 16-bit color buffer with five red, six green and five blue bits, plus a
        // 16-bit depth buffer.
        int[] configAttr = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_NONE
        };

        // Only one matching config is asked for, and the first one EGL returns is used.
        EGLConfig[] configArray = new EGLConfig[1];
        int[] nums = new int[1];
        this.egl.eglChooseConfig(this.eglDisplay, configAttr, configArray, configArray.length, nums);

        EGLConfig config = configArray[0];

        this.eglContext = this.egl.eglCreateContext(this.eglDisplay, config, EGL10.EGL_NO_CONTEXT, null);

        try {
            this.eglSurface = this.egl.eglCreateWindowSurface(this.eglDisplay, config, this.holder, null);
        } catch (Exception e) {
            // No window surface: the stale one is neither made current nor destroyed again, and
            // the game thread tears EGL down and sets it up anew, as for a lost surface.
            this.eglSurface = EGL10.EGL_NO_SURFACE;
            this.surfaceLost = true;
        }

        // Binds the context to the calling thread, which is why drawing and buffer swaps must
        // happen on that same thread.
        this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);

        return this.eglContext;
    }

    /**
     * Unbinds the context before destroying the surface and context, then terminates the display,
     * so the next initEgl starts from an uninitialized display.
     */
    private void destroyEgl() {
        this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
        this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
        this.egl.eglTerminate(this.eglDisplay);
    }
}
