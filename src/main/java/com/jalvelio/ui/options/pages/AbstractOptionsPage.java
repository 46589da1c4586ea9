/*
 * Saves an options page in a fixed order: focus moves off the current field, the page copies its
 * fields into the model on the Swing event thread, and then validation runs through the async
 * request service. The result goes to the caller's success or error handler.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.functional.CheckedRunnable;
import com.jalvelio.ui.AsyncRequestService;

import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractOptionsPage extends JPanel implements FormManagerI {
     private final AsyncRequestService asyncRequestService;

    protected AbstractOptionsPage(AsyncRequestService asyncRequestService) {
        this.asyncRequestService = asyncRequestService;
    }

    protected abstract void saveContentsToUiModel();

    protected void beforeValidateUiModel() {

    }
     protected abstract void validateUiModel() throws Exception;

    protected void afterValidateUiModel() {

    }

    @Override
    public Saver saver() {
        return new Saver();
    }

    public class Saver {
        public void save(Runnable successHandler, Consumer<Throwable> errorHandler) {
            transferFocus();
            // Both steps are queued with invokeLater in this order, so doValidate runs only after
            // saveContentsToUiModel has finished.
            SwingUtilities.invokeLater(AbstractOptionsPage.this::saveContentsToUiModel);
            SwingUtilities.invokeLater(() -> doValidate(successHandler, errorHandler));
        }

        void doValidate(Runnable successHandler, Consumer<Throwable> errorHandler) {
            beforeValidateUiModel();
            asyncRequestService.commandChain(CheckedRunnable.wrap(AbstractOptionsPage.this::validateUiModel))
                    .withSuccessHandler(() -> {
                // afterValidateUiModel runs on both success and failure, which pairs it with the
                // earlier beforeValidateUiModel. The failure path unwraps the throwable from
                // CheckedRunnable before the error handler sees it.
                afterValidateUiModel();
                successHandler.run();
            })
                    .withFailureHandler((Throwable throwable) -> {
                afterValidateUiModel();
                errorHandler.accept(CheckedRunnable.unpack(throwable));
            })
                    .start();
        }
     }
}
