/*
 * Callback that reports a click on an item by its integer id.
 */
package com.dorvovik.dorvovik.interfaces;

public interface ItemClickListener {
    void onItemClick(int id);

}
