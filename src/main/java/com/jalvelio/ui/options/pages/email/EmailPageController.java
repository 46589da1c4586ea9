/*
 * Holds the email page's state between the view and the model context. It loads an EmailPageModel
 * from EmailPageModelContext, pushes every value to listeners as property change events, accepts
 * edits through the set methods, validates them and runs the server test. loadModel() must be
 * called before any setter or validateIfNotificationSelected(), since those go through
 * nonNullUiModel() and fail on a null model. Events carry the property names declared below, and
 * any name starting with "email" also triggers a settingsChanged event. The test email is posted
 * on a SwingWorker, and its outcome comes back as testResult and testCompleted events.
 */
package com.jalvelio.ui.options.pages.email;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.email.AttachmentType;
import com.jalvelio.dto.email.EmailNotificationModel;
import com.jalvelio.dto.email.NotificationType;
import com.jalvelio.dto.email.NotifyStrategy;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.ui.validation.ValidationException;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.SwingWorker;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Controller for EmailPage. Implements business logic defined by relative requirements,
 * as well as model validation rules. Does not deal with GUI concepts.
 */
class EmailPageController 
{
    /**
     * Placeholder sent to the password field instead of the stored password, and used as the old
     * value when the model holds none.
     */
    static final String DEFAULT_PASSWORD = new String(new char[]{});
    static final String PROPERTY_NOTIFY_STRATEGY = "notifyStrategy";
    static final String PROPERTY_SEND_ATTACHMENT = "prefSendAttachment";
    static final String PROPERTY_ATTACHMENT_TYPE = "attachmentType";
    /**
     * Every name starting with "email" counts as a server setting in isEmailServerSetting(), so
     * renaming one of these changes which edits raise settingsChanged.
     */
    static final String PROPERTY_EMAIL_RECIPIENTS = "emailRecipients";
    static final String PROPERTY_EMAIL_FROM = "emailFrom";
    static final String PROPERTY_EMAIL_SMTP = "emailSmtp";
    static final String PROPERTY_EMAIL_PORT = "emailPort";
    static final String PROPERTY_EMAIL_TLS = "emailTls";
    static final String PROPERTY_EMAIL_USEAUTH = "emailUseAuth";
    static final String PROPERTY_EMAIL_USERNAME = "emailUsername";
    static final String PROPERTY_EMAIL_PASSWORD = "emailPassword";
    static final String PROPERTY_DECRYPTION_ERROR = "decryptionError";
    static final String PROPERTY_TEST_STARTED = "testStarted";
    static final String PROPERTY_TEST_COMPLETED = "testCompleted";
    static final String PROPERTY_TEST_RESULT = "testResult";
    static final String PROPERTY_SETTINGS_CHANGED = "settingsChanged";
    static final String PROPERTY_LOCALCOPY_ENABLED = "localCopyEnabled";
    static final String PROPERTY_LOCALCOPY_SELECTED = "localCopySelected";

    /**
     * UiSettings key read both here and by EmailPage.enableControls() to override the local copy
     * flag.
     */
    public static final String LOCALCOPY_ENABLED = "localcopy.enabled";

    private final StringResource strRes;
    private final RestTemplate restTemplate;
    private final RestEndPoint restEndPoint;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final EmailPageModelContext uiModelContext;
    /**
     * Null until loadModel() runs; from then on, the setters write straight into this model.
     */
    private EmailPageModelContext.EmailPageModel uiModel;
    /**
     * Last reported test status. doInBackground() resets it to null so that the next
     * setTestResult() always fires.
     */
    private HttpStatus testResult;
    private final UiSettings settings;

    EmailPageController(final StringResource strRes,
                        final RestTemplate restTemplate,
                        final RestEndPoint restEndPoint,
                        final EmailPageModelContext uiModelContext,
                        final UiSettings settings) {
        this.strRes = strRes;
        this.restTemplate = restTemplate;
        this.restEndPoint = restEndPoint;
        this.uiModelContext = uiModelContext;
        this.uiModel = null;
        this.settings = settings;
    }

    // The UI model is kept in sync with the page on every change,
    // so there is nothing left to do here.
    void saveToUiModel() {}

    // Validates the UI model only if a notification is selected.
    void validateUiModel() throws ValidationException {
        validateIfNotificationSelected();
    }

