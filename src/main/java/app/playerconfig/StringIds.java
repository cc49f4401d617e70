/*
 * Exposes three player error message string resource ids as public constants: wrong data type, no
 * network, load failed.
 */
package app.playerconfig;

import dalsanex.ixrovik.elder.R;

/**
 * The player's error messages.
 */
public final class StringIds {
    public static final int ERROR_DATA_TYPE = R.string.player_error_data_type;
    public static final int ERROR_NO_NETWORK = R.string.player_error_no_network;
    public static final int ERROR_LOAD_FAILED = R.string.player_error_load_failed;
}
