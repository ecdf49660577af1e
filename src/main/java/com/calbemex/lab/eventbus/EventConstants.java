/*
 * Holds the string constants of the LAB event bus: two event type names, for login and for app
 * start completed, and four action strings; the private constructor blocks creating instances.
 */
package com.calbemex.lab.eventbus;

/**
 * Event类型常量。
 */
public class EventConstants {

    private EventConstants() {
    }

    /**
     * 登录
     */
    public static final String EVENT_LOGIN = "LAB.Login";

    /**
     * App启动完成
     */
    public static final String EVENT_APP_START_COMPLETED = "LAB.APP_START_COMPLETED";

    public static final String ACTION_CONFIRMED_LOGIN = "ConfirmedLogin";

    public static final String ACTION_CONFIRMED_NOT_LOGIN = "ConfirmedNotLogin";

    public static final String ACTION_LOGIN = "Login";

    public static final String ACTION_LOGOUT = "Logout";


}
