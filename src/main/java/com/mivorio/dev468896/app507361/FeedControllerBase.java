package com.mivorio.dev468896.app507361;

/**
 * The state of one screen's feed that outlives the screen, such as across a rotation.
 */
public abstract class FeedControllerBase
{
    /** Whether the feed was asked for since the app started. */
    boolean loaded;
}
