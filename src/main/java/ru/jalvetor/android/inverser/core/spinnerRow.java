/*
 * A LinearLayout with no added behavior, usable from code or from XML through the two standard
 * view constructors.
 */
package ru.jalvetor.android.inverser.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class spinnerRow extends LinearLayout
        {
              public spinnerRow(Context context) {
              super(context);
              }       
              public spinnerRow(Context context, AttributeSet attrs) {
              super(context, attrs);
              }
        }
