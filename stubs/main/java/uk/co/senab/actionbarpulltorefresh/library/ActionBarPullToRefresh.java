/*
 * Stand-in for the ActionBar-PullToRefresh library, written for this project, with only the
 * members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    /**
     * The activity argument is ignored in this stub, unlike the library, whose wizard keeps it for
     * the refresh attacher it creates.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup viewGroup;
        private View[] pullable = new View[0];
        private OnRefreshListener listener;

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            pullable = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /** Moves the group's children into the layout, puts the layout in the group, arms it. */
        public void setup(PullToRefreshLayout layout) {
            if (viewGroup != null) {
                while (viewGroup.getChildCount() > 0) {
                    View child = viewGroup.getChildAt(0);
                    viewGroup.removeViewAt(0);
                    layout.addView(child, child.getLayoutParams());
                }
                viewGroup.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layout.setPullable(pullable, listener);
        }
    }
}
