/*
 * Ties the generic list diff to card menu rows, so two cards match only when they are equal.
 */
package app.home.adapter;

import app.core.ui.CardMenu.CardMenuItem;

import java.util.List;

public class ItemDiffCallback extends ListDiffCallback<CardMenuItem> {
    public ItemDiffCallback(List<CardMenuItem> newList, List<CardMenuItem> oldList) {
        super(newList, oldList);
    }
}
