package com.jalvelio.dto.schedule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// No member is used by the visible code (its shape belongs to UiScheduleModel); the annotation lets Jackson write it as {}.
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleTransferModel {
}
