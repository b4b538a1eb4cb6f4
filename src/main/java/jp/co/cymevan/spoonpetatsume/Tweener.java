/*
 * Moves a point from a start to an end position over a number of steps, using coordinates
 * multiplied by 1000 so integer steps keep fractional precision. setRange or setTarget fixes the
 * path and derives the step count from distance and speed. stepOnce advances elapsed after any
 * delay, and getX and getY interpolate linearly. With zero duration the point stays at its start.
 */
package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.BitmapRecycler;

public final class Tweener
{

    public Tweener()
    {
        reset();
    }

    public final void reset()
    {
        scale = 1000;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
    }

    public final void skipSteps(int count)
    {
        for(int i = 0; i < count; i++)
            stepOnce();

    }

    public final void setStart(int x, int y)
    {
        // Zeroing duration pins the point at the new start until a range is set.
        startX = x * scale;
        startY = y * scale;
        duration = 0;
    }

    public final void setTarget(int toX, int toY, int speed)
    {
        // The path starts from the current interpolated position, so a moving point can change
        // target mid-path.
        setRange(getX(), getY(), toX, toY, speed);
    }

    public final void setRange(int fromX, int fromY, int toX, int toY, int speed)
    {
        elapsed = 0;
        phase = 0;
        delay = 0;
        startX = fromX * scale;
        startY = fromY * scale;
        endX = toX * scale;
        endY = toY * scale;
        // A scaled distance of 50000 at speed 5 gives 50000/5000 = 10 steps. A path shorter than
        // one speed step truncates to 0, which leaves the point at its start.
        duration = (int)(BitmapRecycler.distance(startX, startY, endX, endY) / (speed * scale));
    }

    /** The next frames steps are skipped, so the motion starts that many steps later. */
    public final void setDelay(int frames)
    {
        delay = frames;
    }

    public final boolean hasDuration()
    {
        boolean flag;
        if(duration > 0)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean isFinished()
    {
        boolean flag;
        // A tween with no duration counts as finished at once.
        if(!hasDuration() || elapsed == duration)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final void stepOnce()
    {
        // A stopped tween (phase -1) stays where it is, and a delayed one waits out its delay.
        if(phase < 0)
            return;
        if(delay > 0)
        {
            delay--;
            return;
        }
        if(direction < 0)
            elapsed = BitmapRecycler.approach(elapsed, duration, 1);
        else
            elapsed = BitmapRecycler.addClamped(elapsed, 0, duration, 1);
    }

    public final int getX()
    {
        // Integer division truncates toward zero, so negative raw positions round up toward 0.
        return getRawX() / scale;
    }

    public final int getRawX()
    {
        int x;
        if(!hasDuration())
            x = startX;
        else
            x = startX + ((endX - startX) * elapsed) / duration;
        return x;
    }

    public final int getY()
    {
        return getRawY() / scale;
    }

    public final int getRawY()
    {
        int y;
        if(!hasDuration())
            y = startY;
        else
            y = startY + ((endY - startY) * elapsed) / duration;
        return y;
    }

    public final int getDistanceX()
    {
        int distance;
        // The result is in scaled units, and is 0 when there is no duration even if start and end
        // differ.
        if(!hasDuration())
            distance = 0;
        else
            distance = endX - startX;
        return distance;
    }

    int scale;
    int startX;
    int startY;
    int endX;
    int endY;
    int elapsed;
    int duration;
    int direction;
    /** -1 while stopped; setRange starts it again. */
    public int phase;
    int delay;
}