    void loadModel() {
        // The model is fetched afresh on every call, and all values are re-sent with a null old
        // value, so listeners refresh even when nothing changed; this also fires settingsChanged
        // once for each server setting.
        uiModel = uiModelContext.emailPageModel();
        updateFieldsFromModel(nonNullUiModel());
        updateLocalCopyFields();

        // If no notification is selected, notify listeners of the ALWAYS strategy,
        // even if that was already the current selection.
        if(!uiModel.notificationSelectionIsPresent()) {
            // Only listeners see ALWAYS here; the model's own strategy is left as it is until
            // setNotifyStrategy() is called.
            forceChangeEvent(PROPERTY_NOTIFY_STRATEGY, NotifyStrategy.ALWAYS);
        }
    }

    void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    void setRecipients(String recipients, boolean fireChange) {
        // In each setter the getter argument nonNullUiModel()::... is evaluated first, so a call
        // before loadModel() fails on the null check; the old value is read before the new one is
        // written.
        setModelProperty(PROPERTY_EMAIL_RECIPIENTS,
                         recipients,
                         nonNullUiModel()::getRecipients,
                         uiModel::setRecipients,
                         fireChange);
    }

    void setSmtp(String smtp, boolean fireChange) {
        setModelProperty(PROPERTY_EMAIL_SMTP,
                         smtp,
                         nonNullUiModel()::getSmtp,
                         uiModel::setSmtp,
                         fireChange);
    }

    void setPort(Integer port, boolean fireChange) {
        setModelProperty(PROPERTY_EMAIL_PORT,
                         port,
                         nonNullUiModel()::getPort,
                         uiModel::setPort,
                         fireChange);
    }

    void setTls(final boolean tls, boolean fireChange) {
        setModelProperty(PROPERTY_EMAIL_TLS,
                         tls,
                         nonNullUiModel()::getTls,
                         uiModel::setTls,
                         fireChange);
    }

    void setFrom(String from, boolean fireChange) {
        setModelProperty(PROPERTY_EMAIL_FROM,
                         from,
                         nonNullUiModel()::getFrom,
                         uiModel::setFrom,
                         fireChange);
    }

    void setSendAttachment(final boolean sendAttachment, boolean fireChange) {
        setModelProperty(PROPERTY_SEND_ATTACHMENT,
                         sendAttachment,
                         nonNullUiModel()::getSendAttachment,
                         uiModel::setSendAttachment,
                         fireChange);
    }

    void setUseAuth(boolean useAuth, boolean fireChange) {
        setModelProperty(PROPERTY_EMAIL_USEAUTH,
                         useAuth,
                         nonNullUiModel()::getUseAuth,
                         uiModel::setUseAuth,
                         fireChange);
    }

    void setUserName(String userName, boolean fireChange) {
        // The getter turns an empty Optional into null, so the old and new values share the String
        // type that setModelProperty() needs.
        setModelProperty(PROPERTY_EMAIL_USERNAME,
                         userName,
                         () -> nonNullUiModel().getUserName().orElse(null),
                         uiModel::setUserName,
                         fireChange);
    }

    void setPassword(final String password, boolean fireChange) {
        // Requires a non-null password, since equals() is called on it. An absent stored password
        // compares as DEFAULT_PASSWORD, so passing the placeholder back when nothing is stored
        // neither writes the model nor fires an event.
        String oldPassword = nonNullUiModel().getPassword().orElse(DEFAULT_PASSWORD);
        if(!password.equals(oldPassword)) {
            setModelProperty(PROPERTY_EMAIL_PASSWORD,
                             password,
                             () -> oldPassword,
                             uiModel::setPassword,
                             fireChange);
        }
    }

    void setAttachmentType(AttachmentType attachmentType, boolean fireChange) {
        setModelProperty(PROPERTY_ATTACHMENT_TYPE,
                         attachmentType,
                         nonNullUiModel()::getAttachmentType,
                         uiModel::setAttachmentType,
                         fireChange);
    }

    void setSendNotificationTypeSelection(final NotificationType nt, final boolean selected, boolean fireChange) {
        // The property name is the enum constant's name, matching the events sent by
        // updateFieldsFromModel(), so listeners can tell the notification types apart.
        setModelProperty(nt.name(),
                         selected,
                         () -> nonNullUiModel().isSelected(nt),
                         value -> uiModel.setSelected(nt, value),
                         fireChange);
    }

