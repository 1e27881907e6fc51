/*
 * Callback taking a LoadError that describes how a load finished.
 */
package com.solneren.mobile.loading;

import async.task.core.LoadError;

public interface ResultListener {
    void onResult(LoadError error);
}
