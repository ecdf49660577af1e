/*
 * Holds the descriptor string used to obtain the shared social service.
 */
package com.calbemex.umeng.social;

/**
 * 　　常量类
 */
public class Constants {

    public static final String DESCRIPTOR = "com.umeng.share";
}
