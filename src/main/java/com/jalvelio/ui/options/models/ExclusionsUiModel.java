/*
 * Caches the exclusions fetched from the service and splits them into two parts. User exclusions
 * can be edited on the page and committed; profiled exclusions are only read. userExclusions and
 * profiledExclusions both fetch the whole exclusions model on first use, and the wrappers they
 * return read and write that cached model rather than holding copies. commit sends the user part
 * back if its transfer model reports a change, then drops the cache. reloadProfiledExclusions
 * refreshes only the profiled part and keeps pending user edits.
 */
package com.jalvelio.ui.options.models;

import com.jalvelio.dto.exclusions.ExclusionsTransferModel;
import com.jalvelio.dto.exclusions.ProfiledExclusionsTransferModel;
import com.jalvelio.dto.exclusions.UserExclusionsTransferModel;
import com.jalvelio.ui.model.AbstractUiModel;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.rest.RestEndPoint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class ExclusionsUiModel extends AbstractUiModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExclusionsUiModel.class);

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;

    /**
     * Shared by both wrappers, commit and reloadProfiledExclusions. Null means nothing has been
     * loaded since construction or the last commit.
     */
    private ExclusionsTransferModel exclusionsModel = null;

    private static Date todaysDate() {
        return Date.from(LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * An empty Optional stays empty, and a present Instant becomes a Date for the same moment.
     */
    private static Optional<Date> optionalInstantToOptionalDate(Optional<Instant> instant) {
        return instant.map(Date::from);
    }

    /**
     * Setters write straight into the wrapped transfer model, so changes appear in the cached
     * exclusionsModel, which commit checks and sends.
     */
    public static class UserExclusions {
        private final UserExclusionsTransferModel model;

        private UserExclusions(UserExclusionsTransferModel model) {
            this.model = model;
        }

        /**
         * Builds a new transfer model from the current values. The enabled flags and date set on
         * the copy therefore change only the new model, not the cached one that commit sends.
         */
        public UserExclusions copy() {
            return new UserExclusions(new UserExclusionsTransferModel(
                    model.isFileExclusionsEnabled(),
                    model.getFileExclusions(),
                    model.isFolderExclusionsEnabled(),
                    model.getFolderExclusions(),
                    model.isFileExclusionsBeforeDateEnabled(),
                    model.getExcludeFilesBeforeDate()));
        }

        public void setFileExclusionsEnabled(boolean enabled) {
            model.setFileExclusionsEnabled(enabled);
        }

        public boolean isFileExclusionsEnabled() {
            return model.isFileExclusionsEnabled();
        }

        public void setFileExclusions(List<String> exclusions) {
            model.setFileExclusions(exclusions);
        }

        public List<String> getFileExclusions() {
            return model.getFileExclusions();
        }

        public void setFolderExclusionsEnabled(boolean enabled) {
            model.setFolderExclusionsEnabled(enabled);
        }

        public boolean isFolderExclusionsEnabled() {
            return model.isFolderExclusionsEnabled();
        }

        public void setFolderExclusions(List<String> folders) {
            model.setFolderExclusions(folders);
        }

        public List<String> getFolderExclusions() {
            return model.getFolderExclusions();
        }

        public void setFileExclusionsBeforeDateEnabled(boolean enabled) {
            model.setFileExclusionsBeforeDateEnabled(enabled);
        }

        public boolean isFileExclusionsBeforeDateEnabled() {
            return model.isFileExclusionsBeforeDateEnabled();
        }

        public Optional<Date> getExcludeFilesBeforeDate() {
            return optionalInstantToOptionalDate(model.getExcludeFilesBeforeDate());
        }

        /**
         * A null date clears the stored cut-off; any other date is stored as an Instant.
         */
        public void setExcludeFilesBeforeDate(Date date) {
            model.setExcludeFilesBeforeDate(null == date ? null : date.toInstant());
        }

    }

    /**
     * Non-static, so each getter reads the outer exclusionsModel at call time. After
     * reloadProfiledExclusions, an existing instance returns the new profiled values.
     */
    public class ProfiledExclusions {
        private ProfiledExclusionsTransferModel model() {
            return exclusionsModel.getProfiledExclusions();
        }

        public boolean isExclusionsEnabled() {
            return model().isExclusionsEnabled();
        }

        public List<String> getExclusions() {
            return model().getExclusions();
        }

        public boolean isFileExclusionsBeforeDateProfiled() {
            return model().isFileExclusionsBeforeDateEnabled();
        }

        public Optional<Date> getProfiledExcludeFilesBeforeDate() {
            return ExclusionsUiModel.optionalInstantToOptionalDate(model().getExcludeFilesBeforeDate());
        }
    }

    public ExclusionsUiModel(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper) {
        super(objectMapper);
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
    }

    /**
     * Every call wraps the same cached user transfer model in a new UserExclusions, so edits made
     * through any of them accumulate in one place.
     */
    public UserExclusions userExclusions() {
        if (exclusionsModel == null) {
            exclusionsModel = getExclusionsFromRestService();
        }
        return new UserExclusions(exclusionsModel.getUserExclusions());
    }

    public ProfiledExclusions profiledExclusions() {
        if (exclusionsModel == null) {
            exclusionsModel = getExclusionsFromRestService();
        }
        return new ProfiledExclusions();
    }

    /**
     * Only the user part is sent; the profiled exclusions are never written back. The cache is
     * cleared whether or not anything was sent. A failed PUT throws first, which leaves the cache
     * and its edits in place.
     */
    void commit() {
        if (exclusionsModel != null) {
            if (isModified(exclusionsModel)) {
                try {
                    restTemplate.put(restEndPoint.getBaseUri() + "/exclusions/user", exclusionsModel.getUserExclusions());
                } catch (HttpClientErrorException ex) {
                    throw new CouldNotSaveOptionsException(parseErrorInfo(ex));
                }
            }
            exclusionsModel = null;
        }
    }

    private boolean isModified(ExclusionsTransferModel exclusionsModel) {
        return exclusionsModel.getUserExclusions().isModified();
    }

    private ExclusionsTransferModel getExclusionsFromRestService() {
        return restTemplate.getForObject(restEndPoint.getBaseUri() + "/exclusions", ExclusionsTransferModel.class);
    }

    private ProfiledExclusionsTransferModel getProfiledExclusionsFromRestService() {
        return restTemplate.getForObject(restEndPoint.getBaseUri() + "/exclusions/profiled", ProfiledExclusionsTransferModel.class);
    }

    /**
     * When a model is cached, builds a new one from the existing user exclusions object and a
     * fresh profiled fetch, so unsaved user edits survive the reload. When nothing is cached, a
     * full fetch does the same job.
     */
    void reloadProfiledExclusions() {
        if (exclusionsModel == null) {
            exclusionsModel = getExclusionsFromRestService();
        } else {
            exclusionsModel = new ExclusionsTransferModel.Builder(exclusionsModel.getUserExclusions())
                    .setProfiledExclusions(getProfiledExclusionsFromRestService())
                    .build();
        }
    }
}
