/*
 * Holder for a nested callback that reports an item selection without passing any data.
 */
package com.dorvovik.dorvovik.interfaces;

public class FragmentListners {
    public interface onFragmentClickItemListener{
        void onItemSelected();
    }
}
