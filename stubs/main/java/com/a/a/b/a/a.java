package com.a.a.b.a;

/**
 * Stand-in for an outside library class (an obfuscated third-party loader) that can't be had here.
 * Only ImageManager's unused loader field names this type; no member of it is called.
 */
public class a
{
}
