package com.bz.updatedomestic.pluginloader;

/**
 * 作  用: 游戏相关参数
 */
public class ExtraParams {
    /**
     * Not final, so any class may reassign it; readers get the current value.
     */
    public static String gameId = "YOUR_GAME_ID";
}
