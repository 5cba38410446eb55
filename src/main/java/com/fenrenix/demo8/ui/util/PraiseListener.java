/*
 * Callbacks an adapter raises for a row: its like button, with the item's id, and a tap on the
 * row.
 */
package com.fenrenix.demo8.ui.util;

/**
 * Row actions an adapter hands back to its screen: the like button and the row itself.
 */
public interface PraiseListener {

	void doPraise(int position, String id);

	void doItem(int position);
}
