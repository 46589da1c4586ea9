/*
 * Shows the About dialog with the brand name, the console's version and a label for the agent's
 * version, which starts as a "reading" text. The agent's `/info` answer is requested before the
 * modal dialog opens. When the request answers or fails, its callback changes that label's text
 * and re-packs the dialog if it is still open.
 */
package com.jalvelio.ui.about;

import com.jalvelio.common.StringResource;
import com.jalvelio.shared.app.ApplicationInfo;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.model.UiBrand;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/** Help → About: the brand name, the console's version and the agent's ({@code GET /info}, read off the EDT). */
@org.springframework.stereotype.Component
public class AboutAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final UiBrand brand;
    private final ApplicationInfo applicationInfo;
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final StringResource strRes;
    private final AsyncRequestService async;

    @Autowired
    AboutAction(UiBrand brand, ApplicationInfo applicationInfo, RestEndPoint restEndPoint, RestTemplate restTemplate,
            StringResource strRes, AsyncRequestService async) {
        this.brand = brand;
        this.applicationInfo = applicationInfo;
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.strRes = strRes;
        this.async = async;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The placeholder text stays until one of the request callbacks below calls show.
        JLabel agent = new JLabel(strRes.getString("ui.about.agent.reading"));
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow]"));
        panel.add(new JLabel(brand.getBrandName()), "span 2, gapbottom 8");
        panel.add(new JLabel(strRes.getString("ui.about.console")));
        panel.add(new JLabel(applicationInfo.version()));
        panel.add(new JLabel(strRes.getString("ui.about.agent")));
        panel.add(agent);
        // The request is started before showMessageDialog because that call blocks until the user
        // closes the dialog. Any failure shows the no-answer text in the label instead of an
        // error.
        async.doRequestForObject(() -> restTemplate.getForObject(restEndPoint.getBaseUri() + "/info", String.class),
                info -> show(agent, info), failure -> show(agent, strRes.getString("ui.about.agent.no.answer")));
        // The owner comes from the event source, so the dialog centres on the menu's window rather
        // than on the popup that has closed.
        JOptionPane.showMessageDialog(owner(e.getSource()), panel,
                strRes.format("ui.about.title", brand.getBrandName()), JOptionPane.INFORMATION_MESSAGE);
    }

    private static void show(JLabel agent, String text) {
        agent.setText(text);
        // The result is null when the answer comes before the dialog is shown, because the label
        // is not yet in a window; it is not displayable once the dialog has been disposed. In both
        // cases only the text is set.
        Window dialog = SwingUtilities.getWindowAncestor(agent);
        if (dialog != null && dialog.isDisplayable()) {
            // The location is read before pack and put back afterwards, so the dialog grows to fit
            // the new text while its top-left corner stays where it was.
            Point location = dialog.getLocation();
            dialog.pack();
            dialog.setLocation(location);
        }
    }

    /** The menu item's window: its menu, as the popup it sits in has closed. */
    private static Component owner(Object source) {
        // A source that is not a Component gives a null owner, which JOptionPane replaces with its
        // default frame.
        Component component = source instanceof Component ? (Component) source : null;
        if (component != null && component.getParent() instanceof JPopupMenu) {
            component = ((JPopupMenu) component.getParent()).getInvoker();
        }
        return component;
    }
}
