/*
 * Stand-in for the ActionBar-PullToRefresh library, written for this project, with only the
 * members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
