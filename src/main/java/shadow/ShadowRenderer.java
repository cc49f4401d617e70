/*
 * Paints soft shadows from three alpha tones of one color, drawing corners as radial gradients
 * over arcs and edges as linear gradients over rectangles. setBaseColor derives the tones and the
 * fill paint. Each draw saves the canvas, applies the matrix, draws and restores. The static color
 * and stop arrays are rewritten on each draw, so all instances share them.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ShadowRenderer {
  private static final int[] EDGE_COLORS = new int[3];
  private static final float[] EDGE_STOPS = new float[] { 0.0F, 0.5F, 1.0F };
  private static final int[] CORNER_COLORS = new int[4];
  private static final float[] CORNER_STOPS = new float[] { 0.0F, 0.0F, 0.5F, 1.0F };

  private int startColor;

  private int midColor;

  private int endColor;

  private final Path cornerPath = new Path();

  private Paint cornerPaint = new Paint();

  @NonNull
  private final Paint fillPaint = new Paint();

  @NonNull
  private final Paint cornerShadowPaint;

  @NonNull
  private final Paint edgeShadowPaint;

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public ShadowRenderer(int shadowColor) {
    this.setBaseColor(shadowColor);
    this.cornerPaint.setColor(0);
    // Flag 4 is Paint.DITHER_FLAG, which smooths banding in faint gradients, and edgeShadowPaint
    // copies these settings.
    this.cornerShadowPaint = new Paint(4);
    this.cornerShadowPaint.setStyle(Paint.Style.FILL);
    this.edgeShadowPaint = new Paint(this.cornerShadowPaint);
  }

  public void drawCorner(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull RectF bounds, int shadowRadius, float startAngle, float sweepAngle) {
    // A negative sweep shades inside the arc, darkest at the rim and fading inward. Otherwise the
    // arc's wedge is clipped out and bounds, the caller's own RectF, grow outward by shadowRadius.
    boolean drawInsideShadowRect = sweepAngle < 0.0F;
    Path shadowPath = this.cornerPath;
    if (drawInsideShadowRect) {
      CORNER_COLORS[0] = 0;
      CORNER_COLORS[1] = this.endColor;
      CORNER_COLORS[2] = this.midColor;
      CORNER_COLORS[3] = this.startColor;
    } else {
      shadowPath.rewind();
      shadowPath.moveTo(bounds.centerX(), bounds.centerY());
      shadowPath.arcTo(bounds, startAngle, sweepAngle);
      shadowPath.close();
      float inset = (float) (-shadowRadius);
      bounds.inset(inset, inset);
      CORNER_COLORS[0] = 0;
      CORNER_COLORS[1] = this.startColor;
      CORNER_COLORS[2] = this.midColor;
      CORNER_COLORS[3] = this.endColor;
    }

    float radius = bounds.width() / 2.0F;
    if (radius <= 0.0F) {
      return;
    }

    // Puts the shadow band in the outer shadowRadius of the circle. For example, bounds 40 wide
    // give radius 20, and shadowRadius 5 gives stops 0.75 and 0.875, so the tones sit at 15, 17.5
    // and 20 from the center.
    float roundStopS = 1.0F - (float) shadowRadius / radius;
    CORNER_STOPS[1] = roundStopS;
    CORNER_STOPS[2] = roundStopS + (1.0F - roundStopS) / 2.0F;
    this.cornerShadowPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(),
            radius, CORNER_COLORS, CORNER_STOPS, Shader.TileMode.CLAMP));
    canvas.save();
    canvas.concat(matrix);
    if (!drawInsideShadowRect) {
      canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
      canvas.drawPath(shadowPath, this.cornerPaint);
    }

    canvas.drawArc(bounds, startAngle, sweepAngle, true, this.cornerShadowPaint);
    canvas.restore();
  }

  public void drawEdge(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull RectF bounds, int shadowRadius) {
    // The top rises by shadowRadius while the bottom stays put, and the caller's RectF is changed.
    // The gradient runs from the end tone at the top to the start tone at the bottom.
    bounds.bottom += (float) shadowRadius;
    bounds.offset(0.0F, (float) (-shadowRadius));
    EDGE_COLORS[0] = this.endColor;
    EDGE_COLORS[1] = this.midColor;
    EDGE_COLORS[2] = this.startColor;
    this.edgeShadowPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
            EDGE_COLORS, EDGE_STOPS, Shader.TileMode.CLAMP));
    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(bounds, this.edgeShadowPaint);
    canvas.restore();
  }

  @NonNull
  public Paint getFillPaint() {
    return this.fillPaint;
  }

  public void setBaseColor(int shadowColor) {
    // Alphas 68, 20 and 0 out of 255 give about 27%, 8% and 0% opacity.
    this.startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
    this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
    this.endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
    this.fillPaint.setColor(this.startColor);
  }
}
