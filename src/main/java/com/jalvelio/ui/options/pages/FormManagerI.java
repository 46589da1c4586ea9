package com.jalvelio.ui.options.pages;

/**
 * Form manager.
 */
public interface FormManagerI {
  /**
   * Load values into form
   */
  void load();

  /**
   * Allow user to interact with form fields, if required.
   */
  void enableControls();

  /**
   * Saves the form into its model and validates it.
   */
  AbstractOptionsPage.Saver saver();

}
