package com.jalvelio.ui.main;

import com.jalvelio.agentconsole.boot.GuiFatalErrorHandler;
import com.jalvelio.agentframework.locale.AppLocale;
import com.jalvelio.ui.app.UiAppArguments;
import com.jalvelio.ui.splash.Splash;
import com.jalvelio.ui.splash.SplashModel;

import java.util.Optional;

import javax.swing.SwingUtilities;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The program's start: the arguments, the splash, then the Spring context of {@code GuiConfig} (found by scanning
 * its package); {@link #start()} opens the main window on the EDT.
 */
public class UiMain {

  private final AnnotationConfigApplicationContext context;

  private UiMain(AnnotationConfigApplicationContext context) {
    this.context = context;
  }

  /** Empty when the start failed: the user has been told and the program ends. */
  public static Optional<UiMain> create(String[] args) {
    UiAppArguments arguments = new UiAppArguments(args);
    Splash splash = new Splash(AppLocale.getCurrent().getBrandBundle().getString("brandLongName"));
    SplashModel splashModel = new SplashModel(splash);
    SwingUtilities.invokeLater(() -> splash.setVisible(true));
    try {
      AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
      context.registerBean(UiAppArguments.class, () -> arguments);
      context.registerBean(SplashModel.class, () -> splashModel);
      context.scan("com.jalvelio.agentconsole.boot");
      context.refresh();
      return Optional.of(new UiMain(context));
    } catch (Throwable t) {
      Splash released = splashModel.release();
      if (released != null) {
        SwingUtilities.invokeLater(released::dispose);
      }
      GuiFatalErrorHandler.handleStartupException(t);
      return Optional.empty();
    }
  }

  public void start() {
    SwingUtilities.invokeLater(context.getBean(MainWindowStarter.class)::start);
  }
}
