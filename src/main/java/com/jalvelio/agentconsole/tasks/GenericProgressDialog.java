package com.jalvelio.agentconsole.tasks;

import com.jalvelio.agentframework.logging.AbstractFileLogger;
import com.jalvelio.agentframework.logging.UserLog;
import com.jalvelio.agentframework.tasks.CompoundTask;
import com.jalvelio.agentframework.tasks.GenericTask;
import com.jalvelio.agentframework.tasks.dto.TaskDto;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.AnalysisProgress;
import com.jalvelio.dto.tasks.BackupProgress;
import com.jalvelio.dto.tasks.LogDeletionProgress;
import com.jalvelio.dto.tasks.RestoreProgress;
import com.jalvelio.dto.tasks.RestoreSourcePreparationProgress;
import com.jalvelio.dto.tasks.RollupProgress;
import com.jalvelio.dto.tasks.SizeCalcProgress;
import com.jalvelio.dto.tasks.SummaryProgress;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusValueVisitor;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.util.text.HtmlUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** a modal progress window that runs the GenericTask in a background thread */
class GenericProgressDialog
        extends JDialog
        implements ActionListener, ProgressWindowI {

    private static final Logger LOGGER = LoggerFactory.getLogger( GenericProgressDialog.class );

    /**
     * Fixed dialog size, applied after pack() and therefore replacing the packed size.
     */
    private static final Dimension NORMAL = new Dimension(440,440);
    
    private static final long serialVersionUID = 8545220543460362292L;
    
    private GenericProgressPane progressPane; //progress info scrollable pane
    private boolean             hideable = true;
    private HideListener        hideListener;
    private JProgressBar        progressBar, currentProgress; //progress bar of the entire task, progress bar of current subtask
    private JButton             stopButton, hideButton;
    /**
     * These flags are read by the 200 ms timer and by the delayed show timer.
     */
    private volatile boolean finished = false,stopped = false, canceled = false; //to indicate that job in thread was finished, stopped or canceled
    private Thread              workThread; //background thread that performs the agent task
    private CompoundTask        task; //task to run
    private Timer               timer; //timer polling the task progress

   
    private AtomicBoolean started = new AtomicBoolean(); //flag if Agent job was started
    private boolean shown = false; //flag if the dialog has been shown
    /**
     * Starts with one permit. startTaskInBackground drains it before waiting, so only a later hide
     * releases the waiter.
     */
    private final Semaphore waitForTask = new Semaphore( 1 ); //semaphore released when the dialog is hidden
    private final Component owner;
    private com.jalvelio.agentframework.logging.Logger logger;
    private Dimension size = NORMAL;
    private boolean autoClose = false;
    private boolean okToClose = false; // set after task is done
    private boolean cannotCancel = false; // set via setCannotCancel()
    private final StringResource strRes;

    private final String cancelMessageKey = "ui.tasks.gpd.confirm.cancel.generic";

    /** Constructor */
    GenericProgressDialog( Dialog owner, String title, boolean hideable, UiGraphics uiGraphics, StringResource strRes ) {
        // Modal dialog: setVisible(true) blocks its caller until the dialog is hidden.
        super( owner, title, true );
        this.owner = owner;
        this.hideable = hideable;
        this.strRes = strRes;
       	init( uiGraphics );
    } // GenericProgressDialog(Dialog)

    /** Constructor */
    GenericProgressDialog( Frame owner, String title, boolean hideable, UiGraphics uiGraphics, StringResource strRes ) {
        super( owner, title, true );
        this.owner = owner;
        this.hideable = hideable;
        this.strRes = strRes;
       	init( uiGraphics );
    } // GenericProgressDialog(Frame)
    
    /** common initialization of constructors */
    protected void init( UiGraphics uiGraphics ) {
        // Built with a null UserLog; messages from this logger go only to the progress pane.
        logger = new LoggerImpl( null ); // just a stub
        initComponent( uiGraphics );  //init this frame UI
        setSize( size );
        
        // closing by the user is only honoured once the task is done
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        // Closing goes through the same "Ok" action as the button, so hiding and dispose always
        // happen together.
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if ( okToClose )
                    actionPerformed( new ActionEvent( this, 0, "Ok" ) );
            } // windowClosing()

            @Override
            public void windowOpened( WindowEvent we ) {
                // If startTaskInBackground has already started the task, the started flag makes
                // this a no-op.
                startTask();
            } // windowOpened
          } );
    } // init()
    
    /** show the dialog 
     * calling setVisible(false) releases the semaphore that startTaskInBackground() waits on
     * calling setVisible(true) marks the dialog as shown, closeable at once if the task has ended
     **/
    @Override
    public void setVisible(boolean state) {
        if ( state ) {
            shown = true;
            // If the task ended before the first show, the dialog can be closed straight away.
            okToClose = finished;
            setLocationRelativeTo( owner );
        } 
        super.setVisible( state );
        // Released after the dialog is hidden, so the waiting thread resumes only then. Every hide
        // adds a permit, even when no thread is waiting.
        if ( !state )
            waitForTask.release();
    } // setVisible()

    private void setProgress(JProgressBar progressBar, TaskProgress progress) {
        if ( progress == null ) {
            // A maximum of 0 with an empty string shows an empty bar for progress types without
            // figures.
            progressBar.setMaximum(0);
            progressBar.setValue(0);
            progressBar.setString("");
        }
        else {
            // Percent scale. Replaces the initial maximum of 10 on the first tick.
            progressBar.setMaximum(100);
            progressBar.setValue(TaskDto.toPercentComplete(progress));
            progressBar.setString(HtmlUtils.htmlToNormalText(progress.getMessage()));
        }
    }
    
    /** Listener for controls and timers */
    @Override
    public void actionPerformed( final ActionEvent e ) {
        boolean closeNow = false;
        // Timer ticks arrive on the event dispatch thread every 200 ms.
        if ( e.getSource() == timer ) { // progress update
            task.getTaskProgress().accept(new TaskStatusValueVisitor() {
                @Override
                public void visit(TaskStatusGenericProgress subject) {
                    setProgress(progressBar,subject.getProgress());
                    setProgress(currentProgress,null);
                }

                @Override
                public void visit(TaskStatusCompoundProgress subject) {
                    setProgress(progressBar,subject.getAllProgress());
                    // The subtask bar is filled only when the task asks for it, otherwise it is
                    // cleared.
                    setProgress(currentProgress,task.isDisplaySubTaskProgress() ? subject.getSubProgress() : null);
                }

                @Override
                public void visit(BackupProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null);
                }

                @Override
                public void visit(RestoreProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null);
                }

                @Override
                public void visit(SizeCalcProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null);
                }

                @Override
                public void visit(RollupProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null); 
                }

                @Override
                public void visit(RestoreSourcePreparationProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null); 
                }

                @Override
                public void visit(SummaryProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null); 
                }

                @Override
                public void visit(AnalysisProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null); 
                }

                @Override
                public void visit(LogDeletionProgress subject) {
                    setProgress(progressBar,null);
                    setProgress(currentProgress,null); 
                }});
                
            
            // While cancellation is blocked or the transaction state is 1, Stop stays disabled.
            // Once the button reads "Ok", the else branch leaves it alone, and after a cancel it
            // stays disabled.
            if ( cannotCancel || task.getTaskTransactionState() == 1 )
                stopButton.setEnabled( false );
            else if ( !"Ok".equals( stopButton.getActionCommand() ) )
                stopButton.setEnabled( !canceled );

            // The work thread has ended: the bar is filled, the timer stopped and the button
            // switched to "Ok" on this tick.
            if ( ! workThread.isAlive() ) {
                progressBar.setValue( progressBar.getMaximum() );
                timer.stop();
                progressThreadCompleted();
                // With autoClose, success closes the dialog. A failure shows it if it was never
                // shown, so the log can be read.
                if ( autoClose ) {
                    if ( task.wasTaskSuccessful() ) {
                        closeNow = true;
                    } else if ( ! shown )
                        setVisible( true );
                } // if
                okToClose = true;
            } // if
            repaint();
        } // if
        else { // a button is pushed
            String s = e.getActionCommand(); 

            if ( s.startsWith( "Stop" ) ) { // from method initComponent() 
                if ( confirmBox( strRes.getString( cancelMessageKey ),strRes.getString( "ui.tasks.gpd.confirm.cancel.title" ), this ) ) {  
                    if ( !finished ) {
                        LOGGER.debug("Stop called from progress dialog");
                        // The stop messages are logged only once, even if cancel is confirmed
                        // again.
                        if (!stopped) {
                            logger.prlogErr(strRes.getString("ui.tasks.interrupted.by.user"));
                            logger.prlog(strRes.getString("ui.tasks.gpd.stopping"));
                            stopped = true;
                        }
                        stopButton.setEnabled(false);
                        hideButton.setEnabled(false);
                        // The thread is interrupted only when cancelTask agrees, but canceled is
                        // recorded either way.
                        if (task.cancelTask()) {
                            // if the task says it's ok to do this, then interrupt the work thread.
                            workThread.interrupt();
                        }
                        // remember that the user canceled the task
                        canceled = true;
                    } // if
                } // if 'yes'
            } else if ( s.equals( "Hide" ) ) {
                    // Requires addHideListener to have been called before Hide is pressed.
                    hideListener.hidePerformed();
            } else if ( s.equals( "Ok" ) ) {
                setVisible( false );
                dispose();
            } // if
        } // if
        // Closing is deferred until after the branch so the tick's handling finishes first.
        if ( closeNow ) {
            setVisible( false );
            dispose(); // release native resources
        }
    } // actionPerformed()

    
    /** shows yes/no message box;   returns true if 'yes' is clicked */
    public boolean confirmBox( Object msg, String title, Component owner ) {
        Object[] options = { strRes.getString( "ui.tasks.yes" ), strRes.getString( "ui.tasks.no" ) };
        // "No" is the default, and closing the box does not count as yes.
        return JOptionPane.showOptionDialog(owner,msg, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[1]) == JOptionPane.YES_OPTION;
    }

    /** finalizes UI at the end of the background thread */
    @Override
    public void progressThreadCompleted() {
        // Also read by the delayed show timer in startTaskInBackground.
        finished = true;
        stopButton.setEnabled( true );
        stopButton.setText( strRes.getString( "ui.ok" ) );
        stopButton.setActionCommand( "Ok" );
        stopButton.grabFocus();
        getRootPane().setDefaultButton( stopButton );
        hideButton.setVisible( false );
        if ( stopped )
            logger.prlog( strRes.getString( "ui.tasks.gpd.stopped" ) );
    } // progressThreadCompleted()

    
    /**  initializes controls of the frame */
    private void initComponent(UiGraphics uiGraphics ) {
        JPanel pane = new JPanel(new BorderLayout());

        progressPane = new GenericProgressPane(uiGraphics);
        JScrollPane sp = new JScrollPane( progressPane );
        sp.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        sp.setPreferredSize( new Dimension( 300, 304 ) );
        pane.add( sp, BorderLayout.CENTER );
 
        // The initial maximum of 10 is replaced by setProgress on the first timer tick.
        progressBar = new JProgressBar( 0, 10 );
        progressBar.setStringPainted(true);
        progressBar.setValue( 0 );
        pane.add( progressBar, BorderLayout.NORTH );

        // The subtask bar shortens long strings in the middle instead of clipping the edges.
        currentProgress = new EnhancedJProgressBar( 0, 10 );
        currentProgress.setStringPainted(true);
        currentProgress.setValue( 0 );
        JLabel statusLabel = new JLabel( "" );
        JPanel p = new JPanel( new FlowLayout(FlowLayout.LEFT));
        p.add( statusLabel );
        pane.add( p, BorderLayout.SOUTH );        
        
        // Master progress bar at the top, current subtask bar below the log panel        
        p = new JPanel( new BorderLayout() );
        p.add( pane, BorderLayout.CENTER );
        p.add( currentProgress, BorderLayout.SOUTH );

        Box bottomBox = Box.createVerticalBox();
        JPanel buttonPanel = new JPanel( new FlowLayout() );
        stopButton = new JButton( strRes.getString( "ui.cancel" ) );
        // The mnemonic resource must be non-empty, or charAt(0) throws.
        stopButton.setMnemonic( strRes.getString( "ui.cancel.mnemonic" ).charAt( 0 ) );
        stopButton.addActionListener( this );
        buttonPanel.add( stopButton );

        hideButton = new JButton( strRes.getString( "ui.tasks.hide" ) );
        hideButton.addActionListener( this );
        if ( hideable )
            buttonPanel.add( hideButton );
            
        bottomBox.add( buttonPanel, BorderLayout.SOUTH );
        getRootPane().setDefaultButton( stopButton );
        // actionPerformed dispatches on these command strings, and "Stop" is matched by prefix.
        stopButton.setActionCommand( "Stop" );
        hideButton.setActionCommand( "Hide" );

        JPanel main = new JPanel( new BorderLayout(2, 2) );
        main.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
        main.add( p, BorderLayout.CENTER );
        main.add( bottomBox, BorderLayout.SOUTH );
        setContentPane( main );
        pack();
    } // initComponent

    /** Does nothing but appends log messages to the log pane */
    private class LoggerImpl extends AbstractFileLogger {

        LoggerImpl(UserLog userLog) {
            super( userLog );
        }


        @Override
        public void prlog(String str) {
            // The prefixes M:, E: and W: tag message, error and warning lines for the pane.
            progressPane.printlog( "M:" + str );
        } // prlog()

        @Override
        public void prlogErr( String str ) {
            progressPane.printlog( "E:" + str );
        } // prlogErr

        @Override
        public void prlogWarn(String str) {
            progressPane.printlog( "W:" + str );
        } // prlogWarn()

    } // class LoggerImpl()

    /** returns the logger that appends messages to the log pane */
    @Override
    public com.jalvelio.agentframework.logging.Logger getLogger() {
        return logger;
    } // getLogger()


    @Override
    public void setTask(CompoundTask task) {
        // Passing the same task again keeps the started state. A different task resets it so
        // startTask will run again.
        if ( this.task == task )
            return;
        started.set( false );
        this.task = task;
    } // setTask()


    @Override
    public synchronized void setTitle(String title) {
        super.setTitle( title );
    } // setTitle
    
    /** If autoClose is true, the dialog will auto-close after the task is done successfully. */
    @Override
    public void setAutoClose( boolean autoClose ) {
        this.autoClose = autoClose;
    }


    @Override
    public boolean isCanceled() {
        return canceled;
    } // isCanceled()

    /** blocks cancellation by the user while set */
    void setCannotCancel( boolean cannotCancel ) {
        // Must be called on the event dispatch thread, because it touches the button.
        assert SwingUtilities.isEventDispatchThread();
        this.cannotCancel = cannotCancel;
        // Only while the button still reads "Stop"; after it becomes "Ok" its state is not changed
        // here.
        if ( "Stop".equals( stopButton.getActionCommand() ) ) {
            boolean disabled;
            if (task==null)
                disabled = cannotCancel;
            else
                disabled = cannotCancel || task.getTaskTransactionState()==1;
            stopButton.setEnabled( ! disabled );
        }
    } // setCannotCancel( disabled )


    /** Runnable that runs the task in the background thread */
    private static class TaskRunner implements Runnable {

        private final GenericTask task;

        TaskRunner(GenericTask task) { this.task = task; }

        @Override
        public void run() {
            task.doTask();
        }
    }

    /** Starts the work thread and the progress timer, unless already started */
    private void startTask() {

        // getAndSet ensures the thread starts once, even though both windowOpened and
        // startTaskInBackground call this.
        if ( started.getAndSet( true ) ) // started was already
            return;
        
        workThread = new Thread( new TaskRunner(task), "ServiceMonitorThread" );
        // The timer's ticks go to actionPerformed, which polls the task's progress.
        timer = new Timer( 200, this );
        workThread.start(); //begin background work for AgentJob
        timer.start();
    }

    /** Starts the backgroundTask 
     * @throws InterruptedException to clear flag if the current thread gets interrupted
     */
    void startTaskInBackground() throws InterruptedException {
        // Throws once started; setTask with a different task clears the flag.
        if ( started.get() )
            throw new IllegalStateException( "task must not have been started" );
        startTask();
        // Removes the initial permit and any left over from earlier hides, so acquire blocks until
        // the next hide.
        waitForTask.drainPermits();
        SwingUtilities.invokeLater( () -> {
            // Shows the dialog after 750 ms unless it is already shown or the task finished with
            // autoClose, so short auto-closing tasks never appear.
            Timer timer = new Timer( 750, (e) -> {
              if ( finished && autoClose )
                return;
              else if ( !shown ) // still not shown
                  setVisible( true ); // show back the progress dialog
            } );
            timer.setRepeats( false );
            timer.start();
            
        } );
        // Must not run on the event dispatch thread: the show and the hide that releases the
        // permit both happen there.
        waitForTask.acquire(); //wait until the dialog is hidden
    } // startTaskInBackground()

    @Override
    public void addHideListener(HideListener listener) {
        this.hideListener = listener;
    }
    
} // class

// EOF
