/*
 * Aliases view ids from system.optimizer.R so that this package's code can name them without
 * importing that R.
 */
package org.fentavik;

/**
 * View ids of the activity_smart_interstitial layout.
 */
public final class ViewIds {
  public static final int fullscreen_content = system.optimizer.R.id.fullscreen_content;

  public static final int button_close = system.optimizer.R.id.button_close;

  public static final int dots_animation = system.optimizer.R.id.dots_animation;
}
