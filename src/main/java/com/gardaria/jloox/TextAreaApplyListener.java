package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener applying the settings of the text area dialog to the selected text areas.
 */
class TextAreaApplyListener implements ActionListener
{
	private final LxAbstractTextArea.TextAreaSettingsAction action;

	TextAreaApplyListener(final LxAbstractTextArea.TextAreaSettingsAction anAction)
	{
		action = anAction;
	}

	/**
	 * Receives action events. See class description for more information.
	 *
	 * @param aEvent Action event.
	 */
	public void actionPerformed(ActionEvent aEvent)
	{
		// Applies the dialog values to every selected text area, not only the one that opened the
		// dialog.
		LxAbstractGraph lGraph = action.textArea.getGraph();

		Object[] lSelectedObjects = lGraph.getSelectedObjects();
		for (int i=0; i<lSelectedObjects.length; ++i)
		{
			if (lSelectedObjects[i] == null || !(lSelectedObjects[i] instanceof LxAbstractTextArea)) continue;

			LxAbstractTextArea laTextArea = (LxAbstractTextArea) lSelectedObjects[i];

			// Use the text displayed in the panel as the new text
			laTextArea.setText(action.taInputPanel.getText());
            // The checkbox is read again for each area, so fitting uses the state at the moment
            // Apply is pressed.
            action._autoFit = action.taToggle.isSelected();
			// Set the font of the text area
			laTextArea.setFont(action.currentFont);
			laTextArea.setTextColor(action.currentColor);

			laTextArea.setBorderWidth(action.borderw);
			laTextArea.setBorderHeight(action.borderh);
			laTextArea.setOffsetX(action.offsetx);
			laTextArea.setOffsetY(action.offsety);

			laTextArea.setAlignment(action.currentAlignment);
			laTextArea.fireVisualChanged();
			// Fit to new text if asked
			if (action._autoFit)
				laTextArea.fitToText();
		}
	}

}