    void setNotifyStrategy(NotifyStrategy strategy, boolean fireChange) {
        setModelProperty(PROPERTY_NOTIFY_STRATEGY,
                         strategy,
                         nonNullUiModel()::getNotifyStrategy,
                         uiModel::setNotifyStrategy,
                         fireChange);
    }

    void setTestResult(final HttpStatus testResult) {
        // PropertyChangeSupport drops the event when old and new are equal and non-null, so
        // reporting the same status twice in a row without a reset fires only once.
        final HttpStatus old = this.testResult;
        this.testResult = testResult;
        changeSupport.firePropertyChange(PROPERTY_TEST_RESULT, old, testResult);
    }

    // Executes all layers of validation.
    void validate() throws ValidationException {
        // Does nothing when no model has been loaded, unlike validateIfNotificationSelected(),
        // which throws in that case.
        if(uiModel != null) {
            validateUiModel(uiModel);
        }
    }

    // Validates only if at least one notification is selected.
    void validateIfNotificationSelected() throws ValidationException {
        if(nonNullUiModel().notificationSelectionIsPresent()) {
            validateUiModel(uiModel);
        }
    }

    // Validates the server settings and sends a test email in the background.
    void testEmail() throws ValidationException {
        StringBuilder validations = new StringBuilder();
        validateServerSettings(nonNullUiModel(), validations, true);
        // All failures are collected first and thrown as one message, and no request is sent if
        // any check failed.
        if(validations.length() > 0) {
            throw new ValidationException(validations.toString());
        }
        // The values false and true differ, so this event is always delivered before the worker
        // starts.
        changeSupport.firePropertyChange(PROPERTY_TEST_STARTED, false, true);
        // A new worker is needed each time, since a SwingWorker can be executed only once.
        new EmailTestWorker().execute();
    }

    // Null-safe check that also works before a model has been loaded.
    boolean notificationSelectionIsPresent() {
        return uiModel != null && uiModel.notificationSelectionIsPresent();
    }

    // ***************************************************************************************
    // Internals
    //
    // forceChangeEvent() pushes model values to the listeners without touching the model.
    // setModelProperty() updates the model and fires the property change only if asked to;
    // email server settings always also fire a settings-changed event.
    // ***************************************************************************************

    private void updateFieldsFromModel(@Nonnull final EmailPageModelContext.EmailPageModel model) {
        // Sends one event per notification type, named by the enum constant and carrying that
        // type's selection state.
        for(final NotificationType nt : NotificationType.values()) {
            final String property = nt.name();
            forceChangeEvent(property, model.isSelected(nt));
        }
        updateNotificationModel(model);
        updateServerSettings(model);
        updateCredentials(model);
    }

    private void updateLocalCopyFields() {
        final EmailPageModelContext.LocalCopyModel lcm = uiModelContext.localCopyModel();
        // A profiled false forces both flags off and also clears the selection, while a profiled
        // true does not turn on local copy that is unsupported or disabled. Example: supported and
        // enabled with the setting profiled as false gives localCopySelected false and
        // localCopyEnabled false.
        boolean enabled = lcm.isLocalCopySupported() && lcm.isLocalCopyEnabled();
        if(settings.isProfiled(EmailPageController.LOCALCOPY_ENABLED)) {
            if (!settings.getBoolean(EmailPageController.LOCALCOPY_ENABLED)) {
                enabled = false;
                forceChangeEvent(PROPERTY_LOCALCOPY_SELECTED, false);
            }
        }
        forceChangeEvent(PROPERTY_LOCALCOPY_ENABLED, enabled);
    }

    private void updateNotificationModel(@Nonnull final EmailPageModelContext.EmailPageModel model) {
        forceChangeEvent(PROPERTY_NOTIFY_STRATEGY, model.getNotifyStrategy());
        forceChangeEvent(PROPERTY_ATTACHMENT_TYPE, model.getAttachmentType());
        forceChangeEvent(PROPERTY_SEND_ATTACHMENT, model.getSendAttachment());
    }

    private void updateServerSettings(@Nonnull final EmailPageModelContext.EmailPageModel model) {
        forceChangeEvent(PROPERTY_EMAIL_RECIPIENTS, model.getRecipients());
        forceChangeEvent(PROPERTY_EMAIL_FROM, model.getFrom());
        forceChangeEvent(PROPERTY_EMAIL_SMTP, model.getSmtp());
        forceChangeEvent(PROPERTY_EMAIL_PORT, model.getPort());
        forceChangeEvent(PROPERTY_EMAIL_TLS, model.getTls());
    }

