/*
 * Holds a list of SearchItemModel results together with the strings current, last, total and
 * per_page. All values are set through setters and read through getters, and none is computed
 * here.
 */
package ked.ai.android.model.search;

import java.util.ArrayList;

public class SearchItemContainer {

    /**
     * Package-private and not initialised, so getResults returns null until setResults runs.
     */
    ArrayList<SearchItemModel> results;
    /**
     * These values are kept as strings, so any arithmetic on them, such as comparing current with
     * last, needs parsing first; Integer.parseInt throws NumberFormatException on null or
     * non-numeric text.
     */
    private String current;
    private String last;
    private String total;
    private String per_page;

    public void setResults(ArrayList<SearchItemModel> results) {
        this.results = results;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setPer_page(String per_page) {
        this.per_page = per_page;
    }

    public String getCurrent() {
        return current;
    }

    public String getLast() {
        return last;
    }

    public String getTotal() {
        return total;
    }

    public String getPer_page() {
        return per_page;
    }

    public ArrayList<SearchItemModel> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "SearchItemContainer{" +
                "results=" + results +
                ", current='" + current + '\'' +
                ", last='" + last + '\'' +
                ", total='" + total + '\'' +
                ", per_page='" + per_page + '\'' +
                '}';
    }
}
