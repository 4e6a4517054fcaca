package com.gardaria.jloox;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class EnterLeaveMouseAdapter extends MouseMotionAdapter
{
  private LxComponent _enterLeaveComponent;
  private final LxAbstractView view;

  EnterLeaveMouseAdapter(LxAbstractView view){
    this.view = view;
  }

  public void mouseMoved(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    //on recherche le composant graphique sous la souris
    LxComponent c = view.getLxComponentAt(x, y);

    // Enter fires only when nothing is tracked, so moving directly from one component to another
    // fires the exit on this move and the enter on the next.
    if ((c != null)
        && (_enterLeaveComponent == null)
        && (c != _enterLeaveComponent)) {
      _enterLeaveComponent = c;
      LxMouseEvent le =
        new LxMouseEvent(view, MouseEvent.MOUSE_ENTERED, e.getWhen(),
        e.getModifiers(), x, y, 0, false, _enterLeaveComponent,
        x, y, 0.0, 0.0);
      _enterLeaveComponent.fireEntered(le);
      view.fireEntered(le);
    }
    else if (((c == null) || (c != _enterLeaveComponent))
              && (_enterLeaveComponent != null)) {
      LxMouseEvent le =
        new LxMouseEvent(view, MouseEvent.MOUSE_EXITED, e.getWhen(),
        e.getModifiers(), x, y, 0, false, _enterLeaveComponent,
        x, y, 0.0, 0.0);
      _enterLeaveComponent.fireExited(le);
      view.fireExited(le);
      //on a quitte quel que chose !!
      _enterLeaveComponent = null;
    }
  }
}
