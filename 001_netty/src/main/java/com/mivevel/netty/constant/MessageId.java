/*
 * Integer message ids that the handler code compares against the msgId of each incoming or
 * outgoing Message.
 */
package com.mivevel.netty.constant;

public class MessageId {
    public static final int POST_TEST = 0;
    public static final int TEST_SLAM_SERVER_DISPATCH_CONNECTION = 1;
    public static final int POST_TEST2_RESULT = 2;
    public static final int MSG_POST_HEART = 1000;
    public static final int MSG_RESULT_HEART_TIMEOIT = -1000;
}
