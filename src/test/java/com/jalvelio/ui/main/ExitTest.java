/*
 * Runs the program twice, each time in a child JVM whose working folder is the TestAgent's
 * instance folder. The first run moves the window to 40,50 at 640×480 and ends through the last
 * item of the first menu. The second run prints the bounds it opened with and closes the window.
 * The test checks that ui-app.properties holds the saved placement and that the second run opened
 * exactly there.
 */
package com.jalvelio.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentconsole.boot.GuiMain;
import com.jalvelio.testing.TestAgent;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File → Exit and closing the window save the placement that the next start uses (each run in its own JVM). */
class ExitTest {

    @TempDir
    Path dir;

    /** The program in this JVM: "exit" moves the window and ends through File → Exit; "close" prints where it opened and closes it. */
    public static void main(String[] args) throws Exception {
        // Starts the program in this JVM, then waits for its first showing frame.
        GuiMain.main(new String[0]);
        TestAgent.await("the main window", () -> Arrays.stream(Frame.getFrames()).anyMatch(Window::isShowing));
        TestAgent.onEdt(() -> {
            Frame frame = Arrays.stream(Frame.getFrames()).filter(Window::isShowing).findFirst().get();
            if (args[0].equals("exit")) {
                frame.setBounds(40, 50, 640, 480);
                JMenu file = ((JFrame) frame).getJMenuBar().getMenu(0);
                // The last item of the first menu is taken as Exit.
                file.getItem(file.getItemCount() - 1).doClick();
            } else {
                System.out.println("opened at " + frame.getBounds());
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
            return null;
        });
        // This thread sleeps while the exit or close runs; run allows the whole process 60
        // seconds.
        Thread.sleep(10_000);
    }

    private String run(Path instance, String how) throws Exception {
        // The child uses this JVM's java binary and class path. Its working folder is the instance
        // folder, and stderr is merged so that a failure shows all output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExitTest.class.getName(), how)
                .directory(instance.toFile()).redirectErrorStream(true).start();
        // A process still running after 60 seconds fails here. A non-zero exit shows the collected
        // output in the failure message.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.exitValue(), output);
        return output;
    }

    @Test
    void exitSavesThePlacementAndTheNextStartOpensThere() throws Exception {
        try (TestAgent env = TestAgent.start(dir)) {
            // With account.json present the window opens without the first-run wizard, which
            // MainWindowTest's open(false) shows.
            Files.writeString(env.stateDir().resolve("account.json"), "{\"accountName\":\"alice\"}");
            Path instance = env.setupFile.getParent();

            run(instance, "exit");
            String saved = Files.readString(instance.resolve("ui-app.properties"));
            assertTrue(saved.contains("x=40") && saved.contains("y=50") && saved.contains("width=640"), saved);
            // The height is also expected to come back as 480, although only x, y and width are
            // checked in the saved file.
            assertTrue(run(instance, "close").contains("opened at java.awt.Rectangle[x=40,y=50,width=640,height=480]"));
        }
    }
}
