/*
 * Holds only the banner position enum; the class cannot be instantiated.
 */
package com.mivorio.dev468896.app507361;

/**
 * Where a banner goes in its container.
 */
public final class AdConfig
{
    public enum AdPosition { NONE, UP }

    private AdConfig() {}
}
