package com.jalvelio.ui.folders;

import static com.jalvelio.agentframework.util.Shortcuts.$S;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.common.StringUtilities;
import com.jalvelio.ui.ResourcePath;
import com.jalvelio.ui.VetoException;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.ui.validation.ValidationException;
import com.jalvelio.util.file.FileIterationCallback;
import com.jalvelio.util.file.FileUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Provides the operations needed to manage moving the working folders
 * between two locations on the file system. 
 * This isn't meant to handle anything regarding the tab 
 * where the user interacts with this, just as controller for the operations 
 * needed to move the disk directories.
 *
 */
class WorkingFolderHelper {

    private final Component parent;
    
    /** 
     * The repository the logs and 'history' folders are pulled from. 
     */
    private final ResourcePath resourcePath;
    
    private final UiSettings settings;
    
    private final FileChooserFactory fileChooserFactory;
    
    /**
     * Constructor for the WorkingFolderHelper.
     * 
     * @param parent The parent component that will be used to show any dialogs. <em>(Required)</em>
     * @param res Object that contains the file/directory references we use to do the moving. <em>(Required)</em>
     * @param settings User settings in which the new database and log locations are stored. <em>(Required)</em>
     * @param fileChooserFactory Factory for the folder chooser dialog. <em>(Required)</em>
     */
    WorkingFolderHelper( final Component parent, 
                         final ResourcePath res, 
                         final UiSettings settings,
                         final FileChooserFactory fileChooserFactory ) {
        this.parent = parent;
        this.resourcePath = res;
        this.settings = settings;
        this.fileChooserFactory = fileChooserFactory;
    }
    
    /**
     * Show the choose-folder dialog
     * @param folderField Text field holding the folder path; updated with the chosen folder
     */
    void chooseFolder( JTextField folderField ) {
        // Only directories can be chosen. The field's current path is pre-selected, and the field
        // changes only on approval.
        JFileChooser chooser = this.fileChooserFactory.createFileChooser();
        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        FileChooserUtils.selectFile( chooser, folderField.getText() );
        int choice = chooser.showOpenDialog( this.parent );
        if ( choice == JFileChooser.APPROVE_OPTION )
            folderField.setText( chooser.getSelectedFile().getAbsolutePath() );
    }

    /**
     * Validates the target directory path is not blank and not the same as the source
     * @param source The current directory
     * @param target The new directory
     * @return True if target is different from source
     * @throws ValidationException If the target directory is blank
     */
    boolean validateDirs( String source, String target ) throws ValidationException {
        // Only the target is checked for blank. It is trimmed, but the source is not.
        if ( StringUtilities.isBlank( target ) )
            throw new ValidationException( $S("D_U_P_Must_specify_a_location") );
        File sourceDir = new File( source );
        File targetDir = new File(target.trim());
        // File.equals compares pathnames without resolving them, so a relative and an absolute
        // path to the same folder count as different. A false result means there is nothing to
        // move.
        return !sourceDir.equals(targetDir);
    }

