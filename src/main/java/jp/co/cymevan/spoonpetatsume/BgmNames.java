/*
 * Maps an index to one of two fixed name strings; any other index throws.
 */
package jp.co.cymevan.spoonpetatsume;

public final class BgmNames
{

    public BgmNames()
    {
    }

    public static final String getName(int index)
    {
        return names[index];
    }

    public static final String names[] = {
        "bgm_asobi", "bgm_main"
    };

}
