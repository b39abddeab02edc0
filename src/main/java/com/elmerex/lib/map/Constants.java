/*
 * Defines one integer message id, MSG_ID_RECEIVE_MESSAGE, equal to 5.
 */
package com.elmerex.lib.map;

public class Constants {

    public static final int MSG_ID_RECEIVE_MESSAGE = 5;
}
