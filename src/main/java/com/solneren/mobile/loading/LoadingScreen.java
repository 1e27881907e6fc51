/*
 * Marker for screens that show loading state and receive load results.
 */
package com.solneren.mobile.loading;

public interface LoadingScreen extends LoadingView {
}
