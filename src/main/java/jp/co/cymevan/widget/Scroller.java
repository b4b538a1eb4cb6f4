package jp.co.cymevan.widget;

import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.ImageManager;

/**
 * Kinetic scroller of a viewWidth x viewHeight window at (x, y) over worldWidth x worldHeight of
 * content, along whichever axis the content is larger. A pointer that goes down in the window drags
 * the content; let go, it glides on, slowing by friction each update. position (across) and scrollY
 * (down) are the content's offsets at the window's left and top edges, from 0 to the content's size
 * less the window's. The vertical bar (barX, barY, barHeight) has its thumb at thumbY, thumbHeight long.
 */
public final class Scroller
{

    public Scroller(ImageManager imagemanager, int x, int y, int w, int h, int contentW, int contentH, float f)
    {
        enabled = true;
        dragSlot = -1;
        input = imagemanager;
        friction = f;
        setLayout(x, y, w, h, contentW, contentH);
    }

    public final void setLayout(int x, int y, int w, int h, int contentW, int contentH)
    {
        this.x = x;
        this.y = y;
        viewWidth = w;
        viewHeight = h;
        worldWidth = contentW;
        worldHeight = contentH;
        scrollBy(0.0F);
    }

    public final void setScrollBar(int x, int y, int h)
    {
        barX = x;
        barY = y;
        barHeight = h;
        layoutThumb();
    }

    /** Moves the content d along its axis, as a drag of d would. */
    public final void scrollBy(float d)
    {
        if(worldWidth > viewWidth)
            position -= d;
        else
            scrollY -= d;
        position = BitmapRecycler.clamp(position, 0.0F, Math.max(0, worldWidth - viewWidth));
        scrollY = BitmapRecycler.clamp(scrollY, 0.0F, Math.max(0, worldHeight - viewHeight));
        layoutThumb();
    }

    /**
     * One frame: follows the pointer holding the content, or glides. A disabled scroller lets go
     * and takes no new pointer.
     */
    public final void update()
    {
        ImageManager in = input;
        if(dragSlot >= 0 && (in.downTime[dragSlot] == 0L || !enabled))
            dragSlot = -1;
        if(dragSlot < 0 && enabled)
        {
            for(int i = 0; i < 5; i++)
            {
                int px = in.startX[i];
                int py = in.startY[i];
                if(in.downTime[i] != 0L && px >= x && px < x + viewWidth && py >= y && py < y + viewHeight)
                {
                    dragSlot = i;
                    lastX = in.currentX[i];
                    lastY = in.currentY[i];
                    break;
                }
            }
        }
        if(dragSlot >= 0)
        {
            speedX = lastX - in.currentX[dragSlot];
            speedY = lastY - in.currentY[dragSlot];
            lastX = in.currentX[dragSlot];
            lastY = in.currentY[dragSlot];
        } else
        {
            speedX = Math.abs(speedX) < 0.5F ? 0.0F : speedX * friction;
            speedY = Math.abs(speedY) < 0.5F ? 0.0F : speedY * friction;
        }
        position += speedX;
        scrollY += speedY;
        scrollBy(0.0F);
    }

    private void layoutThumb()
    {
        thumbHeight = Math.min(barHeight, Math.max(24, (barHeight * viewHeight) / Math.max(1, Math.max(viewHeight, worldHeight))));
        int range = worldHeight - viewHeight;
        thumbY = range > 0 ? (int)(((barHeight - thumbHeight) * scrollY) / range) : 0;
    }

    private ImageManager input;
    public boolean enabled;
    private int x;
    private int y;
    public int viewWidth;
    private int viewHeight;
    public int worldWidth;
    private int worldHeight;
    private float friction;
    public float position;
    public float scrollY;
    public boolean barVisible;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public int thumbY;
    public int thumbHeight;
    public int thumbWidth;
    public int thumbTouchWidth;
    public int thumbPadding;
    private int dragSlot;
    private int lastX;
    private int lastY;
    private float speedX;
    private float speedY;
}
