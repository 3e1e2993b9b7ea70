package com.sytevel.orienteering.widget.pager;

/**
 * Pager adapter that also supplies a drawable resource id for each page index.
 */
public interface IconPagerAdapter
{
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId( int index );

    // From PagerAdapter
    int getCount();
}
