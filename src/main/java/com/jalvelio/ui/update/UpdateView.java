package com.jalvelio.ui.update;

import com.jalvelio.agentconsole.main.tasks.UpdateMacMonitorDialogTask;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.TaskProgress;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

/** The progress of an agent update install in a small window, then its outcome (on the EDT). */
public class UpdateView {

    private final JFrame owner;
    private final StringResource strRes;
    private JDialog dialog;
    private JLabel message;
    private JProgressBar bar;

    public UpdateView(JFrame owner, StringResource strRes) {
        this.owner = owner;
        this.strRes = strRes;
    }

    public void showStarted() {
        close();
        message = new JLabel(strRes.getString("ui.update.started"));
        bar = new JProgressBar();
        bar.setIndeterminate(true);
        dialog = new JDialog(owner, strRes.getString("ui.update.title"));
        dialog.setLayout(new MigLayout("wrap 1, insets 12", "[300::, grow, fill]"));
        dialog.add(message);
        dialog.add(bar);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    public void showProgress(TaskProgress progress) {
        message.setText(progress.getMessage());
        bar.setIndeterminate(progress.getMaximum() <= 0);
        bar.setMaximum((int) Math.min(Integer.MAX_VALUE, progress.getMaximum()));
        bar.setValue((int) Math.min(Integer.MAX_VALUE, progress.getPosition()));
    }

    /** Says that the new version is in place and the console must be restarted (modal). */
    public void showSuccess() {
        close();
        JOptionPane.showMessageDialog(owner, strRes.getString("ui.update.success"), strRes.getString("ui.update.title"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows the agent's error (modal). */
    public void showFailure(String error) {
        close();
        JOptionPane.showMessageDialog(owner, strRes.format("ui.update.failed", error), strRes.getString("ui.update.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    /** macOS: asks for the system password and moves monitor_updates/ into the Backup Monitor app (modal). */
    public void showMacMonitorUpdate() {
        new UpdateMacMonitorDialogTask(owner).setVisible(true);
    }

    private void close() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
