/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package ked.ai.android.model.list;

public class EditCustomListContainer {
}
