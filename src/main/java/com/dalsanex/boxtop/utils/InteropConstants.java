/*
 * Fixed position indexes 0, 1 and 2 for history, favorites and playlists.
 */
package com.dalsanex.boxtop.utils;

public class InteropConstants {

    public static final int POSITION_HISTORY = 0;
    public static final int POSITION_FAVORITES = 1;
    public static final int POSITION_PLAYLISTS = 2;

}
