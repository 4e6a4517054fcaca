package com.gardaria.jloox;

class LxAbstractGraph$14 extends LxAttributesPanel {
    private final DialogFrame dialog;
    private final LxAbstractGraph graph;

    LxAbstractGraph$14(final LxAbstractGraph lxabstractgraph, final DialogFrame dialogframe) {
        graph = lxabstractgraph;
        dialog = dialogframe;

    }

    /**
     * Closing the attributes panel only hides its dialog, so the same dialog can be shown again.
     */
    protected void onClose() {
        dialog.setVisible(false);
    }
}
