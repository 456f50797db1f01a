/*
 * Draws a list of particle renderers over its area and keeps invalidating itself while any remain,
 * which gives a frame loop that stops once the list is empty. It can also find where an EditText's
 * text cursor sits in this view's own coordinates. It does this by reading the widget's private
 * cursor drawable and padding through reflection.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class FireworkView extends View {
  private final String className = getClass().getSimpleName();
  private LinkedList<BubbleRenderer> particles = new LinkedList<>();
  private EditText editText;

  public FireworkView(Context context) {
    super(context);
  }

  public FireworkView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FireworkView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Reflection reads TextView's private mEditor, the Editor's mCursorDrawable array and three
   * private offset methods. The first drawable's bounds give the cursor's left and bottom inside
   * the widget.
   */
  private float[] getCursorCoordinate() {
    Class<? super EditText> clazz = EditText.class.getSuperclass();
    int x = 0, y = 0;
    try {
      Field editorField = clazz.getDeclaredField("mEditor");
      editorField.setAccessible(true);
      Object editor = editorField.get(editText);
      Field drawableForCursorField = Class.forName("android.widget.Editor")
          .getDeclaredField("mCursorDrawable");
      drawableForCursorField.setAccessible(true);
      Drawable[] drawables = (Drawable[]) drawableForCursorField.get(editor);
      Method method1 = clazz.getDeclaredMethod("getVerticalOffset", boolean.class);
      Method method2 = clazz.getDeclaredMethod("getCompoundPaddingLeft");
      Method method3 = clazz.getDeclaredMethod("getExtendedPaddingTop");
      method1.setAccessible(true);
      method2.setAccessible(true);
      method3.setAccessible(true);
      // If reflection throws or no cursor drawable exists, x and y stay 0. The result is then the
      // EditText's own top-left corner, mapped into this view.
      if (drawables != null) {
        Rect bounds = drawables[0].getBounds();
        int left = (int) method2.invoke(editText);
        x = left + bounds.left;
        int topPadding = (int) method3.invoke(editText);
        // y is top padding plus vertical text offset plus the cursor's bottom, so padding 10,
        // offset 4 and bottom 40 give y = 54.
        y = topPadding + (int) method1.invoke(editText, false) + bounds.bottom;
      }
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    // getX and getY are relative to the EditText's parent. The parent's window position is added
    // and this view's window position subtracted to convert into this view's coordinates. For
    // example, y 100 with the parent at 200 and this view at 150 gives 150.
    float cursorX = x + editText.getX();
    float cursorY = y + editText.getY();
    int[] parent = new int[2];
    // With no parent, the parent offset stays 0.
    if (editText.getParent() != null) {
      ViewGroup p = (ViewGroup) editText.getParent();
      p.getLocationInWindow(parent);
    }
    int[] locationMe = new int[2];
    getLocationInWindow(locationMe);
    return new float[]{cursorX + parent[0] - locationMe[0], cursorY + parent[1] - locationMe[1]};
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int i = 0; i < particles.size(); i++) {
      BubbleRenderer p = particles.get(i);
      p.draw(canvas);
    }
    // Invalidating from onDraw schedules the next frame. Once the list is empty, no more frames
    // are requested.
    if (particles.size() > 0) {
      invalidate();
    }
  }
}
