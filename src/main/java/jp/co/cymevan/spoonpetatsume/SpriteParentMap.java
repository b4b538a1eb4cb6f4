package jp.co.cymevan.spoonpetatsume;

import java.util.HashMap;

/**
 * Animation name to the name of the image that it draws from, for the animations that draw from
 * an image of another name. A name that is not here draws from the image of its own name.
 */
final class SpriteParentMap extends HashMap<String, String>
{

    SpriteParentMap(GameScene gamescene)
    {
        super();
    }
}
