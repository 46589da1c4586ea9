/*
 * Runs a GenericTask on its own thread behind a modal progress dialog, polling the task's progress
 * every 500 ms with a Swing timer to update a label and bar, and hides the dialog once the worker
 * thread has ended. The constructor only creates the parts; showBox lays them out, starts thread
 * and timer, then shows.
 */
package com.jalvelio.ui.folders;

import com.jalvelio.agentframework.tasks.GenericTask;
import com.jalvelio.agentframework.tasks.dto.TaskStatusValueVisitorAdapter;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

class ProgressBox extends JDialog
    implements ActionListener {
    protected Component owner;
    protected JProgressBar progress;
    protected JLabel label;
    private Timer timer;
    protected GenericTask task;
    private Thread pThread;

    public ProgressBox(JDialog owner, final GenericTask task) {

        super(owner);
        this.owner = owner;
        setModal(true);

        this.task = task;
        // The timer calls actionPerformed on the event dispatch thread every 500 ms; this dialog
        // is its listener.
        timer = new Timer(500, this);
        this.label = new JLabel();
        this.progress = new JProgressBar();
    }

    public void showBox() {

        initComponents();
        pack();
        setLocationRelativeTo(owner);

        // Thread and timer start before setVisible, because showing a modal dialog blocks this
        // call until the dialog is hidden.
        pThread = new Thread(new TaskRunner());

        pThread.start();
        timer.start();
        super.setVisible(true);
    }

    private void initComponents() {
        JPanel panel = new JPanel(new BorderLayout(3, 3));

        JPanel top = new JPanel(new GridLayout(2, 1, 3, 10));

        top.add(label);

        // Only generic and compound progress set the initial message and maximum; any other status
        // kind leaves the label empty and the bar at its default range.
        TaskStatusValue taskProgress = task.getTaskProgress();
        taskProgress.accept(new TaskStatusValueVisitorAdapter() {

            @Override
            public void visit(TaskStatusGenericProgress subject) {

                TaskProgress status = subject.getProgress();
                label.setText(status.getMessage());
                // The long maximum is narrowed to int for the bar.
                progress.setMaximum((int) status.getMaximum());
            }

            @Override
            public void visit(TaskStatusCompoundProgress subject) {

                TaskProgress status = subject.getAllProgress();
                label.setText(status.getMessage());
                progress.setMaximum((int) status.getMaximum());
            }
        });
        top.add(progress);

        top.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));

        panel.add(top, BorderLayout.SOUTH);
        setContentPane(panel);
    }

    private void updateProgress(TaskProgress p) {
        label.setText(p.getMessage());
        progress.setValue((int) p.getPosition());
        progress.setMaximum((int) p.getMaximum());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        TaskStatusValue taskProgress = task.getTaskProgress();
        taskProgress.accept(new TaskStatusValueVisitorAdapter() {

            @Override
            public void visit(TaskStatusGenericProgress subject) {
                updateProgress(subject.getProgress());
            }

            @Override
            public void visit(TaskStatusCompoundProgress subject) {
                updateProgress(subject.getAllProgress());
            }
        });

        // The last poll updates the bar before this check, so the final state is shown; hiding the
        // dialog ends the blocked setVisible in showBox.
        if (!pThread.isAlive()) {
            timer.stop();
            setVisible(false);
        }
    }

    private class TaskRunner implements Runnable {

        @Override
        public void run() {
            // If doTask throws, the thread still ends, and the next timer tick closes the box.
            task.doTask();
        }
    }
}
