// Part of the stand-in for the backup agent service: /browse/*, the agent machine's file system for the GUI.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.browse.BrowseEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;

class BrowseEndpoints {

    void register(Router router) {
        router.get("/browse/roots", request -> entries(File.listRoots()));
        router.get("/browse/home", request -> entry(new File(System.getProperty("user.home"))));
        router.get("/browse/entry", request -> entry(file(request)));
        router.get("/browse/list", request -> {
            File dir = file(request);
            File[] children = dir.listFiles();
            if (children == null) {
                throw HttpError.notFound("Not a folder: " + dir);
            }
            Arrays.sort(children);
            return entries(children);
        });
        router.post("/browse/mkdir", request -> {
            File dir = file(request);
            try {
                Files.createDirectory(dir.toPath());
            } catch (FileAlreadyExistsException e) {
                throw HttpError.invalid("Create folder", dir + " already exists.");
            } catch (NoSuchFileException e) {
                throw HttpError.invalid("Create folder", "The folder " + dir.getParent() + " does not exist.");
            } catch (IOException e) {
                throw HttpError.invalid("Create folder", "Cannot create the folder " + dir + ": " + e.getMessage());
            }
            return entry(dir);
        });
    }

    private static File file(Request request) {
        return new File(request.requireQuery("path")).getAbsoluteFile();
    }

    private static BrowseEntry[] entries(File[] files) {
        return Arrays.stream(files).map(BrowseEndpoints::entry).toArray(BrowseEntry[]::new);
    }

    static BrowseEntry entry(File file) {
        return new BrowseEntry(file.getPath(), file.isDirectory(), file.exists(), file.isFile() ? file.length() : 0,
                file.lastModified());
    }
}
