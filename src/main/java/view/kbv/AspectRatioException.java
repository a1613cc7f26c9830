/*
 * Unchecked error raised by Transition when its start and end rects have different aspect ratios.
 */
package view.kbv;

public class AspectRatioException extends RuntimeException {
  private static final long serialVersionUID = 234608108593115395L;

  public AspectRatioException() {
    super("Can't perform Ken Burns effect on rects with distinct aspect ratios!");
  }
}
