/*
 * ViewPager whose swiping can be turned off; when paging is disabled it neither intercepts nor
 * handles touch events, so drags do nothing while setCurrentItem still changes pages from code.
 */
package com.landario.recoverbin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
          public boolean pagingEnabled = true;

          public CustomViewPager(Context context, AttributeSet attr) {
                    super(context, attr);
          }

          @Override
          public boolean onInterceptTouchEvent(MotionEvent event) {
                    // Returning false lets child views such as the slide's buttons still get their
                    // touches.
                    if(pagingEnabled) {
                              return super.onInterceptTouchEvent(event);
                    }

                    return false;
          }

          @Override
          public boolean onTouchEvent(MotionEvent event) {
                    if(pagingEnabled) {
                              return super.onTouchEvent(event);
                    }

                    return false;
          }

          public void setPagingEnabled(boolean pagingEnabled) {
                    this.pagingEnabled = pagingEnabled;
          }
}
