/*
 * A modal Swing dialog that asks for the system password and, when the user confirms, uses sudo to
 * move update files from the relative monitor_updates folder into the Backup Monitor app bundle
 * and set their permissions. actionPerformed first checks the password with a harmless sudo
 * command. It then runs a mv followed by a chmod through runAdminBashCmd for the main binary and
 * for each listed resource file that exists. runAdminBashCmd feeds the password to sudo, waits for
 * the command and hands the process to logOutput. The password field is the only state shared
 * between building the dialog and handling the action.
 */
package com.jalvelio.agentconsole.main.tasks;

import static com.jalvelio.agentframework.util.Shortcuts.$S;

import com.jalvelio.util.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.log4j.Logger;

/**
 * This window displays a GUI field to enter the macos password
 * then moves the files in the folder monitor_updates into the Backup Monitor app. This performs the software update.
 */
public class UpdateMacMonitorDialogTask extends BaseDialog implements ActionListener {
    private static final Logger log = Logger.getLogger(UpdateMacMonitorDialogTask.class);
    /**
     * Created in initDialog and read in actionPerformed, so the constructor must finish building
     * the dialog before any action can fire.
     */
    private JPasswordField passwordField;

    /**
     * The layout is built here, and setModal(true) in initDialog makes a later setVisible(true)
     * block the caller until dispose is called.
     */
    public UpdateMacMonitorDialogTask(JFrame parent) {
        super(parent);
        initDialog();
    }

    private void initDialog(){
        final JLabel passwordLabel = new JLabel($S("Please_enter_system_password"));
        passwordField = new JPasswordField( 15 );
        passwordField.setEchoChar('*');
        // Registering the dialog on the field lets Enter in the field start the same update as the
        // Ok button.
        passwordField.addActionListener(this);

        final JPanel contentPane = new JPanel( new BorderLayout( 5, 5 ) );
        contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 5, 20 ));
        contentPane.add( passwordLabel, BorderLayout.WEST );
        contentPane.add( passwordField, BorderLayout.CENTER );


        final JButton okButton = new JButton( $S("Ok") );
        okButton.addActionListener( this );
        okButton.setMnemonic( $S("Ok").charAt(0) );
        okButton.setFocusable( true );

        //this is the button panel
        final JPanel buttonP = new JPanel( new FlowLayout() );
        buttonP.add( okButton );

        setTitle($S("Enter_password"));
        contentPane.add( buttonP, BorderLayout.SOUTH );
        setContentPane( contentPane );
        // The default button also lets Enter trigger Ok when focus is elsewhere in the dialog.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getParent());
        setModal(true);
    }

    /**
     * Prefixes the command with sudo -S so sudo reads the password from standard input, and runs
     * it through bash -c, so callers must quote any path containing spaces. It returns the exit
     * code, logs any nonzero result and shows it to the user only when showErrorDlg is true. IO
     * and interrupt errors propagate to actionPerformed.
     */
    private int runAdminBashCmd(String systemPassword, String bashCmd, boolean showErrorDlg) throws IOException, InterruptedException {
        String cmd = "sudo -S " + bashCmd;
        ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", cmd);
        Process process = processBuilder.start();
        // the password is handed to sudo on its standard input, never through the shell
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write((systemPassword + "\n").getBytes());
        }
        int exitCode = process.waitFor();
        // Output is read only after the process has exited, so logOutput sees whatever the process
        // left in its streams.
        logOutput(process);

        if(exitCode != 0){
            log.error("shell command failed: " + bashCmd + "\nExit code = " + exitCode);
            if (showErrorDlg) {
                JOptionPane.showMessageDialog(this, $S("Shell_command_failed") + ": " + bashCmd + "\nExit code = " + exitCode,
                        $S("Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return exitCode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // using monitor_updates folder, move the files to the Backup Monitor.app dir
        final String monitorAppContentsDir = "/Applications/Backup Monitor.app/Contents";

        //It just iterates over a set list of files in the monitor_updates folder
        final String systemPassword = new String(passwordField.getPassword());
        try {
            //first test the password by running 'echo test'
            int exitCode = runAdminBashCmd(systemPassword, "echo test", false);
            if(exitCode != 0){
                log.info("Wrong password entered");
                JOptionPane.showMessageDialog(this, $S("Invalid_password"),  $S("Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            String bashCmd = null;

            //if the monitor file is present, move it. Otherwise skip
            if(Files.exists(Paths.get("monitor_updates/monitor"))){

                // The destination is quoted because the app path contains a space. The source path
                // is resolved against the working directory.
                bashCmd = String.format("mv monitor_updates/monitor \"%s/MacOS/monitor\"", monitorAppContentsDir);
                exitCode = runAdminBashCmd(systemPassword, bashCmd, true);

                // For example, a file with mode 644 (rw-r--r--) becomes 755 (rwxr-xr-x): the owner
                // gains write and execute, and group and others gain execute.
                bashCmd = String.format("chmod u+wx,go+x,go-w \"%s/MacOS/monitor\"", monitorAppContentsDir);
                exitCode = runAdminBashCmd(systemPassword, bashCmd, true);

                //if chmod succeeded then delete the local monitor file
                if(exitCode == 0) {
                    Files.deleteIfExists(Paths.get("monitor"));
                }

            }

            // Each name is handled only if it exists under monitor_updates. Missing ones are
            // skipped without any message.
            final String[] monitorResourceFileNames = {
                    "backup5.icns", "icon2.png","icon3.png", "icon4.png", "icon5.png",
                    "icon6.png", "icon7.png", "vendor"};

            for(String resourceFileName : monitorResourceFileNames) {
                if(Files.exists(Paths.get("monitor_updates/"+resourceFileName))){
                    bashCmd = String.format("mv monitor_updates/%s \"%s/Resources/%s\"", resourceFileName, monitorAppContentsDir, resourceFileName);
                    exitCode = runAdminBashCmd(systemPassword, bashCmd, true);

                    bashCmd = String.format("chmod u+wx,go+x,go-w \"%s/Resources/%s\"", monitorAppContentsDir, resourceFileName);
                    exitCode = runAdminBashCmd(systemPassword, bashCmd, true);

                    //if chmod succeeded then delete the local monitor file
                    if(exitCode == 0) {
                        Files.deleteIfExists(Paths.get("monitor"));
                    }
                }
            }

            // Reached only when the password check passed and no exception was thrown. Nonzero mv
            // or chmod results show error dialogs but do not stop the loop or keep the dialog
            // open.
            dispose();



        }catch(Exception ex){
            log.error("Error executing monitor update", ex);
            // Restores the interrupt flag that waitFor cleared, so code further up the thread can
            // still see it.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // The dialog stays open after an exception, so the user can try again.
            JOptionPane.showMessageDialog(this, $S("Shell_command_failed") + ": " + ex.getMessage(), $S("Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Logs standard error first and then standard output, one line per log entry at info level.
     * The ready() guard stops reading as soon as no buffered data is available, so it does not
     * block on an open stream. Read failures are only logged and do not affect the exit code the
     * caller sees.
     */
    private void logOutput(Process process){
        try (BufferedReader errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                BufferedReader infoReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

            String line;
            while(errReader.ready() && (line = errReader.readLine()) != null){
                log.info("Executing UpdateMacMonitorDialogTask commands, error output: " + line);
            }

            while(infoReader.ready() && (line = infoReader.readLine()) != null){
                log.info("Executing UpdateMacMonitorDialogTask commands, info output: " + line);
            }

        }catch(Exception e){
            log.error("Error reading command output", e);
        }
    }
}
