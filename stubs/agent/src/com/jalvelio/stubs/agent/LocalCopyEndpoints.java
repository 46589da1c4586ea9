// Part of the stand-in for the backup agent service: /localcopy (the local backup copy's folder and retention).
package com.jalvelio.stubs.agent;

import com.google.common.base.Strings;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.localcopy.LocalCopyTransferModel;
import com.jalvelio.util.os.OperatingSystem;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stored in localcopy.json (the share password too); GET never returns the password, a model without one keeps the
 * stored password of the same user. A network path (\\server\share or //server/share) is checked as far as this
 * machine can: its server must be known and, when the model says so, credentials given; only on Windows is the
 * share itself checked like a local folder.
 */
class LocalCopyEndpoints {

    private static final String TITLE = "Local copy";
    private static final Pattern NETWORK_PATH = Pattern.compile("(?:\\\\\\\\|//)([^\\\\/]+)[\\\\/]([^\\\\/]+)([\\\\/].*)?");

    private final File file;

    LocalCopyEndpoints(File stateDir) {
        file = new File(stateDir, "localcopy.json");
    }

    void register(Router router) {
        router.get("/localcopy/supported", request -> Boolean.TRUE);
        router.get("/localcopy/model", request -> {
            LocalCopyTransferModel model = load();
            CredentialsModel credentials = model.getCredentials().orElse(null);
            return new LocalCopyTransferModel.Builder(model)
                    .credentials(credentials == null ? null : new CredentialsModel(credentials.getUsername())).build();
        });
        router.put("/localcopy/model", request -> {
            LocalCopyTransferModel model = withStoredPassword(request.body(LocalCopyTransferModel.class));
            check(model);
            AgentStub.save(file, model);
            return null;
        });
        router.post("/localcopy/model/validate", request -> {
            check(withStoredPassword(request.body(LocalCopyTransferModel.class)));
            return "OK";
        });
    }

    LocalCopyTransferModel load() throws IOException {
        return AgentStub.load(file, LocalCopyTransferModel.class,
                new LocalCopyTransferModel(false, false, "", null, false, 1));
    }

    private LocalCopyTransferModel withStoredPassword(LocalCopyTransferModel model) throws IOException {
        CredentialsModel given = model.getCredentials().orElse(null);
        if (given == null || given.getPassword() != null) {
            return model;
        }
        CredentialsModel stored = load().getCredentials().orElse(null);
        if (stored != null && given.getUsername() != null && given.getUsername().equals(stored.getUsername())) {
            return new LocalCopyTransferModel.Builder(model).credentials(stored).build();
        }
        return model;
    }

    /** A disabled local copy needs no folder. */
    private static void check(LocalCopyTransferModel model) {
        if (!model.isEnabled()) {
            return;
        }
        if (model.getCopiesToKeep() < 1 || model.getCopiesToKeep() > 999) {
            throw HttpError.invalid(TITLE, "The number of copies to keep must be from 1 to 999.");
        }
        String path = Strings.nullToEmpty(model.getPath()).trim();
        if (path.isEmpty()) {
            throw HttpError.invalid(TITLE, "Choose the folder for the local copy.");
        }
        Matcher network = NETWORK_PATH.matcher(path);
        if (model.isNetworkPath() && !network.matches()) {
            throw HttpError.invalid(TITLE, "\"" + path + "\" is not a network path such as \\\\server\\share.");
        }
        if (network.matches()) {
            if (model.isCredentialsEnabled() && model.getCredentials()
                    .filter(c -> !Strings.isNullOrEmpty(c.getUsername()) && !Strings.isNullOrEmpty(c.getPassword()))
                    .isEmpty()) {
                throw HttpError.invalid(TITLE, "The network location " + path + " needs a user name and a password.");
            }
            try {
                InetAddress.getByName(network.group(1));
            } catch (UnknownHostException e) {
                throw HttpError.invalid(TITLE, "The server \"" + network.group(1) + "\" of " + path + " cannot be found.");
            }
            if (!OperatingSystem.isWindows()) {
                return;
            }
        }
        File folder = new File(path);
        if (!folder.isAbsolute()) {
            throw HttpError.invalid(TITLE, "The folder must be a full path: " + path);
        }
        if (!folder.exists()) {
            throw HttpError.invalid(TITLE, "The folder " + path + " does not exist.");
        }
        if (!folder.isDirectory()) {
            throw HttpError.invalid(TITLE, path + " is not a folder.");
        }
        try {
            File probe = File.createTempFile("localcopy", ".probe", folder);
            probe.delete();
        } catch (IOException e) {
            throw HttpError.invalid(TITLE, "The folder " + path + " cannot be written to.");
        }
    }
}
