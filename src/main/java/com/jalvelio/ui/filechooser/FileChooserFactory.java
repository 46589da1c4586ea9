package com.jalvelio.ui.filechooser;

import com.jalvelio.ui.folders.FileChooserUtils;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates file choosers over the agent machine's file system (the {@link FileSystemView} bean).
 */
@Component
public class FileChooserFactory {

    private final FileSystemView fileSystemView;

    @Autowired
    public FileChooserFactory(FileSystemView fileSystemView) {
        this.fileSystemView = fileSystemView;
    }

    public JFileChooser createFileChooser() {
        return new JFileChooser(fileSystemView);
    }

    /** Opens the chooser in the folder of the given path and selects the path if that folder exists. */
    public void selectFile(JFileChooser chooser, String path) {
        FileChooserUtils.selectFile(chooser, path);
    }
}
