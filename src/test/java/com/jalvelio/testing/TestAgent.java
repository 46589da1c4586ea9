package com.jalvelio.testing;

import com.jalvelio.stubs.agent.AgentStub;
import com.jalvelio.ui.app.UiAppArguments;
import com.jalvelio.ui.app.UiAppLocations;
import com.jalvelio.ui.splash.SplashModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The stand-in agent started in a temporary folder, and the program's Spring context pointed at it the way
 * PrepRemoteUI points an instance (setup.properties, webserver.json). Plus the few Swing look-ups the job tests use.
 */
public final class TestAgent implements AutoCloseable {

    public final AgentStub agent;
    public final Path setupFile;
    private AnnotationConfigApplicationContext context;
    /**
     * Read when the context is made, so arguments() must come before the first bean().
     */
    private String[] arguments = {};

    private TestAgent(AgentStub agent, Path setupFile) {
        this.agent = agent;
        this.setupFile = setupFile;
    }

    public static TestAgent start(Path dir) throws Exception {
        Path state = Files.createDirectories(dir.resolve("agent"));
        AgentStub agent = AgentStub.start(state.toFile(), 0);
        // The agent's address is read back from it, not chosen here.
        URI uri = URI.create(agent.getBaseUri());
        Path instance = Files.createDirectories(dir.resolve("instance"));
        Files.writeString(instance.resolve("webserver.json"), "{\"address\":\"" + uri.getHost() + "\",\"port\":"
                + uri.getPort() + ",\"protocol\":\"" + uri.getScheme() + "\"}");
        // Every folder key in setup.properties points at the instance folder.
        Path setup = Files.writeString(instance.resolve("setup.properties"), "config.dir=" + instance
                + "\nshared.program.data.dir=" + instance + "\nbrand.dir=" + instance + "\nlog.dir=" + instance + "\n");
        return new TestAgent(agent, setup);
    }

    public Path stateDir() {
        return agent.getStateDir().toPath();
    }

    /** The program's command-line arguments, for a context not yet made. */
    public TestAgent arguments(String... arguments) {
        this.arguments = arguments;
        return this;
    }

    /** The program's context (GuiConfig and all it imports), its locations pointed at this agent. */
    public synchronized <T> T bean(Class<T> type) throws Exception {
        // Made once, on the first call; synchronized so two first calls do not make two contexts.
        // Later arguments() calls have no effect.
        if (context == null) {
            context = new AnnotationConfigApplicationContext();
            // Registered before the configuration and the refresh, so its beans are wired with
            // this setup file, these arguments and a SplashModel made with null.
            context.registerBean("uiApplicationLocations", UiAppLocations.class, () -> new UiAppLocations(setupFile.toFile()));
            context.registerBean(UiAppArguments.class, () -> new UiAppArguments(arguments));
            context.registerBean(SplashModel.class, () -> new SplashModel(null));
            // Loaded by name, so a missing class fails here, on the first bean() call.
            context.register(Class.forName("com.jalvelio.agentconsole.boot.GuiConfig"));
            context.refresh();
        }
        return context.getBean(type);
    }

    /** Disposes the windows the test left open, then stops the context and the agent. */
    @Override
    public void close() {
        try {
            // Windows go first, on the EDT and waited for, then the context, then the agent.
            // Hidden windows are disposed too.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (context != null) {
            context.close();
        }
        agent.stop();
    }

    /* Swing look-ups */

    public static <T> T onEdt(Callable<T> call) throws Exception {
        // The one-slot array carries the result out of the Runnable. Must not be called on the
        // EDT: invokeAndWait refuses that with an Error.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                // A checked exception reaches the caller wrapped, as the cause of invokeAndWait's
                // InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Waits up to 20 s for the condition, checked on the EDT. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polled every 50 ms, about 400 checks; the condition must not answer null, or the
        // unboxing throws.
        long end = System.currentTimeMillis() + 20_000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public static Optional<Window> showingWindow(Predicate<Window> predicate) {
        // The first match in Window.getWindows() order; hidden windows never match.
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && predicate.test(w)).findFirst();
    }

    /**
     * Depth first, the root before its children, children in container order; the first match
     * wins.
     */
    public static <C extends Component> Optional<C> find(Component root, Class<C> type, Predicate<C> predicate) {
        if (type.isInstance(root) && predicate.test(type.cast(root))) {
            return Optional.of(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Optional<C> found = find(child, type, predicate);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return Optional.empty();
    }

    /** Clicks the button with the text in the first showing window that has one (without waiting for a modal it opens). */
    public static void click(String text) throws Exception {
        // Waits for the button, then looks it up again on the EDT.
        await("button " + text, () -> showingWindow(w -> button(w, text).isPresent()).isPresent());
        AbstractButton button = onEdt(() -> button(showingWindow(w -> button(w, text).isPresent()).get(), text).get());
        // Not clicked through onEdt: a modal dialog opened by doClick would hold invokeAndWait
        // until it closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static Optional<AbstractButton> button(Window w, String text) {
        return find(w, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText()));
    }
}
