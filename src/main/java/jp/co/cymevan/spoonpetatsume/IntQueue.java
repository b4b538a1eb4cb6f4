/*
 * Holds up to ten ints first-in, first-out in a fixed array, with size counting the used slots
 * from index 0.
 */
package jp.co.cymevan.spoonpetatsume;

public final class IntQueue
{

    public IntQueue()
    {
        values = new int[10];
        size = 0;
    }

    public final boolean isEmpty()
    {
        boolean flag;
        if(size == 0)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean add(int value)
    {
        boolean flag;
        // A full queue refuses the value and returns false, because the array never grows.
        if(isFull())
        {
            flag = false;
        } else
        {
            values[size] = value;
            size = 1 + size;
            flag = true;
        }
        return flag;
    }

    public final int get(int index)
    {
        int value;
        // An empty queue gives 0 whatever the index.
        if(isEmpty())
            value = 0;
        else
            value = values[index];
        return value;
    }

    public final boolean isFull()
    {
        boolean flag;
        if(size == values.length)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final int removeFirst()
    {
        int first = 0;
        if(!isEmpty())
        {
            first = get(0);
            // Each remaining value shifts down one slot, so removal costs time in proportion to
            // size. For example, 5,7,9 becomes 7,9 with size 2.
            for(int i = 1; i < size; i++)
                values[i - 1] = values[i];

            size = -1 + size;
        }
        return first;
    }

    int values[];
    int size;
}
