/*
 * Shows or hides a loading indicator and receives the load result.
 */
package com.solneren.mobile.loading;

public interface LoadingView extends ResultListener {
    void hideLoading();

    void showLoading();
}
