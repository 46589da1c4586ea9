/*
 * Opens the main window once the splash screen has painted, then shows the start page if the
 * arguments name one. If creation fails, it hides and disposes the splash and reports the error as
 * a fatal startup problem.
 */
package com.jalvelio.ui.main;

import com.jalvelio.agentconsole.boot.GuiFatalErrorHandler;
import com.jalvelio.ui.app.UiAppArguments;
import com.jalvelio.ui.splash.Splash;
import com.jalvelio.ui.splash.SplashModel;

import javax.swing.SwingUtilities;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MainWindowStarter {

  private final UiAppArguments arguments;
  private final MainWindowFactory mainWindowFactory;
  private final SplashModel splashModel;

  @Autowired
  MainWindowStarter(MainWindowFactory mainWindowFactory, UiAppArguments arguments,
      SplashModel splashModel) {
    this.arguments = arguments;
    this.mainWindowFactory = mainWindowFactory;
    this.splashModel = splashModel;
  }

  public void start() {
    if (!splashModel.isPainted()) {
      // Re-schedule start until the splash screen has been painted.
      SwingUtilities.invokeLater(this::start);
      // Returning here matters, because the re-queued call will do the real work on a later pass
      // of the event queue.
      return;
    }
    try {
      MainWindow mainWindow = mainWindowFactory.create();
      arguments.getStartPage().ifPresent(mainWindow::showPage);
    } catch (Exception e) {
      // release() hands over the splash, which may be null, so it is hidden and disposed only when
      // present; the same possibly null reference is still passed to the handler.
      Splash splash = splashModel.release();
      if (splash != null) {
        splash.setVisible(false);
        splash.dispose();
      }
      GuiFatalErrorHandler.handleStartupException(splash, e);
    }
  }

}
