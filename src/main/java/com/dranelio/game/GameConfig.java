package com.dranelio.game;

/**
 * Build-wide switches; isDebug follows the isDebug resource, set by MainActivity at start.
 */
public class GameConfig {
    public static boolean isDebug = false;
}
