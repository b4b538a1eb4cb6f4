/*
 * Holds eighteen fixed name strings in index order. count returns 18, and getName throws for any
 * index outside 0 to 17.
 */
package jp.co.cymevan.spoonpetatsume;

public final class SoundNames
{

    public SoundNames()
    {
    }

    public static final int count()
    {
        return names.length;
    }

    public static final String getName(int index)
    {
        return names[index];
    }

    public static final String names[] = {
        "jin_takara", "se_cancel", "se_coin", "se_effect", "se_item", "se_kai", "se_kettei", "se_menu", "se_menu_ido", "se_ng", 
        "se_ok", "se_popup", "se_shutter", "voice_pets_1", "voice_pets_13", "voice_pets_2", "voice_pets_3", "voice_slope_2"
    };

}
