/*
 * Mutable holder for one float scale, 0 until set.
 */
package app.video;

public class ScaleValue {

  private float scale;

  public float getScale() {
    return scale;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }
}
