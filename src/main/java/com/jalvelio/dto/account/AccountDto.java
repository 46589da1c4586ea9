package com.jalvelio.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// No member is used by the GUI yet; the annotation lets Jackson write it as {} (an empty bean fails otherwise).
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDto {
}
