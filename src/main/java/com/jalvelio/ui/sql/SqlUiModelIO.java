package com.jalvelio.ui.sql;

import com.jalvelio.dto.sql.SqlTransferModel;

import org.springframework.stereotype.Component;

@Component
public class SqlUiModelIO {

    /** @return true when no SQL Server database is selected for backup */
    public boolean isEmpty(SqlTransferModel model) {
        return model.getSelectedDatabases().isEmpty();
    }
}
