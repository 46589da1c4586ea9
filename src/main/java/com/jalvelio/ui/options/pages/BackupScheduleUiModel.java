/*
 * Model behind the backup schedule page; it keeps the schedule the user edits and saves it through
 * the REST endpoint. The schedule is fetched with a GET on first read and then cached, combined
 * with the profiled active flag and time read from the connected settings. updateScheduleModel
 * rebuilds a schedule with freshly read profiled values without caching it. setScheduleModel
 * replaces the cache, and commit sends it back with a PUT, turning an Expectation Failed reply
 * into a CouldNotSaveOptionsException that carries the server's ErrorInfo.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.dto.schedule.ScheduleTransferModel;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.schedule.HourMinute;
import com.jalvelio.ui.schedule.UiScheduleModel;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.SchedulerActiveSetting;
import com.jalvelio.ui.settings.SchedulerTimeSetting;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class BackupScheduleUiModel implements BackupSchedulePanel.Model  {

  private final RestTemplate restTemplate;
  private final RestEndPoint restEndPoint;
  private final ObjectMapper objectMapper;

  /**
   * Lazily filled cache; it is null until the first getScheduleModel or setScheduleModel, and
   * commit does nothing while it is null.
   */
  private UiScheduleModel model;
  private final ConnectedUiSettings settings;
  private final SchedulerTimeSetting schedulerTimeSetting;
  private final SchedulerActiveSetting schedulerActiveSetting;

  public BackupScheduleUiModel(RestTemplate restTemplate, RestEndPoint restEndPoint,
      ObjectMapper objectMapper, ConnectedUiSettings settings,
      SchedulerTimeSetting schedulerTimeSetting, SchedulerActiveSetting schedulerActiveSetting) {
    this.restTemplate = restTemplate;
    this.restEndPoint = restEndPoint;
    this.objectMapper = objectMapper;
    this.settings = settings;
    this.schedulerTimeSetting = schedulerTimeSetting;
    this.schedulerActiveSetting = schedulerActiveSetting;
  }

  @Override
  public UiScheduleModel getScheduleModel() {
    // Only the first read hits the server; later reads return the cached object, including any
    // value stored through setScheduleModel.
    if (model == null) {
      ScheduleTransferModel transfer = restTemplate
          .getForObject(restEndPoint.getBaseUri() + "/schedule", ScheduleTransferModel.class);
      Optional<Boolean> active = schedulerActiveSetting.getProfiledValue(settings);
      Optional<HourMinute> time = schedulerTimeSetting.getProfiledValue(settings);
      model = new UiScheduleModel(new UiScheduleModel.UserModel(transfer),
          new UiScheduleModel.ProfileModel(active, time));
    }
    return model;
  }

  @Override
  public UiScheduleModel updateScheduleModel(UiScheduleModel model) {
    Optional<Boolean> active = schedulerActiveSetting.getProfiledValue(settings);
    Optional<HourMinute> time = schedulerTimeSetting.getProfiledValue(settings);
    // The user part is round-tripped through toTransferModel while the profile part is read again
    // from settings, so profile changes made since the first load show up; the result is not
    // stored in the cache.
    return new UiScheduleModel(new UiScheduleModel.UserModel(model.toTransferModel()),
        new UiScheduleModel.ProfileModel(active, time));
  }

  @Override
  public void setScheduleModel(UiScheduleModel model) {
    // Null is rejected with a NullPointerException whose message is "model", so the cache cannot
    // be cleared back to null through this setter.
    this.model = Preconditions.checkNotNull(model, "model");
  }

  public void commit() {
    if (model == null) {
      return;
    }
    ScheduleTransferModel transferModel = model.toTransferModel();
    try {
      restTemplate
          .put(restEndPoint.getBaseUri() + "/schedule", transferModel);
    } catch (HttpClientErrorException ex) {
      // Only 417 Expectation Failed is parsed for an ErrorInfo body; any other client error status
      // becomes a RuntimeException carrying the status reason phrase.
      if (ex.getStatusCode() == HttpStatus.EXPECTATION_FAILED) {
        throw new CouldNotSaveOptionsException(parseErrorInfo(ex));
      } else {
        throw new RuntimeException(ex.getStatusCode().getReasonPhrase(), ex);
      }
    }
  }

  /**
   * If the body cannot be read as ErrorInfo, a RuntimeException with the reason phrase is thrown
   * instead, without the parse exception attached.
   */
  private ErrorInfo parseErrorInfo(HttpClientErrorException ex) {
    try {
      return objectMapper.readValue(ex.getResponseBodyAsString(), ErrorInfo.class);
    } catch (IOException e) {
      throw new RuntimeException(ex.getStatusCode().getReasonPhrase());
    }
  }

}
