package com.mivorio.dev468896.app507361;

/**
 * The feed state that a YouTube screen keeps in its static field.
 */
public class FeedController extends FeedControllerBase
{
}
