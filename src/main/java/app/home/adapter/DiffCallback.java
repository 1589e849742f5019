/*
 * Ties the generic list diff to home menu rows, so two rows match only when they are equal.
 */
package app.home.adapter;

import app.core.ui.HomeMenu.HomeMenuItem;

import java.util.List;

public class DiffCallback extends ListDiffCallback<HomeMenuItem> {
    public DiffCallback(List<HomeMenuItem> newList, List<HomeMenuItem> oldList) {
        super(newList, oldList);
    }
}
