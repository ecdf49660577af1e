/*
 * Declares no fields or methods.
 */
package com.calbemex.lab.util;

public class QiniuUtils {

}
