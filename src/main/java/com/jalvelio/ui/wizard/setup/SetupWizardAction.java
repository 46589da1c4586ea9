package com.jalvelio.ui.wizard.setup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.wizard.account.AccountWizardService;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The first-run setup wizard (opened when the agent has no account; Tools → Wizards → Setup in dev mode): connects
 * the agent to a new or existing account; a success posts {@link SetupWizardCompletedEvent}.
 */
@org.springframework.stereotype.Component
public class SetupWizardAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final AccountWizardService wizardService;
    private final StringResource strRes;

    @Autowired
    SetupWizardAction(AccountWizardService wizardService, StringResource strRes) {
        super(strRes.getString("ui.menuitem.tools.wizards.setup"));
        this.wizardService = wizardService;
        this.strRes = strRes;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        wizardService.open(e.getSource() instanceof Component ? (Component) e.getSource() : null,
                strRes.getString("ui.wizard.setup.title"), new SetupWizardCompletedEvent());
    }
}