    /**
     * Moves the database 'history' folder to the working folder specified by 'target'
     * @param target The working folder
     * @return True if moved
     * @throws ValidationException If user specifies an existing file and not a directory
     *                             or the new directory can't be created
     * @throws VetoException If the database directory setting cannot be stored
     */
    boolean moveDataFolder(String target) throws ValidationException, VetoException {
        final String history = "history";
        // The data lives in a "history" subfolder and is moved into a "history" subfolder of the
        // target. The setting stores the target itself: for target "/x/work", files go to
        // "/x/work/history" and DB_DIR becomes "/x/work".
        File sourceDir = Paths.get(resourcePath.getDataDir().getAbsolutePath(), history).toFile();
        File targetDir = new File(target.trim());
        File targetHistory = new File(targetDir, history);
        // The target folder is created before copying, so it stays in place even if the move then
        // fails.
        ensureDirectoryExists(targetHistory, $S("D_U_P_Db"));
        FileCopyParameters dbParams = createDataMoveParams(sourceDir, targetHistory);
        FileCopyTask dbTask = new MoveDatabaseTask(dbParams);
        // moveResource also returns true when the source is missing or equals the target, so the
        // setting is updated in those cases too.
        if (moveResource(this.parent, dbTask, $S("D_U_P_Db"))) {
            try {
                settings.setString(UserSetting.DB_DIR.getKey(), targetDir.getAbsolutePath());
            } catch (Exception ex) {
                // By this point the files have already been copied and the source deleted.
                throw new VetoException(ex);
            }
            return true;
        }
        // Shown after the error dialog that moveResource already displayed.
        JOptionPane.showMessageDialog(this.parent, $S("D_U_P_data_files_not_moved"), $S("Warning"), JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * Moves the regular log files (*.log and *.log_summary) to the working folder specified by 'target'
     * @param target The working folder
     * @param move Whether the existing log files should be moved
     * @return Always true
     * @throws ValidationException If user specifies an existing file and not a directory
     *                             or the new directory can't be created
     * @throws VetoException If the log directory setting cannot be stored
     */
    boolean moveLogsFolder( String target, boolean move ) throws ValidationException, VetoException {
        // Unlike the data move, the setting is stored before any files move and whatever the
        // move's outcome, so this method always returns true.
        File sourceDir = resourcePath.getLogDir();
        File targetDir = new File( target.trim() );
        ensureDirectoryExists(targetDir, $S("D_U_P_Logs"));
        try {
            settings.setString(UserSetting.LOG_DIR.getKey(), targetDir.getAbsolutePath());
        } catch (Exception ex) {
            throw new VetoException(ex);
        }
        // Non-recursive copy: only top-level files matching these patterns are moved.
        FileCopyParameters params = new FileCopyParameters(sourceDir, targetDir, false,
                                                           new String[] {"*.log", "*.log_summary"}, null);
        FileCopyTask logsTask = new FileCopyTask( params );
        if (move) {
            if (!moveResource(this.parent, logsTask, $S("D_U_P_Logs"))) {
                JOptionPane.showMessageDialog(this.parent, $S("D_U_P_Move_logs_manually"), $S("Warning"),
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
        return true;
    
    }

    /**
     * Helper method called by the move methods that pops the dialogs for progress and/or errors.
     * @param parentComponent The parent component
     * @param task The task that moves the data to the new location
     * @param resourceKey Key for the user-friendly resource we're moving
     * @return False if the move was attempted and could not be set up or completed, otherwise true.
     */
    private boolean moveResource( Component parentComponent, FileCopyTask task, String resourceKey ) {
        // Returns true without doing anything when both absolute paths are equal or the source
        // does not exist.
        File sourceDir = task.getParams().getFrom();
        File targetDir = task.getParams().getTo();
        MessageFormat mf = new MessageFormat("");
        boolean dirsEqual = sourceDir.getAbsolutePath().equals(targetDir.getAbsolutePath());
        boolean sourceExists = sourceDir.exists();
        if ( ! dirsEqual && sourceExists ) {
            String msg = null;
            try {
                // Setup failures are turned into user messages. For a NullPointerException, its
                // message "from" or "to" selects the template.
                task.configure();
            } catch (NullPointerException e) {
                if (e.getMessage().equals("from")) {
                    mf.applyPattern($S("D_U_P_Source_directory_is_null_TEMPLATE"));
                    msg = mf.format( new Object[] {resourceKey} );
                }
                else if (e.getMessage().equals("to")) {
                    mf.applyPattern($S("D_U_P_Target_directory_is_null_TEMPLATE"));
                    msg = mf.format( new Object[] {resourceKey} );
                }
                else {
                    mf.applyPattern($S("D_U_P_Directory_is_null_TEMPLATE"));
                    msg = mf.format( new Object[] {resourceKey} );
                }
            } catch (FileNotFoundException e) {
                mf.applyPattern($S("D_U_P_Directory_missing_TEMPLATE"));
                msg = mf.format(new Object[] {resourceKey}) + ": " + e.getMessage();
            } catch ( IllegalArgumentException e ) {
                mf.applyPattern($S("D_U_P_Directory_is_not_directory_TEMPLATE"));
                msg = mf.format( new Object[] {resourceKey} ) + ": " + e.getMessage();
            }
            // End the conversation if the arguments are bad in some way
            if ( msg != null ) {
                JOptionPane.showMessageDialog( parentComponent, msg, $S("Error"),
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }
            // owner is null when parentComponent is not inside a JDialog.
            JDialog owner = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, parentComponent);
            ProgressBox box = new ProgressBox(owner, task);
            box.setSize( 400, 100 );
            box.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
            box.setTitle( $S("D_U_P_Copying_files"));
            // The checks below read the task's result as soon as showBox returns.
            box.showBox(); 
            // When the copy to the new location is done, we
            // iterate that same structure and delete all the same dirs/files 
            // from the source.
            if ( ! (task.isSuccess() && task.isDone() ) ) {
                mf.applyPattern($S("D_U_P_Copy_incomplete_TEMPLATE"));
                msg = mf.format( new Object[] { resourceKey } );
                JOptionPane.showMessageDialog( parentComponent, msg, $S("Error"),
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }
            // Pre-order iteration of the source dir will delete these files
            FileIterationCallback callback = file -> {
                // This block is a no-op when we hit the target directory
                if ( targetDir.equals( file ) )
                    return false;
                // The result of each delete is ignored here. Overall success comes from
                // eachFilePreOrder.
                file.delete();
                return true;
            };
            // Uses the same recursion flag and filter as the copy, so only the copied files are
            // removed.
            boolean deleted = FileUtils.eachFilePreOrder( sourceDir, callback, task.getParams().isRecursive(),
                                                          task.getFilter() );
            // Skipped when the target lies inside the source, since the source then still holds
            // the new copy.
            if ( task.getParams().isRecursive() && ! targetDir.getAbsoluteFile().toPath().startsWith( sourceDir.getAbsoluteFile().toPath() ) )
                deleted &= FileUtils.deleteEmptyDirs( sourceDir );
            // A failed deletion is reported, but the move still returns true because the copy is
            // complete.
            if ( ! deleted ) {
                mf.applyPattern($S("D_U_P_Previous_dir_not_deleted_TEMPLATE"));
                msg = mf.format(new Object[] {resourceKey});
                JOptionPane.showMessageDialog( parentComponent, msg, $S("Error"),
                        JOptionPane.ERROR_MESSAGE );
            }
        }
        return true;
    }

    /**
     * Makes sure that a directory will be available at the specified location.
     * This will attempt to create the directory if none exists.
     * @param targetDir The directory name for which we need to ensure existence
     * @param resourceKey Key for the user-friendly resource that we're creating
     * @throws ValidationException If the new working folder is actually an existing file
     *                             or cannot be created
     */
    private void ensureDirectoryExists(File targetDir, String resourceKey) throws ValidationException {
        MessageFormat mf = new MessageFormat("");
        // An existing directory is accepted as is. An existing file is rejected, and a missing
        // path is created along with its parents.
        if (targetDir.exists()) {
            // This is invalid (the user specified an existing file instead of a directory)
            if (!targetDir.isDirectory()) {
                mf.applyPattern($S("D_U_P_Directory_is_a_file_TEMPLATE"));
                String warningMsg = mf.format(new Object[] {resourceKey});
                throw new ValidationException(warningMsg);
            }
        } else if (!targetDir.mkdirs()) {
            // Here the user specified something which didn't exist, so try to create
            mf.applyPattern($S("D_U_P_Cannot_create_directory_TEMPLATE"));
            // This message names the path rather than the resource key.
            String errorMsg = mf.format(new Object[] {targetDir.getAbsolutePath()});
            throw new ValidationException(errorMsg);
        }
    }

    /**
     * Creates the file copy parameters object to be used when copying/moving data files to a new destination.
     * @param from Source directory
     * @param to Target directory
     * @return FileCopyParameters instance
     */
    private FileCopyParameters createDataMoveParams(File from, File to) {
        // Recursive with no filter, so the whole history tree is copied.
        return new FileCopyParameters(from, to, true, null, null);
    }
}
