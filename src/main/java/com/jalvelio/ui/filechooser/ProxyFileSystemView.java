/*
 * Presents the agent machine's file system to Swing's JFileChooser by answering each
 * FileSystemView query with a REST call to url plus an operation name: roots, home, list, entry or
 * mkdir. Each answer is a BrowseEntry wrapped in a RemoteFile, whose exists, isDirectory, isFile,
 * length and lastModified report the agent's values and not the local disk's. Paths travel as an
 * encoded "path" query parameter. Roots are fetched once and cached; every other query asks the
 * agent again, so one chooser action can cost several requests.
 */
package com.jalvelio.ui.filechooser;

import com.jalvelio.dto.browse.BrowseEntry;
import com.jalvelio.ui.images.UiImages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The agent machine's file system, read through {@code <url>roots|home|list|entry|mkdir}. Its files are
 * {@link RemoteFile}s whose attributes come from the agent, not from the local disk.
 */
public class ProxyFileSystemView extends FileSystemView {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyFileSystemView.class);
    /**
     * Base name for createNewFolder; clashes get a numeric suffix, e.g. NewFolder.1.
     */
    private static final String NEW_FOLDER = "NewFolder";

    /**
     * Operation names are appended with no separator added, so this prefix must already end where
     * the operation name starts.
     */
    private final String url;
    private final RestTemplate restTemplate;
    /**
     * Filled on the first getRoots call; volatile so a value set on one thread is seen on others.
     */
    private volatile File[] roots;

    // UiImage has no file or folder image: icons are the look and feel's
    public ProxyFileSystemView(String url, RestTemplate restTemplate, UiImages uiImages) {
        this.url = url;
        this.restTemplate = restTemplate;
    }

    @Override
    public File[] getRoots() {
        // A null answer becomes an empty array through remote(), and that empty array is cached as
        // well, so it is not fetched again.
        if (roots == null) {
            roots = remote(restTemplate.getForObject(url + "roots", BrowseEntry[].class));
        }
        // A copy, so a caller that changes the array cannot change the cache.
        return roots.clone();
    }

    @Override
    public File getHomeDirectory() {
        // No caching: each call, including each getDefaultDirectory call, costs one request.
        return new RemoteFile(restTemplate.getForObject(url + "home", BrowseEntry.class));
    }

    @Override
    public File getDefaultDirectory() {
        return getHomeDirectory();
    }

    @Override
    public File[] getFiles(File dir, boolean useFileHiding) {
        try {
            // The directory's path string is sent as given; a null body gives an empty array.
            File[] files = remote(restTemplate.getForObject(uri("list", dir.getPath()), BrowseEntry[].class));
            // With hiding on, only names starting with a dot are dropped (RemoteFile.isHidden),
            // whatever the agent's system marks as hidden.
            return useFileHiding ? Arrays.stream(files).filter(f -> !f.isHidden()).toArray(File[]::new) : files;
        } catch (RestClientException e) {
            LOGGER.warn("Could not list {}", dir, e);
            return new File[0];
        }
    }

    @Override
    public File getParentDirectory(File dir) {
        // Stops at null, at a cached root, or at a path with no parent part, such as "/".
        if (dir == null || isRoot(dir) || dir.getParent() == null) {
            return null;
        }
        // The parent comes back from the agent as an entry, so it carries remote attributes too.
        return createFileObject(dir.getParent());
    }

    @Override
    public File createFileObject(String path) {
        // One "entry" request per call; unlike getFiles, a RestClientException propagates from
        // here.
        return new RemoteFile(restTemplate.getForObject(uri("entry", path), BrowseEntry.class));
    }

    @Override
    public File createFileObject(File dir, String filename) {
        // new File(dir, filename) joins the parts with the local platform's separator; a null dir
        // sends the filename alone.
        return createFileObject(dir == null ? filename : new File(dir, filename).getPath());
    }

    @Override
    public boolean isRoot(File f) {
        // File.equals compares abstract paths by the local platform's rules; the first call also
        // triggers the roots fetch.
        return f != null && Arrays.asList(getRoots()).contains(f);
    }

    @Override
    public Boolean isTraversable(File f) {
        // A plain File is first turned into a RemoteFile, so the directory flag comes from the
        // agent.
        return f != null && (f instanceof RemoteFile ? f : createFileObject(f.getPath())).isDirectory();
    }

    @Override
    public String getSystemDisplayName(File f) {
        if (f == null) {
            return null;
        }
        // Roots such as "/" have an empty name, so their full path is shown instead.
        return f.getName().isEmpty() ? f.getPath() : f.getName();
    }

    @Override
    public Icon getSystemIcon(File f) {
        // Uses the look and feel's generic folder or file icon, chosen by the agent's directory
        // flag.
        return f == null ? null : UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
    }

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        if (containingDir == null) {
            throw new IOException("Containing directory is null");
        }
        try {
            File folder = createFileObject(containingDir, NEW_FOLDER);
            // Probes NewFolder, then NewFolder.1, NewFolder.2 and so on, with one entry request
            // each, until the agent reports a name that does not exist.
            for (int i = 1; folder.exists(); i++) {
                folder = createFileObject(containingDir, NEW_FOLDER + "." + i);
            }
            // mkdir is a POST with no body; the agent's entry for the new folder becomes the
            // result.
            return new RemoteFile(restTemplate.postForObject(uri("mkdir", folder.getPath()), null, BrowseEntry.class));
        } catch (RestClientException e) {
            // REST failures become IOException, the only checked exception this method declares.
            throw new IOException(e.getMessage(), e);
        }
    }

    private URI uri(String operation, String path) {
        // encode() before buildAndExpand encodes the value strictly as a query value, e.g. path "a
        // b&c" is sent as "a%20b%26c" and cannot split the query.
        return UriComponentsBuilder.fromHttpUrl(url + operation).queryParam("path", "{path}").encode()
                .buildAndExpand(path).toUri();
    }

    private static File[] remote(BrowseEntry[] entries) {
        // Keeps the agent's order; a null body gives an empty array.
        return entries == null ? new File[0] : Arrays.stream(entries).map(RemoteFile::new).toArray(File[]::new);
    }

    /** A file of the agent machine: attributes from its {@link BrowseEntry}. */
    static class RemoteFile extends File {

        private static final long serialVersionUID = 1L;

        /**
         * Holds the agent's attributes; transient, so they are left out of a serialized
         * RemoteFile.
         */
        private final transient BrowseEntry entry;

        RemoteFile(BrowseEntry entry) {
            // The agent's path becomes the File path, so getName and getParent split it by the
            // local platform's separator rules.
            super(entry.getPath());
            this.entry = entry;
        }

        @Override
        public boolean exists() {
            return entry.exists();
        }

        @Override
        public boolean isDirectory() {
            return entry.isDirectory();
        }

        @Override
        public boolean isFile() {
            // Anything that exists and is not a directory counts as a file.
            return entry.exists() && !entry.isDirectory();
        }

        @Override
        public boolean isHidden() {
            return getName().startsWith(".");
        }

        @Override
        public long length() {
            return entry.getLength();
        }

        @Override
        public long lastModified() {
            return entry.getLastModified();
        }
    }
}
