package com.jalvelio.ui.folders;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class FileChooserUtils {

	/**
	 * The canonical path resolves "." and ".." segments. If that fails with IOException, the
	 * absolute path is used instead.
	 */
	private static String fixPath(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return new File(path).getAbsolutePath();
		}
	}

	private static File getFile(String path) {
		// A null path is turned into an empty string, so File never gets null.
		return new File(fixPath(Strings.nullToEmpty(path)));
	}

	private static File setCurrentDirectory(JFileChooser popup, File pathFile) {
		// Walks up until it reaches an existing directory or runs out of parents. It returns where
		// it stopped, or null.
		for (; pathFile != null && !pathFile.isDirectory(); pathFile = pathFile.getParentFile()) {
		}
		popup.setCurrentDirectory(pathFile);
		return pathFile;
	}

	/**
	 * Sets the selected file of given {@link JFileChooser} in a way to hint the dialog to show given file path
	 * as focused/chosen.
	 * @param path given path of file possibly not existing and its parent directory to be used in JFileChooser
	 */
	public static void selectFile(JFileChooser popup, String path) {
		File pathFile = FileChooserUtils.getFile(path);
		File parentFile = pathFile.getParentFile();
		// set parent path as current
		File targetPath = FileChooserUtils.setCurrentDirectory(popup, parentFile);
		// if the parent directory exists, set the file as selected
		if (targetPath == parentFile) {
			popup.setSelectedFile(pathFile);
		}
	}

}
