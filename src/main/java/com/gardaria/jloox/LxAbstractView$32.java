package com.gardaria.jloox;

import com.gardaria.jloox.editor.LxViewManager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FocusFrameAdapter extends ComponentAdapter
{
  /**
   * Names the internal frame that LxViewManager focuses or unfocuses as this component is shown or
   * hidden.
   */
  private final String frameName;

  FocusFrameAdapter(String frameName){
    this.frameName = frameName;
  }

  public void componentShown(ComponentEvent e) {
    //set focus on current frame when showing
    LxViewManager.focusOnCurrentInternalFrame(frameName);
  }

  public void componentHidden(ComponentEvent e) {
    //reset focus on current frame when hiding
    LxViewManager.unfocusOnCurrentInternalFrame(frameName);
  }
}
