// Part of the stand-in for the backup agent service: proxy, throttle, service settings, features, Exchange and WIB.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.features.FeaturesModel;
import com.jalvelio.dto.proxy.ProxyModel;
import com.jalvelio.dto.service.ServiceSettingsTransferModel;
import com.jalvelio.dto.throttle.ThrottleScheduleTransferModel;
import com.jalvelio.wib.WindowsImageBackupResult;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State: proxy.json (GET hides the password; a user name without password keeps it), throttle.json, service.json
 * (the service log-on user name and heap size; the password is checked but not kept) and, optional and read only,
 * features.json (a FeaturesModel: what is selected for backup in the VSS writers, FSR, Exchange and SQL Server;
 * absent = this machine has none of them).
 */
class AdvancedOptionsEndpoints {

    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9._\\-]+|\\[[0-9A-Fa-f:.]+]");
    private static final int LIMIT_COUNT = 6;
    private static final int HOURS_PER_DAY = 24;
    private static final List<Long> DEFAULT_SPEED_LIMITS = List.of(128L, 256L, 512L, 1024L, 2048L, 4096L);
    private static final int MIN_MEMORY_MB = 128;
    private static final int MAX_MEMORY_MB = 16 * 1024;
    private static final long MB = 1024 * 1024;
    private static final String TRANSFER_LIMIT_ENABLED = "connection.transfer.limit.enabled";

    private final File stateDir;
    private final Settings settings;

    AdvancedOptionsEndpoints(AgentStub agent) {
        this.stateDir = agent.getStateDir();
        this.settings = agent.getSettings();
    }

    void register(Router router) {
        router.get("/proxy", request -> {
            ProxyModel proxy = readProxy();
            return new ProxyModel(proxy.isEnabled(), proxy.getHost(), proxy.getPort(), proxy.getUsername(), null);
        });
        router.put("/proxy", request -> {
            ProxyModel proxy = request.body(ProxyModel.class);
            checkProxy(proxy);
            if (proxy.getUsername() != null && proxy.getPassword() == null) {
                proxy = new ProxyModel(proxy.isEnabled(), proxy.getHost(), proxy.getPort(), proxy.getUsername(),
                        readProxy().getPassword());
            }
            write("proxy.json", proxy);
            return null;
        });
        router.get("/throttle", request -> read("throttle.json", ThrottleScheduleTransferModel.class, defaultThrottle()));
        router.put("/throttle", request -> {
            ThrottleScheduleTransferModel throttle = request.body(ThrottleScheduleTransferModel.class);
            checkThrottle(throttle);
            write("throttle.json", throttle);
            return null;
        });
        router.get("/service/settings", request -> {
            ServiceSettingsTransferModel stored = readService();
            return new ServiceSettingsTransferModel(stored.getUsername(), null, stored.getMemory());
        });
        router.put("/service/settings", request -> {
            ServiceSettingsTransferModel update = request.body(ServiceSettingsTransferModel.class);
            write("service.json", checkService(update, readService()));
            return null;
        });
        router.get("/features", request -> read("features.json", FeaturesModel.class, new FeaturesModel(null, null, null, null)));
        router.get("/exchange/running", request -> isExchangeRunning());
        router.get("/wib/supported", request -> true);
        router.get("/wib", request -> {
            List<String> volumes = volumes();
            String system = systemVolume();
            return new WindowsImageBackupResult(volumes, volumes.contains(system) ? List.of(system) : List.of(), true);
        });
    }

    private static void checkProxy(ProxyModel proxy) {
        String title = "Proxy server not saved";
        if (proxy.getPassword() != null && proxy.getUsername() == null) {
            throw HttpError.invalid(title, "A proxy password needs a user name.");
        }
        if (!proxy.isEnabled()) {
            return;
        }
        String host = proxy.getHost() == null ? "" : proxy.getHost().trim();
        if (host.isEmpty()) {
            throw HttpError.invalid(title, "Enter the host name or address of the proxy server.");
        }
        if (!HOST.matcher(host).matches()) {
            throw HttpError.invalid(title, "\"" + host + "\" is not a valid host name or address.");
        }
        if (proxy.getPort() < 1 || proxy.getPort() > 65535) {
            throw HttpError.invalid(title, "The proxy port must be a number from 1 to 65535, not " + proxy.getPort() + ".");
        }
        if (proxy.getUsername() != null && proxy.getUsername().isBlank()) {
            throw HttpError.invalid(title, "Enter the user name for the proxy server.");
        }
    }

    private ProxyModel readProxy() throws IOException {
        return read("proxy.json", ProxyModel.class, new ProxyModel(false, "", 8080, null, null));
    }

    private static ThrottleScheduleTransferModel defaultThrottle() {
        Map<DayOfWeek, List<Integer>> hours = new EnumMap<>(DayOfWeek.class);
        for (DayOfWeek day : DayOfWeek.values()) {
            hours.put(day, Collections.nCopies(HOURS_PER_DAY, 0));
        }
        return new ThrottleScheduleTransferModel(DEFAULT_SPEED_LIMITS, hours);
    }

    private void checkThrottle(ThrottleScheduleTransferModel throttle) {
        String title = "Network utilisation not saved";
        if (Boolean.parseBoolean(settings.get(TRANSFER_LIMIT_ENABLED))) {
            throw HttpError.invalid(title, "The transfer limit is set by your administrator and cannot be changed.");
        }
        if (throttle.getSpeedLimits().size() != LIMIT_COUNT) {
            throw HttpError.invalid(title, "There must be " + LIMIT_COUNT + " speed limits, not " + throttle.getSpeedLimits().size() + ".");
        }
        for (int i = 0; i < LIMIT_COUNT; i++) {
            long limit = throttle.getSpeedLimits().get(i);
            if (limit < 0 || limit > Integer.MAX_VALUE) {
                throw HttpError.invalid(title, "Limit " + (i + 1) + " must be from 0 to " + Integer.MAX_VALUE + " KB/s, not " + limit + ".");
            }
        }
        for (DayOfWeek day : DayOfWeek.values()) {
            List<Integer> limits = throttle.getHours().get(day);
            if (limits == null || limits.size() != HOURS_PER_DAY) {
                throw HttpError.invalid(title, "The throttle map needs " + HOURS_PER_DAY + " hours for " + day + ".");
            }
            for (int hour = 0; hour < HOURS_PER_DAY; hour++) {
                if (limits.get(hour) < 0 || limits.get(hour) > LIMIT_COUNT) {
                    throw HttpError.invalid(title, "No speed limit " + limits.get(hour) + " (" + day + " " + hour + ":00).");
                }
            }
        }
    }

    private ServiceSettingsTransferModel readService() throws IOException {
        // by default the heap this stand-in service really has, in steps of 64 MB
        int heap = (int) Math.max(MIN_MEMORY_MB, Math.min(maxMemoryMb(), Runtime.getRuntime().maxMemory() / MB / 64 * 64));
        return read("service.json", ServiceSettingsTransferModel.class, new ServiceSettingsTransferModel(null, null, heap));
    }

    /** A null user name keeps the stored one, a blank one goes back to the built-in account. */
    private static ServiceSettingsTransferModel checkService(ServiceSettingsTransferModel update, ServiceSettingsTransferModel stored) {
        String title = "Service settings not saved";
        int max = maxMemoryMb();
        if (update.getMemory() < MIN_MEMORY_MB || update.getMemory() > max) {
            throw HttpError.invalid(title, "The service heap size must be from " + MIN_MEMORY_MB + " to " + max
                    + " MB (this computer has " + physicalMemoryMb() + " MB), not " + update.getMemory() + " MB.");
        }
        String username = stored.getUsername();
        if (update.getUsername() != null) {
            if (update.getUsername().isBlank()) {
                username = null;
            } else if (update.getPassword() == null || update.getPassword().isEmpty()) {
                throw HttpError.invalid(title, "Enter the password of the account " + update.getUsername() + ".");
            } else {
                username = update.getUsername().trim();
            }
        }
        return new ServiceSettingsTransferModel(username, null, update.getMemory());
    }

    private static int maxMemoryMb() {
        return (int) Math.min(MAX_MEMORY_MB, physicalMemoryMb());
    }

    private static long physicalMemoryMb() {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / MB;
    }

    /** An Exchange mailbox server runs its Information Store service (Microsoft.Exchange.Store.Service / store.exe). */
    private static boolean isExchangeRunning() {
        return ProcessHandle.allProcesses().map(process -> process.info().command().orElse("").toLowerCase(Locale.ROOT))
                .anyMatch(command -> command.contains("microsoft.exchange.store") || command.contains("msexchangeis")
                        || command.endsWith("\\store.exe"));
    }

    /** Windows: the drive roots ("C:"); elsewhere the mount points of block devices from /proc/mounts, or the roots. */
    static List<String> volumes() throws IOException {
        TreeSet<String> volumes = new TreeSet<>();
        Path mounts = Paths.get("/proc/mounts");
        if (!isWindows() && Files.isReadable(mounts)) {
            for (String line : Files.readAllLines(mounts, StandardCharsets.UTF_8)) {
                String[] fields = line.split(" ");
                if (fields.length > 2) {
                    String mountPoint = unescape(fields[1]);
                    if ((fields[0].startsWith("/") || mountPoint.equals("/")) && new File(mountPoint).isDirectory()) {
                        volumes.add(mountPoint);
                    }
                }
            }
        }
        if (volumes.isEmpty()) {
            for (File root : File.listRoots()) {
                volumes.add(isWindows() ? root.getPath().replace("\\", "") : root.getPath());
            }
        }
        return new ArrayList<>(volumes);
    }

    static String systemVolume() {
        if (isWindows()) {
            String drive = System.getenv("SystemDrive");
            return drive == null ? "C:" : drive.toUpperCase(Locale.ROOT);
        }
        return "/";
    }

    /** /proc/mounts writes a space as \040, a tab as \011 and so on. */
    private static String unescape(String field) {
        Matcher m = Pattern.compile("\\\\([0-7]{3})").matcher(field);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 8))));
        }
        return m.appendTail(b).toString();
    }

    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    private synchronized <T> T read(String name, Class<T> type, T absent) throws IOException {
        File file = new File(stateDir, name);
        return AgentStub.load(file, type, absent);
    }

    private synchronized void write(String name, Object value) throws IOException {
        AgentStub.save(new File(stateDir, name), value);
    }
}
