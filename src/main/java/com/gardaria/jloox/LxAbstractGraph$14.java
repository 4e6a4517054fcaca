/*
 * Attributes panel tied to a graph and a dialog frame; closing the panel hides that dialog by
 * making it invisible.
 */
package com.gardaria.jloox;

class LxAbstractGraph$14 extends LxAttributesPanel {
    private final DialogFrame dialog;
    private final LxAbstractGraph graph;

    LxAbstractGraph$14(final LxAbstractGraph graph, final DialogFrame dialog) {
        this.graph = graph;
        this.dialog = dialog;

    }

    protected void onClose() {
        dialog.setVisible(false);
    }
}
