// Part of the stand-in for the backup agent service: the HTTP server and its endpoints.
package com.jalvelio.stubs.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AgentStub {

    static final ObjectMapper JSON = new ObjectMapperFactory().createMapper();
    static final String INFO = "Jalvelio Backup Agent (stand-in) 1.0";

    private final File stateDir;
    private final Settings settings;
    private final Tasks tasks = new Tasks();
    private final HttpServer server;
    private final ScheduledExecutorService updates;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "agent-stub-http");
        thread.setDaemon(true);
        return thread;
    });

    private AgentStub(File stateDir, int port) throws IOException {
        this.stateDir = stateDir.getAbsoluteFile();
        settings = new Settings(this.stateDir);
        new File(this.stateDir, "data").mkdirs();
        new File(this.stateDir, "logs").mkdirs();
        new File(settings.get(UserSetting.DB_DIR), "history").mkdirs();

        Router router = new Router();
        router.get("/info", request -> INFO);
        new SettingsEndpoints(settings).register(router);
        new TaskEndpoints(tasks).register(router);
        new AccountEndpoints(this).register(router);
        new BrowseEndpoints().register(router);

        new EmailEndpoints(this.stateDir).register(router);
        new ExclusionsEndpoints(this.stateDir, settings).register(router);
        new LocalCopyEndpoints(this.stateDir).register(router);
        new AccountSecretEndpoints(this).register(router);
        new ScheduleEndpoints(this.stateDir, settings).register(router);
        new ScriptsEndpoints(this.stateDir).register(router);
        new LogEndpoints(settings, tasks).register(router);
        new BackupEndpoints(this).register(router);
        new AdvancedOptionsEndpoints(this).register(router);
        new RestoreEndpoints(this.stateDir, settings, tasks).register(router);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", router);
        server.start();
        updates = UpdateInstallTask.watch(this.stateDir, settings, tasks);
    }

    /** The value in the JSON state file, or absent when there is no such file. */
    static <T> T load(File file, Class<T> type, T absent) throws IOException {
        return file.isFile() ? JSON.readValue(file, type) : absent;
    }

    /** Writes the JSON state file, replacing it whole. */
    static void save(File file, Object value) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        JSON.writerWithDefaultPrettyPrinter().writeValue(temp, value);
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static AgentStub start(File stateDir, int port) {
        try {
            return new AgentStub(stateDir, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getStateDir() {
        return stateDir;
    }

    public Settings getSettings() {
        return settings;
    }

    public Tasks getTasks() {
        return tasks;
    }

    public void stop() {
        server.stop(0);
        updates.shutdownNow();
        tasks.cancelAll();
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("Usage: AgentStub <stateDir> [port]");
            System.exit(2);
        }
        AgentStub agent = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Agent stand-in listening on " + agent.getBaseUri());
        System.out.flush();
        Thread.currentThread().join();
    }
}
