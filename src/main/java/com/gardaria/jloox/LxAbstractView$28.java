package com.gardaria.jloox;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JViewport;

class PanningDragAdapter extends MouseMotionAdapter
{
  private final LxAbstractView.PanningAction action;

  PanningDragAdapter(LxAbstractView.PanningAction action){
    this.action = action;
  }

  public void mouseDragged(MouseEvent e) {
    if (action.view.getParent() instanceof JViewport) {
      final JViewport viewP = (JViewport)action.view.getParent();
      int deltaX = e.getX() - action._lastX;
      int deltaY = e.getY() - action._lastY;
      final Point pos = viewP.getViewPosition();
      final int maxX = action.view.getWidth() - viewP.getWidth();
      final int maxY = action.view.getHeight() - viewP.getHeight();
      // The content follows the mouse, so the view position moves opposite to the drag: dragging
      // 10 px right from offset 50 gives 40.
      int curX = pos.x - deltaX;
      int curY = pos.y - deltaY;

      if (curX < 0) {
        curX = 0;
        // Re-anchoring at the edge keeps a reverse drag from first having to undo the overshoot.
        action._lastX = e.getX();
      }
      else if (curX > maxX) {
        curX = maxX;
        action._lastX = e.getX();
      }

      if (curY < 0) {
        curY = 0;
        action._lastY = e.getY();
      }
      else if (curY > maxY) {
        curY = maxY;
        action._lastY = e.getY();
      }

      pos.setLocation(curX, curY);
      viewP.setViewPosition(pos);
    }
  }
}
