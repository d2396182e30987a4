package com.unity3d.player;

/**
 * Ids and keys of the OPPO ad and game-center SDKs. Plain placeholders: put the app's own values
 * here before a release.
 */
public class Constant {
    public static final String oppoID = "oppo-app-id";
    public static final String oppoSplanshID = "oppo-splash-position-id";
    public static final String appsecret = "oppo-app-secret";
}
