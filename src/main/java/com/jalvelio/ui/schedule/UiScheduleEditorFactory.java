package com.jalvelio.ui.schedule;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UiScheduleEditorFactory {

    private final StringResource strRes;

    @Autowired
    UiScheduleEditorFactory(StringResource strRes) {
        this.strRes = strRes;
    }

    /** The profile locks come with each value set (UiScheduleModel.ProfileModel); the settings are not needed here. */
    public UiScheduleEditor create(UiSettingsTransaction settings) {
        return new UiScheduleEditor(strRes);
    }
}
