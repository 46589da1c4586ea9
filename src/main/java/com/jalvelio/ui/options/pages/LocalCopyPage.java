/*
 * An options page that configures a backup copy to a local folder or a network share, with
 * optional share credentials and a count of retained copies. load fills the controls from the UI
 * model, overlaid with any profiled settings. enableControls sets enabled state and tooltips, and
 * saveContentsToUiModel writes back only the fields that are not profiled. validateUiModel then
 * checks what was saved, and the before and after hooks lock and restore the controls around it. A
 * path counts as a network path when it starts with the two-backslash prefix.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.localcopy.LocalCopyTransferModel;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.ShrinkableTextField;
import com.jalvelio.ui.components.CustomJSpinner;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.networks.NetworkCredentialsPanelView;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.models.LocalCopyUiModel;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.ui.validation.ValidationException;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCopyPage extends AbstractOptionsPage {
	private static final Logger LOGGER = LoggerFactory.getLogger(LocalCopyPage.class);

	/**
	 * Setting keys that are checked with isProfiled. A profiled value overrides the user's value
	 * and locks its controls.
	 */
	private static final String LOCALCOPY_ENABLED = "localcopy.enabled";
	private static final String LOCALCOPY_PATH = "localcopy.path";
	private static final String LOCALCOPY_RETENTION_VALUE = "localcopy.retention";

	/**
	 * Compared with the credentials panel's password when saving. A match means the credentials
	 * are stored without a password.
	 */
	String DEFAULT_PASSWORD = new String(new byte[]{'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0'}, Charsets.UTF_8);

	private final StringResource strRes;
	private final UiSettings settings;
	private final LocalCopyUiModel localCopyModel;
	private final FileChooserFactory fileChooserFactory;

	private JRadioButton localPathRadio;
	private JRadioButton networkPathRadio;
	private JCheckBox enabledCheckBox;
	private JTextField localPathTextField;
	private JTextField networkPathTextField;
	private JButton browseButton;
	private CustomJSpinner<Integer> retainedCopiesField;
	private JLabel retainedCopiesPrefixLabel;
	private JLabel retainedCopiesSuffixLabel;

	private NetworkCredentialsPanelView networkCredentialsPanelView;
	private ButtonGroup pathRadioGroup;
	/**
	 * Rebuilt on every save from the credentials panel, and used only while the network radio is
	 * selected.
	 */
	private Optional<CredentialsModel> credentialsModel;

	/**
	 * Paths that start with this prefix are treated as network paths. NetworkPath is the gray
	 * placeholder text shown in the empty network field.
	 */
	private static final String NetworkPrefix = "\\\\";
	private static final String NetworkPath = NetworkPrefix + "Server\\Share";

	/**
	 * Returns empty when local copy is unsupported, so the page is never offered. Otherwise each
	 * createPanel call builds a new page.
	 */
	public static synchronized Optional<OptionPanelFactory> getFactory(AsyncRequestService asyncRequestService, StringResource strRes,
																	   UiSettings settings, LocalCopyUiModel localCopyModel,
																	   FileChooserFactory fileChooserFactory) {
		if (!localCopyModel.isSupported()) {
			LOGGER.info("Local copy is not supported");
			return Optional.empty();
		}
		return Optional.of(new AbstractOptionPageFactory(OptionPageId.LOCAL_BACKUP_COPY_PAGE, strRes.getString("ui.local.backup.copy.page.title")) {
			@Override
			public LocalCopyPage createPanel() throws Exception {
				return new LocalCopyPage(asyncRequestService, strRes, settings, localCopyModel, fileChooserFactory);
			}
		});
	}

	/**
	 * Private so that pages are created only through getFactory. build runs here, so every control
	 * exists before load or enableControls is called.
	 */
	private LocalCopyPage(AsyncRequestService asyncRequestService, StringResource strRes, UiSettings settings,
						  LocalCopyUiModel localCopyModel, FileChooserFactory fileChooserFactory) {
		super(asyncRequestService);
		this.strRes = strRes;
		this.settings = settings;
		this.localCopyModel = localCopyModel;
		this.fileChooserFactory = fileChooserFactory;
		build();
	}

	private void build() {
		JLabel headingLabel = new JLabel(strRes.getString("localcopy.options.location"));
		headingLabel.setFont(headingLabel.getFont().deriveFont(Font.BOLD));

		localPathRadio = new JRadioButton(strRes.getString("localcopy.options.local.path"));
		networkPathRadio = new JRadioButton(strRes.getString("localcopy.options.network.path"));
		pathRadioGroup = new ButtonGroup();

		pathRadioGroup.add(localPathRadio);
		pathRadioGroup.add(networkPathRadio);

		enabledCheckBox = new JCheckBox(strRes.getString("localcopy.options.enabled"));
		localPathTextField = new ShrinkableTextField();
		networkPathTextField = new ShrinkableTextField();
		// Implements the placeholder. On focus the placeholder is replaced by the bare prefix in
		// black. Leaving the field empty or holding only the prefix brings back the gray
		// placeholder, which saving turns into an empty path.
		networkPathTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				if (networkPathTextField.getText().equals(NetworkPath)) {
					networkPathTextField.setText(NetworkPrefix);
					networkPathTextField.setForeground(Color.BLACK);
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (networkPathTextField.getText().isEmpty() || networkPathTextField.getText().equals(NetworkPrefix)) {
					networkPathTextField.setText(NetworkPath);
					networkPathTextField.setForeground(Color.GRAY);
				}
			}
		});
		browseButton = new JButton(strRes.getString("localcopy.options.browse"));
		// The browse button and the credentials panel start disabled. They become usable only
		// through setLocalControls or setNetworkControls.
		browseButton.setEnabled(false);

		networkCredentialsPanelView = new NetworkCredentialsPanelView(strRes);
		networkCredentialsPanelView.setRootBackground(getBackground());
		networkCredentialsPanelView.setEnabled(false);

		// Add listeners
		localPathRadio.addActionListener(e -> setLocalControls(localPathRadio.isSelected()));
		networkPathRadio.addActionListener(e -> setNetworkControls(networkPathRadio.isSelected()));
		// Toggling the checkbox reruns enableControls. That method picks the radio from the stored
		// model, not from the current selection.
		enabledCheckBox.addActionListener(e -> enableControls());
		browseButton.addActionListener(event -> choosePath());

		JComponentBuilder<LocalCopyPage> builder = new JComponentBuilder<>(this);
		builder.setLayout(new MigLayout("fillx, ins 0", "[fill]"));

		// Backup location
		JComponentBuilder<JPanel> sectionPanel = builder.addSectionPanel("local.copy.options.panel", "growx, wrap");
		sectionPanel.setLayout(new MigLayout("fillx, ins 0", "", ""));
		sectionPanel.add(enabledCheckBox, "span 3, wrap");
		sectionPanel.add(headingLabel, "gapleft 22, gaptop 10, wrap");
		sectionPanel.add(localPathRadio, "gapleft 18, gaptop 10");
		sectionPanel.add(localPathTextField, "skip, gaptop 10, grow, pushx");
		sectionPanel.add(browseButton, "gapright 35, wrap");
		sectionPanel.add(networkPathRadio, "gapleft 18, gaptop 10");
		sectionPanel.add(networkPathTextField, "skip, span, gaptop 10, gapright 35, grow, wrap");

		sectionPanel.add(networkCredentialsPanelView.getUI(), "span, gapleft 36 ,grow, gaptop 10, gapright 120, wrap");

		sectionPanel.setVisible(true);

		// Retention section
		retainedCopiesPrefixLabel = new JLabel(strRes.getString("localcopy.options.retained.copies.prefix"));
		retainedCopiesSuffixLabel = new JLabel(strRes.getString("localcopy.options.retained.copies.suffix"));
		// Starts at 1 and allows from 1 to 999 retained copies, in steps of 1.
		retainedCopiesField = new CustomJSpinner<Integer>(new SpinnerNumberModel(1, 1, 999, 1));
		JComponentBuilder<JPanel> retentionSectionPanel = builder.addSectionPanel(strRes.getString("local.copy.options.panel.retention"), "growx, wrap");
		retentionSectionPanel.setLayout(new MigLayout("ins 0", "", ""));
		retentionSectionPanel.add(retainedCopiesPrefixLabel, "gapleft 22");
		retentionSectionPanel.add(retainedCopiesField.getComponent(), "");
		retentionSectionPanel.add(retainedCopiesSuffixLabel, "wrap");
		retentionSectionPanel.setVisible(true);
	}

	/**
	 * Opens a directory-only chooser preselected at the current local path text. The field changes
	 * only when the user approves, so cancelling keeps the old text.
	 */
	private void choosePath() {

		JFileChooser fc = fileChooserFactory.createFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);

		fileChooserFactory.selectFile(fc, localPathTextField.getText());

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			localPathTextField.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	@Override
	public void load() {

		// Starts from the current UI model and overlays the profiled settings for display only.
		// The UI model itself is not changed here.
		LocalCopyTransferModel.Builder builder = new LocalCopyTransferModel.Builder(localCopyModel.getModel());

		if (settings.isProfiled(LOCALCOPY_ENABLED)) {
			builder.enabled(settings.getBoolean(LOCALCOPY_ENABLED));
		}
		if (settings.isProfiled(LOCALCOPY_PATH)) {
			builder.path(settings.getString(LOCALCOPY_PATH));
			// The network mode is derived from the path prefix and is not read as a separate
			// setting.
			if (settings.getString(LOCALCOPY_PATH).startsWith(NetworkPrefix)) {
				builder.networkPath(true);
			} else {
				builder.networkPath(false);
			}
		}
		if (settings.isProfiled(LOCALCOPY_RETENTION_VALUE)) {
			builder.copiesToKeep(settings.getInteger(LOCALCOPY_RETENTION_VALUE));
		}

		final LocalCopyTransferModel model = builder.build();

		enabledCheckBox.setSelected(model.isEnabled());

		if (model.isNetworkPath()) {
			networkPathTextField.setText(model.getPath());
			networkPathRadio.setSelected(true);
			setNetworkControls(true);

			// Only the username and the checkbox are filled in. The password is always left empty
			// in the view.
			if (model.getCredentials().isPresent()) {
				networkCredentialsPanelView.setUsername(model.getCredentials().get().getUsername());
				networkCredentialsPanelView.setPassword(Optional.empty());
				networkCredentialsPanelView.setAuthCheckBox(model.isCredentialsEnabled());
			}
		} else {
			localPathTextField.setText(model.getPath());
			localPathRadio.setSelected(true);
			setLocalControls(true);
		}

		retainedCopiesField.getComponent().setValue(model.getCopiesToKeep());
	}

	@Override
	public void enableControls() {
		LocalCopyTransferModel userModel = localCopyModel.getModel();
		String profiledTooltip = strRes.getString("localcopy.options.tooltip.profiled");

		// When the feature is unchecked, every location control is disabled. When it is checked,
		// the radio and its fields are restored from the stored model's network flag.
		if (!enabledCheckBox.isSelected()) {
			networkCredentialsPanelView.setEnabled(false);
			enableComponents(false, localPathRadio, networkPathRadio, browseButton, localPathTextField, networkPathTextField);
		} else {
			//enable radio buttons
			enableComponents(true, localPathRadio, networkPathRadio);
			//check if it was network or path
			if (userModel.isNetworkPath()) {
				networkPathRadio.setSelected(true);
				setNetworkControls(true);
			} else {
				localPathRadio.setSelected(true);
				setLocalControls(true);
			}
		}

		// Profile control
		enabledCheckBox.setEnabled(!settings.isProfiled(LOCALCOPY_ENABLED));
		if (settings.isProfiled(LOCALCOPY_ENABLED)) {
			enabledCheckBox.setToolTipText(profiledTooltip);
			enabledCheckBox.setSelected(settings.getBoolean(LOCALCOPY_ENABLED));
		} else {
			enabledCheckBox.setToolTipText(null);
		}

		// A profiled path locks all location controls, including both radios, and shows the path
		// in the matching field. For a network path the credentials panel stays editable while the
		// feature is checked.
		if (settings.isProfiled(LOCALCOPY_PATH)) {
			localPathTextField.setToolTipText(profiledTooltip);
			browseButton.setToolTipText(profiledTooltip);

			enableComponents(false, browseButton, localPathRadio, networkPathRadio, localPathTextField, networkPathTextField);

			if (settings.getString(LOCALCOPY_PATH).startsWith(NetworkPrefix)) {
				networkPathTextField.setText(settings.getString(LOCALCOPY_PATH));
				networkPathRadio.setSelected(true);
				networkCredentialsPanelView.setEnabled(enabledCheckBox.isSelected());
			} else {
				localPathTextField.setText(settings.getString(LOCALCOPY_PATH));
				localPathRadio.setSelected(true);
			}
		} else {
			localPathTextField.setToolTipText(null);
			browseButton.setToolTipText(null);
		}

		// The profiled retention is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException. Without a profile, the spinner is editable only while the feature
		// is checked and shows the model's count.
		if (settings.isProfiled(LOCALCOPY_RETENTION_VALUE)) {
			retainedCopiesPrefixLabel.setToolTipText(profiledTooltip);
			retainedCopiesSuffixLabel.setToolTipText(profiledTooltip);
			retainedCopiesField.getComponent().setEnabled(false);
			retainedCopiesField.getComponent().setToolTipText(profiledTooltip);
			retainedCopiesField.getComponent().setValue(Integer.parseInt(settings.getString(LOCALCOPY_RETENTION_VALUE)));
		} else {
			retainedCopiesPrefixLabel.setToolTipText(null);
			retainedCopiesSuffixLabel.setToolTipText(null);
			retainedCopiesField.getComponent().setEnabled(enabledCheckBox.isSelected());
			retainedCopiesField.getComponent().setToolTipText(null);
			retainedCopiesField.getComponent().setValue(userModel.getCopiesToKeep());
		}
	}

	@Override
	protected void saveContentsToUiModel() {
		LocalCopyTransferModel userModel = localCopyModel.getModel();
		// The builder copies the current model, so fields skipped because they are profiled keep
		// their existing model values.
		LocalCopyTransferModel.Builder builder = new LocalCopyTransferModel.Builder(userModel);

		if (!settings.isProfiled(LOCALCOPY_ENABLED)) {
			builder.enabled(enabledCheckBox.isSelected());
		}

		if (!settings.isProfiled(LOCALCOPY_PATH)) {

			if (localPathRadio.isSelected()) {
				builder.path(localPathTextField.getText().trim());
				builder.networkPath(false);
			} else {
				//Check placeholder
				String text = networkPathTextField.getText().trim();
				// Placeholder text is stored as an empty path, which validation then rejects as
				// empty.
				builder.path(text.equals(NetworkPath) ? "" : text);
				builder.networkPath(true);

				// A password equal to DEFAULT_PASSWORD is dropped, so only the username is stored.
				// Any other text is stored with the username.
				if (networkCredentialsPanelView.getPassword().equals(DEFAULT_PASSWORD)) {
					credentialsModel = buildCredentialsModel(Optional.of(networkCredentialsPanelView.getUsername()), Optional.empty());
				} else {
					credentialsModel = buildCredentialsModel(Optional.of(networkCredentialsPanelView.getUsername()), Optional.of(networkCredentialsPanelView.getPassword()));
				}

				// The credentials-enabled flag is taken from the panel's enabled state.
				builder.credentialsEnabled(networkCredentialsPanelView.isEnabled());
				// Stores null credentials when buildCredentialsModel found no username.
				builder.credentials(credentialsModel.isPresent() ? credentialsModel.get() : null);
			}
		}

		if (!settings.isProfiled(LOCALCOPY_RETENTION_VALUE)) {
			 // commitAndGetValue is used so that a number still being typed in the spinner is also
			 // saved.
			 builder.copiesToKeep(retainedCopiesField.commitAndGetValue());
		}

		localCopyModel.setModel(builder.build());
	}

	@Override
	protected void beforeValidateUiModel() {
		// Shows the wait cursor and locks the location controls while validation runs.
		// afterValidateUiModel undoes this through enableControls.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		enableComponents(false, localPathRadio, networkPathRadio, localPathTextField, networkPathTextField, browseButton);
		networkCredentialsPanelView.setEnabled(false);
	}

	@Override
	protected void afterValidateUiModel() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		enableControls();
	}

	@Override
	protected void validateUiModel() throws ValidationException {
		LocalCopyTransferModel userModel = localCopyModel.getModel();
		String path = userModel.getPath();
		final boolean enabled = enabledCheckBox.isSelected();
		Optional<CredentialsModel> credentials = userModel.getCredentials();

		//if section is not enabled, do not perform validation
		if (!enabled) {
			return;
		}

		//if path is not profiled, perform following validations
		if (!settings.isProfiled(LOCALCOPY_PATH)) {
			final File file = new File(path);

			//error if empty directory is provided
			if (Strings.isNullOrEmpty(path)) {
				throw new ValidationException(strRes.getString("localcopy.path.empty"));
			}

			//error if there is no absolute directory
			if (!file.isAbsolute()) {
				// File.isAbsolute decides this check, so the answer depends on the platform's path
				// rules.
				throw new ValidationException(strRes.getString("localcopy.options.error.path.not.absolute"));
			}

			// Credentials are required only when the network radio is selected and the credentials
			// panel is enabled. Then both the username and the password must be non-empty.
			if ((networkCredentialsPanelView.isEnabled() && networkPathRadio.isSelected())
					&& (Strings.isNullOrEmpty(networkCredentialsPanelView.getUsername())
					|| Strings.isNullOrEmpty(networkCredentialsPanelView.getPassword()))) {
				throw new ValidationException(strRes.getString("localcopy.options.error.credentials.empty"));
			}
		}

		if (localCopyModel.validate().isPresent()) {
			String message = localCopyModel.validate().get();

			// Inserts a newline after every run of 130 characters. Because "." does not match
			// existing line breaks, a single 300-character line becomes lines of 130, 130 and 40.
			String newMessage = message.replaceAll("(.{130})", "$1\n");

			throw new ValidationException(newMessage);
		}
	}

	private void enableComponents(boolean enabled, JComponent... components) {
		for (JComponent comp : components) {
			comp.setEnabled(enabled);
		}
	}

	/**
	 * Selecting local disables the network field and the credentials panel, then enables the local
	 * field and browse. Passing false only disables the local field and browse.
	 */
	void setLocalControls(boolean selected) {
		if (selected) {
			networkCredentialsPanelView.setEnabled(!selected);
			enableComponents(!selected, networkPathTextField);
		}

		enableComponents(selected, localPathTextField, browseButton);
	}

	/**
	 * Selecting network disables the local field and browse, and fills an empty network field with
	 * the bare prefix. The credentials panel and the network field then follow the selected value.
	 */
	void setNetworkControls(boolean selected) {
		if (selected) {
			enableComponents(!selected, localPathTextField, browseButton);

			if (networkPathTextField.getText().isEmpty()) {
				networkPathTextField.setText(NetworkPrefix);
			}
		}

		networkCredentialsPanelView.setEnabled(selected);
		enableComponents(selected, networkPathTextField);
	}

	/**
	 * Returns credentials with a password when the username is non-empty and a password is
	 * present. With a non-empty username but no password, it returns the username alone. Otherwise
	 * it returns empty.
	 */
	private Optional<CredentialsModel> buildCredentialsModel(Optional<String> username, Optional<String> password)
	{
		if (username.isPresent() && !Strings.isNullOrEmpty(username.get()) && password.isPresent()) {
			return Optional.of(new CredentialsModel(username.get(), password.get()));
		} else if (username.isPresent() && !Strings.isNullOrEmpty(username.get())){
			return Optional.of(new CredentialsModel(username.get()));
		} else {
			return Optional.empty();
		}
	}
}
