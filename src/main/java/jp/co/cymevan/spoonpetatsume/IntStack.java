/*
 * Keeps ints last-in, first-out in a fixed-capacity array, where top is the index of the newest
 * value and -1 means empty.
 */
package jp.co.cymevan.spoonpetatsume;

public final class IntStack
{

    public IntStack(int capacity)
    {
        values = new int[capacity];
        top = -1;
    }

    public final boolean isEmpty()
    {
        boolean flag;
        if(top < 0)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean push(int value)
    {
        boolean flag;
        if(isFull())
        {
            flag = false;
        } else
        {
            top = 1 + top;
            values[top] = value;
            flag = true;
        }
        return flag;
    }

    public final boolean isFull()
    {
        boolean flag;
        // The stack is full once top reaches the last index, capacity minus 1. A capacity of 0 is
        // full from the start.
        if(-1 + values.length <= top)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final int peek()
    {
        int value;
        // An empty stack returns -1, so a stored -1 reads the same as empty.
        if(isEmpty())
            value = -1;
        else
            value = values[top];
        return value;
    }

    public final int pop()
    {
        int value;
        if(isEmpty())
        {
            value = -1;
        } else
        {
            value = values[top];
            // Only top moves, and the old value stays in the array until a push overwrites it.
            top = -1 + top;
        }
        return value;
    }

    int values[];
    int top;
}
