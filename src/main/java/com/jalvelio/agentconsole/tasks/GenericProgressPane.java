/*
 * Read-only HTML log view. printlog turns each message into a markup fragment, appends it to a
 * shared buffer, then re-renders the whole buffer inside html tags on the Swing event thread. The
 * buffer is guarded by the pane's monitor, which both printlog and the render runnable hold. A
 * right-click menu copies the buffer, and activated links open in an external browser.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.util.os.LaunchUtils;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 *
 * displays messages, basic tags are supported
 *
 * - right button: copy all messages to clipboard
 * - hyperlinks (<a> tags) are clickable (open URL in an external browser)
 *
 */
class GenericProgressPane extends JEditorPane implements HyperlinkListener, ActionListener
{
	/**
	 * Every fragment appended so far, in order. It is never cleared, so each render shows the full
	 * history, and the clipboard copy gets this markup without the html wrapper.
	 */
	private StringBuffer progressBuffer;
	private JPopupMenu popup;

	private final static int DEFAULT_SIZE = 8192;

	private static final String HEADER_TAG = "<html>";
	private static final String FOOTER_TAG = "</html>";

	GenericProgressPane(UiGraphics uiGraphics)
	{
		// The text/html content type makes setText parse the buffer as HTML, so the font tags and
		// br breaks render instead of showing literally.
		super("text/html", "");
		this.putClientProperty ("JEditorPane.honorDisplayProperties", Boolean.TRUE);

		Font font = UIManager.getFont("Panel.font");
		this.setFont(font);
		this.setEditable(false);
		this.addHyperlinkListener(this);

		addPopup(uiGraphics);

		progressBuffer = new StringBuffer(DEFAULT_SIZE);
	}

	private void addPopup(UiGraphics uiGraphics)
	{
		popup = new JPopupMenu();
		JMenuItem mi = new JMenuItem("Copy to clipboard");
		mi.setActionCommand("clipboard");
		mi.addActionListener(this);
		popup.add(mi);

		// Overriding popupTrigger(MouseEvent) shows the menu at the click point and skips the base
		// class's selection and bounds lookup, which would throw because this pane is not an
		// ItemListI.
		this.addMouseListener(new PopupListener(uiGraphics) {

			@Override
			protected void popupTrigger(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	private Runnable setTextRunnable = new Runnable() {

		@Override
		public void run() {
			// Uses the same monitor as printlog so the buffer is not appended to while it is read;
			// a render queued earlier shows everything appended up to the moment it runs.
			synchronized (GenericProgressPane.this)
			{
				GenericProgressPane.this.setText(HEADER_TAG + progressBuffer.toString() + FOOTER_TAG);
			}
		}
	};

	synchronized
	void printlog(String message)
	{
		String markup = getMarkupFor(message);
		progressBuffer.append(markup);

		// Swing text must be set on the event thread, so other threads queue the render instead.
		if (SwingUtilities.isEventDispatchThread())
			setTextRunnable.run();
		else
			SwingUtilities.invokeLater(setTextRunnable);
	}

	/**
	 *
	 * 	Callback for the HyperlinkListener interface
	 *
	 * opens the URL of an activated hyperlink in an external browser
	 *
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
		{
			URL url = e.getURL();
			LaunchUtils.launchBrowser(url.toString());
		}
	}


	////////////////  ActionListener (popup menu) /////////

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("clipboard"))
	     {
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection data = new StringSelection(progressBuffer.toString());
			clip.setContents(data, data);
		 }

	}

	private String getMarkupFor(String msg)
	{
	    // Only a less-than followed by a space is escaped, so tags such as a href in the message
	    // still work. For example, E:disk full becomes red disk full with the prefix dropped;
	    // unprefixed text stays as it is.
	    msg = msg.replace("< ", "&lt; ").replace("\n", "<br>");

		if (msg.startsWith("E:"))
		   return "<font color='red'>" + msg.substring(2) + "</font><br>\n";

		if (msg.startsWith("W:"))
			return "<font color='#E79A00'>" + msg.substring(2) + "</font><br>\n";

		if (msg.startsWith("M:"))
			return msg.substring(2) + "<br>\n";

		return msg + "<BR>\n";
	}

}
