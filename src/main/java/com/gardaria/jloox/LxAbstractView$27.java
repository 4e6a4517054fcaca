package com.gardaria.jloox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanningPressAdapter extends MouseAdapter
{
  private final LxAbstractView.PanningAction action;

  PanningPressAdapter(LxAbstractView.PanningAction action) {
    this.action = action;
  }

  public void mousePressed(MouseEvent e) {
    action.view.setCursor(action._handMoveCursor);
    // Starting point for drag deltas in PanningDragAdapter, which resets it only when panning hits
    // an edge.
    action._lastX = e.getX();
    action._lastY = e.getY();
  }

  public void mouseReleased(MouseEvent e) {
    action.view.setCursor(action._handPointCursor);
  }
}