    private void updateCredentials(@Nonnull final EmailPageModelContext.EmailPageModel model) {
        // Report whether the stored credentials could not be decrypted.
        final boolean authDecryptError = model.hasAuthDecryptError();
        forceChangeEvent(PROPERTY_DECRYPTION_ERROR, authDecryptError);

        // A decryption error also marks authentication as in use.
        final boolean useAuth = model.getUseAuth();
        forceChangeEvent(PROPERTY_EMAIL_USEAUTH, authDecryptError || useAuth);
        // The username and placeholder password are pushed only when the model itself uses auth
        // and has a username. With a decryption error but useAuth false, listeners are told auth
        // is on yet get no username event.
        if(useAuth) {
            final Optional<String> userName = model.getUserName();
            if(userName.isPresent()) {
                forceChangeEvent(PROPERTY_EMAIL_USERNAME, userName.get());

                // The stored password is never shown; the field gets the default password.
                forceChangeEvent(PROPERTY_EMAIL_PASSWORD, DEFAULT_PASSWORD);
            }
        }
    }

    private void fireChangeEvent(final String property,
                                 final Object oldValue,
                                 final Object newValue,
                                 boolean firechange) {
        if(firechange) {
            // Example: setSmtp("mail", false) fires no emailSmtp event, but if the old value
            // differed it still fires settingsChanged with the old and new host.
            changeSupport.firePropertyChange(property, oldValue, newValue);
        }

        // Changes to email server settings are always reported as a settings change.
        if(isEmailServerSetting(property)) {
            changeSupport.firePropertyChange(PROPERTY_SETTINGS_CHANGED, oldValue, newValue);
        }
    }

    private static boolean isEmailServerSetting(String property) {
        // Among the constants above, only the PROPERTY_EMAIL_* names match this prefix.
        return property.startsWith("email");
    }

    private <T> void forceChangeEvent(final String property, final T value) {
        // The old value is always null, so PropertyChangeSupport never suppresses the event, even
        // when the value is null or unchanged.
        fireChangeEvent(property, null, value, true);
    }

    private <T> void setModelProperty(final String property,
                                      final T newValue,
                                      final Supplier<T> modelGetter,
                                      final Consumer<T> modelSetter,
                                      boolean fireChange) {
        // The old value is read before the write so the event carries the real previous value. If
        // old equals new and is non-null, no event fires, though the model is still written.
        final T oldValue = modelGetter.get();
        modelSetter.accept(newValue);
        fireChangeEvent(property, oldValue, newValue, fireChange);
    }

    // End internals
    // ********************************************************************************************

    String getDefaultPassword()
    {
        // Lets callers outside the class use the same placeholder that updateCredentials() sends.
        return DEFAULT_PASSWORD;
    }

    private EmailPageModelContext.EmailPageModel nonNullUiModel() {
        // Throws NullPointerException when loadModel() has not run yet.
        return Preconditions.checkNotNull(uiModel);
    }

    private void validateUiModel(@Nonnull final EmailPageModelContext.EmailPageModel model)
            throws ValidationException
    {
        // Messages from all three checks go into one builder, so the early return in
        // validateServerSettings() also sees recipient and sender errors.
        StringBuilder validations = new StringBuilder();
        validateTo(model, validations);
        validateFrom(model, validations);
        validateServerSettings(model, validations, false);

        if(validations.length() > 0) {
            throw new ValidationException(validations.toString());
        }
    }

    private void validateTo(@Nonnull final EmailPageModelContext.EmailPageModel model,
                            StringBuilder validations) {
        final String recipients = model.getRecipients();
        if(Strings.isNullOrEmpty(recipients)) {
            validations.append(strRes.getString("email.validation.recipients.required")).append(System.lineSeparator());
            return;
        }

        // Splitting recipients into distinct addresses and validating each one.
        final Splitter splitter = Splitter.on(CharMatcher.anyOf(";,")).omitEmptyStrings();
        final Iterable<String> allRecipients = splitter.split(recipients);
        for(final String recipient : allRecipients) {
            validateEmailAddress(validations, recipient);
        }
    }

