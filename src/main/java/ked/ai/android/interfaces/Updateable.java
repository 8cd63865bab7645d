/*
 * Declares one update() callback that implementers use to refresh themselves.
 */
package ked.ai.android.interfaces;

public interface Updateable {
    public void update();
}
