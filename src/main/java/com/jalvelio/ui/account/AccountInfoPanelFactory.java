package com.jalvelio.ui.account;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.account.AccountDto;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccountInfoPanelFactory {

    private final StringResource strRes;

    @Autowired
    AccountInfoPanelFactory(StringResource strRes) {
        this.strRes = strRes;
    }

    /** The panel of the Backup account page, showing the account (or "unknown" when there is none). */
    public AccountInfoPanel createAccountPagePanel(Optional<AccountDto> account) {
        return new AccountInfoPanel(account, strRes);
    }
}
