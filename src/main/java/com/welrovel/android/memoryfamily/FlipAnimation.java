/*
 * Animates a card flip: the view turns about the Y axis around a fixed pivot while moving along
 * the camera's depth axis. The constructor fixes the angles, pivot and depth, initialize creates
 * the Camera, and applyTransformation builds each frame's matrix from the interpolated time.
 */
package com.welrovel.android.memoryfamily;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
  private final float depth;
  private final float fromDegrees;
  private final float pivotX;
  private final float pivotY;
  private final float toDegrees;
  private final boolean reverse;
  private Camera camera;

  public FlipAnimation(final float fromDegrees, final float toDegrees, final float centerX, final float centerY, final float depth, final boolean reverse) {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.pivotX = centerX;
    this.pivotY = centerY;
    this.depth = depth;
    this.reverse = reverse;
  }

  @Override
  protected void applyTransformation(final float interpolatedTime, final Transformation t) {
    final float fromDegrees = this.fromDegrees;
    final float toDegrees = this.toDegrees;
    // Linear blend of the angle range: from 0 to 90 at time 0.5 gives 45 degrees.
    final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
    final float centerX = this.pivotX;
    final float centerY = this.pivotY;
    final Matrix matrix = t.getMatrix();
    final Camera camera = this.camera;
    // save and restore stop each frame's translate and rotate from piling up on the Camera.
    camera.save();
    // With reverse the view starts at depth zero and recedes; without it, it starts at depth and
    // comes forward to zero (depth 300 gives 150 at time 0.5 either way).
    if (reverse) {
      camera.translate(0.0f, 0.0f, depth * interpolatedTime);
    } else {
      camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
    }
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();
    // Shifting the pivot to the origin before the rotation and back after it makes the view turn
    // about the pivot, not its top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  @Override
  public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    // applyTransformation reads this Camera, so frames can only be built after initialize.
    this.camera = new Camera();
  }
}