    private void validateFrom(@Nonnull final EmailPageModelContext.EmailPageModel model,
                              StringBuilder validations) {
        final String from = model.getFrom();
        if(Strings.isNullOrEmpty(from)) {
            validations.append(strRes.getString("email.validation.sender.required")).append(System.lineSeparator());
            return;
        }
        validateEmailAddress(validations, from);
    }

    private void validateEmailAddress(StringBuilder validations, String address) {
        try {
            // The constructor rejects text it cannot parse, and validate() applies stricter syntax
            // rules; either failure adds one formatted message naming the address.
            InternetAddress addr = new InternetAddress(address);
            addr.validate();
        } catch (AddressException e) {
            validations.append(String.format(strRes.getString("email.validation.address.invalid"), address))
                       .append(System.lineSeparator());
        }
    }

    private void validatePassword(final String password,
                                  StringBuilder validations) {
        // A password that is present but empty is the one case reported here.
        if(password.isEmpty()) {
            validations.append(strRes.getString("email.validation.password.required"))
                       .append(System.lineSeparator());
        }
    }

    private void validateServerSettings(@Nonnull final EmailPageModelContext.EmailPageModel model,
                                        StringBuilder validations,
                                        boolean validateRecipients) {
        // testEmail() passes true. validateUiModel() passes false because it has already run
        // validateTo() and validateFrom() on the same builder.
        if(validateRecipients) {
            validateTo(model, validations);
            validateFrom(model, validations);
        }

        // Also test SMTP/port settings: must have nonempty and valid spec.
        final String smtp = model.getSmtp();
        final Integer port = model.getPort();

        if(Strings.isNullOrEmpty(smtp)) {
            validations.append(strRes.getString("email.validation.smtp.required")).append(System.lineSeparator());
        }
        if(port == null) {
            validations.append(strRes.getString("email.validation.port.required")).append(System.lineSeparator());
        }

        // Also test authorization settings, which are cross-dependent.
        if(model.getUseAuth()) {
            if(!model.getUserName().isPresent()) {
                validations.append(strRes.getString("email.validation.username.required")).append(System.lineSeparator());
            }

            // The password is only checked when one is present.
            model.getPassword().ifPresent(password -> validatePassword(password, validations));
        }

        // Only when the checks above passed, also check the SMTP URI and the port range.
        if(validations.length() > 0) {
            // Returning here also guarantees that smtp and port are non-null below, which the URI
            // parse and the checkNotNull rely on.
            return;
        }

        try {
            //noinspection ResultOfObjectAllocationIgnored
            new URI(smtp);
        } catch (URISyntaxException e) {
            validations.append(String.format(strRes.getString("email.validation.smtp.invalid"), smtp))
                       .append(System.lineSeparator());
        }

        // The allowed range is 1 to 65535, so 0 and 65536 are both reported.
        if(Preconditions.checkNotNull(port) < 1 || port > 65535) {
            validations.append(strRes.getString("email.validation.port.invalid"));
        }
    }

    /**
     * Results come back through done(), which SwingWorker runs on the event dispatch thread; a
     * failed or interrupted request is reported as INTERNAL_SERVER_ERROR.
     */
    private class EmailTestWorker extends SwingWorker<HttpStatus, Void>
    {
        // the settings as the test starts, read on the event dispatch thread that edits them
        private final EmailNotificationModel tempModel = EmailPageController.this.uiModel.createEmailNotificationTransferModel();

        @Override
        protected HttpStatus doInBackground() throws Exception {
            testResult = null;
            // Posts the snapshot to the test path under the base URI and reads the response body
            // as an HttpStatus.
            return restTemplate.postForObject(restEndPoint.getBaseUri() + "/notifications/email/test",
                                              tempModel,
                                              HttpStatus.class);
        }

        @Override
        protected void done() {
            try {
                // get() rethrows any failure of doInBackground() wrapped in an ExecutionException,
                // which the catch below turns into a server error status; testResult is always set
                // before testCompleted fires.
                setTestResult(get());
            } catch (Exception e) {
                setTestResult(HttpStatus.INTERNAL_SERVER_ERROR);
            }
            finally {
                // Notify listeners that the test has finished.
                changeSupport.firePropertyChange(PROPERTY_TEST_COMPLETED, false, true);
            }
        }
    }
}
