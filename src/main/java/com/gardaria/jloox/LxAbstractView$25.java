package com.gardaria.jloox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter extends MouseAdapter
{
  private final LxAbstractView.Popup popup;

  PopupMouseAdapter(LxAbstractView.Popup popup) {
    this.popup = popup;
  }

  public void mousePressed(MouseEvent e) {
    //si click droit
    if (e.isPopupTrigger()) {
      if (popup.view.isInteractivelyCreating())
        return;
      //on recherche le composant graphique sur lequel à cliqué l'utilisateur
      final LxComponent mouseComponent = popup.view.getLxComponentAt(e.getX(), e.getY());
      //si on a trouvé un composant
      if (mouseComponent != null) {
        // Edit mode 2 makes the clicked component the only selection before its popup fires.
        if (popup.view.getEditMode() == 2) {
          popup.view.getGraph().unselectAll();
          mouseComponent.setSelected(true);
        }

        if (popup.view.getEditMode() != 3) {
          //On lance l'evenement de popup sur ce composant
          mouseComponent._fireMousePopup(e, e.getX(), e.getY());
        }
      }
      else if (popup._val != null
                && popup.view.getEditMode() != 3) {
        Lx.showPopupMenu(popup._val, e);
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    // isPopupTrigger is true on press on some platforms and on release on others, so both events
    // go through the same check.
    mousePressed(e);
  }
}
