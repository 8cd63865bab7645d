/*
 * Declares an empty ListFragment subclass with no behaviour of its own.
 */
package ked.ai.android.activity;

import android.support.v4.app.ListFragment;

public class ManageListItemActivity extends ListFragment { }
