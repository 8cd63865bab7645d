/*
 * Single-method interface; each implementer reports through isSection whether it counts as a
 * section.
 */
package ked.ai.android.model.navdrawer;

public interface Item {
    public boolean isSection();
}
