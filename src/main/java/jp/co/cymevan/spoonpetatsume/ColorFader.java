package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GlGraphics;

/**
 * Darkens the screen in layers: 0 fades the scenes out and in, 1 dims the screen under the menus
 * and 2 under the detail views. Each layer's alpha (0 clear, 255 black) moves toward its target by
 * its speed in every update; speed 0 sets it at once. draw(n) draws layer n over what the frame
 * has drawn so far.
 */
public final class ColorFader
{

    public ColorFader(GameScene gamescene)
    {
        game = gamescene;
        layerCount = 3;
        alphas = new int[layerCount];
        targets = new int[layerCount];
        speeds = new int[layerCount];
    }

    public final void setFade(int layer, int target, int speed)
    {
        targets[layer] = target;
        speeds[layer] = speed;
        if(speed == 0)
            alphas[layer] = target;
    }


    /** Layer 0 to black. */
    public final void fadeToBlack(int speed)
    {
        setFade(0, 255, speed);
    }

    public final void fadeClear(int layer, int speed)
    {
        setFade(layer, 0, speed);
    }

    /** True while any layer is short of its target. */
    public final boolean isFading()
    {
        for(int i = 0; i < layerCount; i++)
            if(alphas[i] != targets[i])
                return true;

        return false;
    }

    /** True while layer 0 is still darkening. */
    public final boolean isFadingOut()
    {
        return alphas[0] < targets[0];
    }


    /** One frame's step of every layer. */
    public final void update()
    {
        for(int i = 0; i < layerCount; i++)
            alphas[i] = BitmapRecycler.approach(alphas[i], targets[i], speeds[i]);

    }

    /**
     * Draws layer as a black rectangle over the visible area at the layer's alpha, and puts the
     * colour back as it was.
     */
    public final void draw(int layer)
    {
        int alpha = alphas[layer];
        if(alpha <= 0)
            return;
        GlGraphics g = game.canvas;
        int r = g.colors[0];
        int gr = g.colors[1];
        int b = g.colors[2];
        int a = g.colors[3];
        g.setColor(0, 0, 0, Math.min(alpha, 255));
        g.fillScreen();
        g.setColor(r, gr, b, a);
    }

    private final GameScene game;
    public int layerCount;
    private int alphas[];
    public int targets[];
    private int speeds[];
}
