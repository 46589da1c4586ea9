/*
 * Checks that the About action, taken from the program's context wired to a test agent, opens a
 * window whose label shows the agent's product name and version.
 */
package com.jalvelio.ui.about;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.find;
import static com.jalvelio.testing.TestAgent.showingWindow;

import com.jalvelio.testing.TestAgent;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AboutActionTest {

    @Test
    void showsTheAgentsVersion(@TempDir Path dir) throws Exception {
        try (TestAgent env = TestAgent.start(dir)) {
            AboutAction about = env.bean(AboutAction.class);
            // The action runs on the EDT through invokeLater, so the test thread stays free to
            // poll with await until the label appears.
            SwingUtilities.invokeLater(() -> about.actionPerformed(new ActionEvent(new JMenuItem(), 0, "")));
            await("the agent's version", () -> showingWindow(w -> find(w, JLabel.class,
                    l -> "Jalvelio Backup Agent (stand-in) 1.0".equals(l.getText())).isPresent()).isPresent());
        }
    }
}
