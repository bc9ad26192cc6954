package com.fennolor.apps.sbconnect.widget.tvrecyclerview;

/**
 * Focus record that a TvGridLayoutManager holds and hands out through getFocusArchivist(). Nothing
 * reads or writes it yet, so it holds no state.
 */
public class FocusArchivist {
}
