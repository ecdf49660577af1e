/*
 * Contract for showing, hiding and querying a loading indicator.
 */
package com.calbemex.lab.util;

public interface ILoadingHelper {
    void showLoading();

    void hideLoading();

    void forceHideLoading();

    boolean isLoadingShowing();
}
