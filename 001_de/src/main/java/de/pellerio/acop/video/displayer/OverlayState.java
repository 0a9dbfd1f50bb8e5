/*
 * Names three overlay states, on, off and auto, each carrying a short readable label.
 */
package de.pellerio.acop.video.displayer;

public enum OverlayState {
  ON   ("On"),
  OFF  ("Off"),
  AUTO ("Auto");
  
  private final String description;
  
  private OverlayState(String description) {
    this.description = description;
  }
  
  public String getDescription() {
    return description;
  }
}
