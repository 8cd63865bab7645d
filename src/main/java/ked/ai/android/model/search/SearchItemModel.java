package ked.ai.android.model.search;

import ked.ai.android.model.itemdetails.ItemListModel;

/** A search result row: the same fields as an item of the latest list. */
public class SearchItemModel extends ItemListModel {
}
