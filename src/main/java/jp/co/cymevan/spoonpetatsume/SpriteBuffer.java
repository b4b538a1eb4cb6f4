package jp.co.cymevan.spoonpetatsume;

/**
 * Per-frame entries of a short, a byte and a float each, count of them this frame. updatePhysics
 * moves them to the aux arrays (size of them) at the start of each frame and clears the flags.
 */
public final class SpriteBuffer
{

    public SpriteBuffer()
    {
        shortData = new short[64];
        shortAux = new short[64];
        byteData = new byte[64];
        byteAux = new byte[64];
        floatData = new float[64];
        floatAux = new float[64];
        boolData = new boolean[64];
    }

    public int count;
    public int size;
    public boolean dirty;
    public short shortData[];
    public short shortAux[];
    public byte byteData[];
    public byte byteAux[];
    public float floatData[];
    public float floatAux[];
    public boolean boolData[];
}
