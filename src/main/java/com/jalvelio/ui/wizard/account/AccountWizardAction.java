/*
 * Menu action that opens the account wizard through AccountWizardService. It passes the triggering
 * component, so the wizard is placed over that component's window, together with the localized
 * title and a new completion event for each opening.
 */
package com.jalvelio.ui.wizard.account;

import com.jalvelio.common.StringResource;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Tools → Wizards → Account: connects the agent to another account, or reconnects it; a success posts
 * {@link AccountWizardCompletedEvent}.
 */
@org.springframework.stereotype.Component
public class AccountWizardAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final AccountWizardService wizardService;
    private final StringResource strRes;

    @Autowired
    AccountWizardAction(AccountWizardService wizardService, StringResource strRes) {
        super(strRes.getString("ui.menuitem.tools.wizards.account"));
        this.wizardService = wizardService;
        this.strRes = strRes;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A source that is not a Component gives null, and the service then opens the wizard with
        // no owner window.
        wizardService.open(e.getSource() instanceof Component ? (Component) e.getSource() : null,
                strRes.getString("ui.wizard.account.title"), new AccountWizardCompletedEvent());
    }
}
