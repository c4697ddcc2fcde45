/*
 * Grid layout manager that, when flagged, resets its span count from the available width (or
 * height for horizontal grids) divided by a fixed column width, then lays out as usual. The
 * recalculation runs once per flag set, since the flag is cleared afterwards.
 */
package com.landario.recoverbin.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {

          public boolean needsColumnCalc;
          /**
           * Width of the grid columns
           */
          public int columnWidth;

          protected AutoFitGridLayoutManager() {
                    super(null, 1);
          }

          @Override
          public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    // Runs only when a recalculation was asked for and a positive column width is
                    // set, so a width of 0 never divides.
                    if(needsColumnCalc && columnWidth > 0) {
                              // Derive the column count from the available space
                              int paramWidth;
                              int padding;
                              if (getOrientation() == VERTICAL) {
                                        paramWidth = getWidth() - getPaddingRight();
                                        padding = getPaddingLeft();
                              } else {
                                        paramWidth = getHeight() - getPaddingTop();
                                        padding = getPaddingBottom();
                              }
                              // Vertical example: width 1080, left and right padding 16, column
                              // width 200 gives (1080 - 16 - 16) / 200 = 5 columns; a result of 0
                              // is raised to 1.
                              int numColumns = (paramWidth - padding) / columnWidth;
                              setSpanCount(Math.max(1, numColumns));
                              needsColumnCalc = false;
                    }
                    super.onLayoutChildren(recycler, state);
          }
}
