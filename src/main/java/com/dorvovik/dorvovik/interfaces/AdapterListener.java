/*
 * Callback an adapter uses to report a click on the item at a given list position.
 */
package com.dorvovik.dorvovik.interfaces;

public interface AdapterListener {
    void onItemClick(int position);
}
