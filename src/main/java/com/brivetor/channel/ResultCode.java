/*
 * Defines integer result codes as constants, four public and six private; because the class is
 * final, the protected constructor allows instances only within this package.
 */
package com.brivetor.channel;

public final class ResultCode {
    public static final int CODE_OK = 1;
    public static final int CODE_NETWORK_ERROR = 5;
    public static final int CODE_LOGIN_FAIL = 9;
    public static final int CODE_SERVER_ERROR = 10;

    protected ResultCode() {
    }

    private static int CODE_PENDING = 2;
    private static int CODE_RETRY = 3;
    private static int CODE_TIMEOUT = 4;
    private static int CODE_CANCELLED = 6;
    private static int CODE_PARSE_ERROR = 7;
    private static int CODE_UNKNOWN = 8;

    /**
     * CODES lists all ten values in ascending order, 1 through 10.
     */
    private static final int[] CODES = new int[]{CODE_OK, CODE_PENDING, CODE_RETRY, CODE_TIMEOUT, CODE_NETWORK_ERROR, CODE_CANCELLED, CODE_PARSE_ERROR, CODE_UNKNOWN, CODE_LOGIN_FAIL, CODE_SERVER_ERROR};

}
