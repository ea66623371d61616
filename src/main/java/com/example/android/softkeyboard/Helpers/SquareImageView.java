/*
 * Image view whose height follows its measured width at a fixed ratio: after the normal measure,
 * the height is set to width * 0.614, truncated, so a 500 px width gives 307 px.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * .614));
  }
}
