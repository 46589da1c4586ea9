/*
 * Builds a modal options dialog with a flat tree on the left, where each category header is
 * followed by its page nodes, and a scrolling panel on the right that holds lazily created page
 * components. Selecting a tree node saves the current page through OptionPageSaver and then shows
 * the next page. OK saves the active page, commits the model and disposes the dialog; Cancel
 * simply disposes it. The dialog stays registered on the event bus until it is disposed, so a
 * settings-retrieved event reloads every page created so far. createdPages and activePageNode are
 * shared by the tree listeners, the renderers and the button handling.
 */
package com.jalvelio.ui.options;

import static com.jalvelio.agentframework.util.Shortcuts.$Clr;
import static com.jalvelio.agentframework.util.Shortcuts.$S;
import static com.jalvelio.common.StringUtilities.isBlank;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;
import static java.awt.BorderLayout.CENTER;
import static java.awt.BorderLayout.NORTH;
import static javax.swing.BorderFactory.createEmptyBorder;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.events.SettingsRetrievedEvent;
import com.jalvelio.ui.options.models.OptionsUiModel;
import com.jalvelio.ui.options.pages.AbstractOptionsPage;
import com.jalvelio.ui.options.pages.OptionPageSaver;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deals with the options setting dialog but not the options themselves. (Those
 * are in the panel classes)
 */
public class OptionsDialog extends JDialog implements ActionListener {
	private static final Logger log = LoggerFactory.getLogger(OptionsDialog.class);

	/**
	 * Every registered page node, in registration order; setActivePage searches it linearly and
	 * the first node with a matching id wins.
	 */
	private final java.util.List<PageTreeNode> panels = new ArrayList<>(30);
	private final OptionsUiModel model;
	private final JLabel pageTitleLabel = new JLabel("");
	/**
	 * Hidden root (setRootVisible(false)). Category nodes and page nodes are both its direct
	 * children, and a page is tied to its category only through the reference held inside
	 * PageTreeNode.
	 */
	private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode($S("A_O_D_RootNode"));
	private final JTree optionsTree = new JTree(rootNode);
	/**
	 * Holds every created page component stacked in one column, and only the active one is
	 * visible; "hidemode 3" in createPageComponent stops hidden pages from taking any space.
	 */
	private final JPanel pagePanel = new JPanel(new MigLayout("fillx, ins 0", "[fill]"));
	/**
	 * Filled lazily on first activation of a page. An id is kept only after its component was
	 * created and loaded without an exception.
	 */
	private final Map<OptionPageId, AbstractOptionsPage> createdPages = new HashMap<>(20);
	private final UiStyles styles;
	/**
	 * Stays null until the first page is shown; the renderers compare nodes against it by identity
	 * to highlight the active row and its category.
	 */
	private PageTreeNode activePageNode = null;
	/**
	 * Recomputed on every button action and true only for the cancel action.
	 */
	private boolean cancelled = false;
	/**
	 * Assigned at the end of buildGUI, so it is null while the first page is activated during
	 * construction.
	 */
	private OptionPageSaver optionsPageSaver;

	/** Registers a dialog with an {@link EventBus} and unregisters it when the dialog is closed. */
	static class EventBusWindowRegistrar extends WindowAdapter {
		private final Dialog registeredDialog;
		private final EventBus eventBus;

		/** Registers the dialog with the event bus and adds a listener that unregisters it on close. */
		public static void register(EventBus eventBus, Dialog dialogToRegister) {
			// windowClosed fires after dispose() rather than on a plain hide, so the dialog
			// receives events exactly until it is disposed.
			dialogToRegister.addWindowListener(new EventBusWindowRegistrar(eventBus, dialogToRegister));
			eventBus.register(dialogToRegister);
		}

		private EventBusWindowRegistrar(EventBus eventBus, Dialog dialogToRegister) {
			registeredDialog = checkNotNull(dialogToRegister);
			this.eventBus = checkNotNull(eventBus);
		}

		/**
		 * Each exit path in this dialog ends in dispose(), and so does the close box because of
		 * DISPOSE_ON_CLOSE, so each of them reaches this unregister call.
		 */
		@Override
		public void windowClosed(WindowEvent e) {
			this.eventBus.unregister(registeredDialog);
		}
	}

	private OptionsDialog(Window w, OptionsPageContext optionsPageContext, EventBus eventBus, UiStyles styles) {
		super(w);
		this.styles = styles;
		setTitle($S("A_O_D_Title"));
		setModal(true);

		// Registered before any page exists; an event arriving this early would only refresh the
		// model, because createdPages is still empty.
		EventBusWindowRegistrar.register(eventBus, this);

		this.model = optionsPageContext.optionsModel();

		// Floor for the dialog size and the fallback whenever a configured size is unusable.
		Dimension minimum = new Dimension(700, 480);

		int width = minimum.width;
		int height = minimum.height;
		try {
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

			// read the width and height from the resource properties 'options.width' and 'options.height',
			// falling back to the minimum size if they do not fit on the screen
			width = Integer.parseInt($S("options.width"));
			// Example: a value of 900 on a 1280-pixel-wide screen is kept, while 1600 falls back
			// to 700. Values below the minimum are not rejected here, but setMinimumSize on a
			// Window enlarges a smaller current size.
			if (width > dim.width) width = minimum.width;

			// A non-numeric value throws NumberFormatException and lands in the catch; if the
			// width parsed but the height did not, the parsed width is kept and the height stays
			// at 480.
			height = Integer.parseInt($S("options.height"));
			if (height > dim.height) height = minimum.height;
		} catch (Exception ex) {
			log.warn("Could not set dialog width and height from resource property values", ex);
		}

		setSize(new Dimension(width, height));
		setMinimumSize(minimum);
		setResizable(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Only the constructor's side effect is used; the instance is not kept.
		new GlobalEscapeListener(this, true);

		// Build the tree
		CategoryTreeNode accountSettingsCategory = new CategoryTreeNode($S("A_O_D_Account_Settings_Category"));
		// Each category is appended to the end of the root and its pages are appended right after
		// it by register, which produces the flat order category, page, page, category, and so on.
		getOptionsTreeModel().insertNodeInto(accountSettingsCategory, rootNode, rootNode.getChildCount());
		register(accountSettingsCategory, optionsPageContext.backupAccountPage());
		register(accountSettingsCategory, optionsPageContext.emailPage());

		CategoryTreeNode backupsCategory = new CategoryTreeNode($S("A_O_D_Backups_Category"));
		getOptionsTreeModel().insertNodeInto(backupsCategory, rootNode, rootNode.getChildCount());
		register(backupsCategory, optionsPageContext.backupSchedulePage());
		register(backupsCategory, optionsPageContext.scriptsPage(this));
		register(backupsCategory, optionsPageContext.localCopyPage());
		register(backupsCategory, optionsPageContext.globalExclusionsPage());

		CategoryTreeNode connectionCategoryNode = new CategoryTreeNode($S("A_O_D_Communications_Category"));
		getOptionsTreeModel().insertNodeInto(connectionCategoryNode, rootNode, rootNode.getChildCount());
		register(connectionCategoryNode, optionsPageContext.advancedCommunicationsPage());
		register(connectionCategoryNode, optionsPageContext.throttlingPage());

		CategoryTreeNode performanceCategoryNode = new CategoryTreeNode($S("A_O_D_Performance_Category"));
		getOptionsTreeModel().insertNodeInto(performanceCategoryNode, rootNode, rootNode.getChildCount());
		register(performanceCategoryNode, optionsPageContext.diskUsagePage());
		register(performanceCategoryNode, optionsPageContext.advancedPerformancePage());

		// Registered without a category, so it sits at root level after the last category's pages.
		register(optionsPageContext.loggingPage());

		if (optionsPageContext.isWindowsImageBackupPagePresent()) {
			register(optionsPageContext.windowsImageBackupPage());
		}


		// Must run after every register call, because buildGUI activates the first page node it
		// finds among the root's children.
		buildGUI(optionsPageContext.strRes());
		setLocationRelativeTo(w);
	}

	private void buildGUI(StringResource strRes) {
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		// set up the right part of the option page
		pagePanel.setBorder(createEmptyBorder(0, 0, 0, 0));


		JPanel rightPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(pagePanel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		rightPanel.add(scrollPane, CENTER);
		// The second argument is the colour used when the named key yields none.
		rightPanel.setBackground($Clr("options.section.content.background", Color.decode("#FFF2CC")));

		content.add(rightPanel, CENTER);


		JPanel titlePanel = new JPanel();
		Color titleColor = $Clr("options.title.font.background", new Color(0x21, 0x59, 0xc9));
		titlePanel.setBackground(titleColor);
		pageTitleLabel.setFont(styles.getOptionsPageTitleFont());
		pageTitleLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		pageTitleLabel.setBackground(titleColor);
		pageTitleLabel.setOpaque(true);
		pageTitleLabel.setForeground($Clr("options.title.font.foreground", Color.WHITE));
		titlePanel.add(pageTitleLabel);
		rightPanel.add(titlePanel, NORTH);

		// Both page renderers mark only the active node, by identity; the category renderer marks
		// a category whose contains() accepts the active page.
		TreeCellRenderer topPageTreeCellRenderer = new OptionNodeTreeCellRenderer<>("options.cell.top",  t -> t == activePageNode, PageTreeNode::getTitle);
		TreeCellRenderer subPageTreeCellRenderer = new OptionNodeTreeCellRenderer<>("options.cell.sub",  t -> t == activePageNode, PageTreeNode::getTitle);
		TreeCellRenderer categoryTreeCellRenderer = new OptionNodeTreeCellRenderer<>("options.cell.category", cn -> {
			if (activePageNode != null && cn.contains(activePageNode)) return true;
			return false;
		}, CategoryTreeNode::getTitle);

		// Set up the left part of the option page
		OptionsTreeSelectionListener pageChangeListener = new OptionsTreeSelectionListener();

		TreeCellRenderer treeCellRenderer = new OptionsTreeCellRendererSelector(categoryTreeCellRenderer,
				topPageTreeCellRenderer,
				subPageTreeCellRenderer);

		// Each row is drawn by the selector, which is handed the category, top-page and sub-page
		// renderers.
		optionsTree.setCellRenderer(treeCellRenderer);
		optionsTree.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, pagePanel.getBackground().brighter()),
		        BorderFactory.createMatteBorder(0, 0, 0, 1, pagePanel.getBackground().darker())
		));
		optionsTree.setEditable(false);
		// With the root hidden, categories and pages appear as top-level rows, and the expansion
		// listener re-expands any path that collapses.
		optionsTree.setRootVisible(false);
		optionsTree.addTreeSelectionListener(pageChangeListener);
		optionsTree.addTreeExpansionListener(new OptionsTreeExpansionListener());
		optionsTree.setRowHeight(30);
		content.add(optionsTree, BorderLayout.WEST);
		// activePageNode is still null, so getActivePageNode returns the first page child of the
		// root; with the tree built above that is the first page under the account settings
		// category, and it is created and shown here.
		setActivePageNode(getActivePageNode());

		// button panel
		ButtonPanel buttonPanel = new ButtonPanel(strRes, FlowLayout.RIGHT);
		buttonPanel.setBorder(new TopEtchedBorder());
		buttonPanel.createOkCancelButtons(this);
		content.add(buttonPanel, BorderLayout.SOUTH);

		JButton okBtn = buttonPanel.getButtonByAction(ButtonPanel.OK_ACTION);
		JRootPane rootPane = getRootPane();
		rootPane.setDefaultButton(okBtn);

		// Created last because it needs the finished tree, the selection listener and the OK
		// button.
		this.optionsPageSaver = new OptionPageSaver(optionsTree, pageChangeListener, okBtn);
	}// buildGUI

	/**
	 * Stays false when the dialog closes through the close box or after OK, since only an action
	 * whose command equals CANCEL_ACTION sets it.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	public static OptionsDialog getInstance(Window owner, OptionsPageContextFactory optionsPageContextFactory, EventBus eventBus, UiStyles uiStyles) {
		// A new context is created for each dialog, so no two dialogs share page factories or a
		// model.
		OptionsPageContext optionsPageContext = optionsPageContextFactory.createContext();
		return new OptionsDialog(owner, optionsPageContext, eventBus, uiStyles);
	}

	private DefaultTreeModel getOptionsTreeModel() {
		return (DefaultTreeModel) optionsTree.getModel();
	}


	/** registers panels */
	public void register(CategoryTreeNode categoryNode, OptionPanelFactory componentFactory) {
		// The lock guards the list. The node is inserted at the end of the root, not under the
		// category node, which only becomes a field of the page node.
		synchronized (panels) {
			PageTreeNode node = new PageTreeNode(categoryNode, componentFactory);
			panels.add(node);
			getOptionsTreeModel().insertNodeInto(node, rootNode, rootNode.getChildCount());
		}
	}

	public void register(CategoryTreeNode categoryNode, Optional<OptionPanelFactory> componentFactoryOptional) {
		// An empty Optional registers nothing, so that page never appears in the tree.
		componentFactoryOptional.ifPresent(componentFactory -> register(categoryNode, componentFactory));
	}

	/** registers panels at the root level. (no category) */
	public void register(OptionPanelFactory componentFactory) {
		// A null category gives a root-level page; fireNodesChanged then refreshes only the page
		// row.
		register(null, componentFactory);
	}

	/**
	 * Walks parents up to the root and fills the array back to front. For example, a page directly
	 * under the root gives nodes [page, root] and the path [root, page].
	 */
	private TreePath getPath(TreeNode node) {
		List<TreeNode> nodes = new ArrayList<>(10);
		for (; node != null; node = node.getParent()) {
			nodes.add(node);
		}
		Object[] path = new Object[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			path[path.length - i - 1] = nodes.get(i);
		}
		return new TreePath(path);
	}


	@Subscribe
	public void	handleSettingsRetrievedEvent(SettingsRetrievedEvent event) {
		// Pages not created yet need no reload here, because createPageComponent loads each page
		// when it is first built.
		model.refresh();
		for (AbstractOptionsPage page : createdPages.values()) {
			page.load();
			page.enableControls();
		}
	}

	public void setActivePage(OptionPageId pageId) {
		for (PageTreeNode page: panels) {
			if (pageId.equals(page.getId())) {
				setActivePageNode(page);
				return;
			}
		}
		// Reached only when no registered page has the id. A null id throws NullPointerException
		// from equals before this point.
		throw new IllegalArgumentException("Could not find page \"" + pageId + "\"");
	}

	private void setActivePageNode(PageTreeNode node) {
		// Re-selecting the active node or passing null changes nothing.
		if (activePageNode == node || node == null) return;
		PageTreeNode previousPage = activePageNode;

		boolean pageCreated = true;
		if (!createdPages.containsKey(node.getId()) ) {
			pageCreated = createPageComponent(node);
		}
		// After a failed creation the dialog has already shown an error and disposed itself, so
		// the previous page is left as it was.
		if (!pageCreated) return;

		// Assigned before setSelectionPath because the selection listener fires synchronously; a
		// re-entrant setActivePageNode call for the same node then returns at its first check.
		activePageNode = node;
		optionsTree.setSelectionPath(getPath(node));

		// if the previous node had a component, hide it
		if (previousPage != null) {
			AbstractOptionsPage previousPageComponent = createdPages.get(previousPage.getId());
			// Every previously active node was created successfully, so its entry is present in
			// createdPages.
			previousPageComponent.setVisible(false);
		}
		JComponent pageComponent = createdPages.get(node.getId());
		pageComponent.setVisible(true);

		pageTitleLabel.setText(node.getTitle());
		// Both the old and the new rows, plus their categories, are refreshed so the renderers
		// move the highlight.
		fireNodesChanged(previousPage);
		fireNodesChanged(node);
		// Changing visibility alters the column layout, so the panel is revalidated and repainted.
		pagePanel.invalidate();
		pagePanel.validate();
		pagePanel.repaint();
	}

	/**
	 * @param node the page to create a component for
	 * @return true if success;  False on  error
	 */
	private boolean createPageComponent(PageTreeNode node) {
		// Adds the component hidden and registers it before loading data, leaving
		// setActivePageNode to show it. Any exception drops the id, shows the exception message
		// (or a generic one when it is empty), disposes the whole dialog and returns false.
		try {
			AbstractOptionsPage pageComponent = node.createComponent();
			pageComponent.doLayout();
			pageComponent.setVisible(false);
			pagePanel.add(pageComponent, "hidemode 3, wrap");
			createdPages.put(node.getId(), pageComponent);
			updatePageControls(pageComponent);
			return true;
		} catch (Exception e) {
			createdPages.remove(node.getId());
			log.warn("Error in options dialog", e);
			JOptionPane.showMessageDialog(OptionsDialog.this, isNullOrEmpty(e.getMessage()) ? $S("Unexpected_Error") : e.getMessage(), $S("Error"), JOptionPane.ERROR_MESSAGE);
			dispose();
			return false;
		}
	}

	/** updates the controls on a component with data from the model. */
	private void updatePageControls(AbstractOptionsPage pageComponent) {
		// Guards against a null component; createPageComponent always passes one.
		if (pageComponent == null) return;
		pageComponent.load();
		pageComponent.enableControls();
	}

	private void fireNodesChanged(final PageTreeNode node) {
		DefaultTreeModel model = (DefaultTreeModel) optionsTree.getModel();
		// The previous page is null on first activation, so only the new page is refreshed then.
		if (node == null) return;
		model.nodeChanged(node);
		if (node.hasCategory())
			model.nodeChanged(node.getCategory());
	}

	/**
	 * Prefers the current page; otherwise it scans the root's children for the first page node,
	 * skipping category headers. For example, with children [category, page A, page B] it returns
	 * page A, and it returns null when no child is a page.
	 */
	private PageTreeNode getActivePageNode() {
		if (activePageNode != null) {
			return activePageNode;
		}

		// try to get node from one of direct descendants
		TreeNode child = rootNode.getFirstChild();
		do {
			if (child instanceof PageTreeNode) {
				return (PageTreeNode) child;
			}
			child = rootNode.getChildAfter(child);
		} while (child != null);
		return null;
	}

	@Nullable
	private AbstractOptionsPage getActivePage() {
		PageTreeNode node = getActivePageNode();
		if (node != null) {
			return node.getComponent();
		}
		return null;
	}

	/**
	 * Turns the exception text into HTML so JOptionPane shows it on several lines. It strips only
	 * the exact lower- and upper-case html tags, then replaces \r\n before lone \r or \n so a CRLF
	 * becomes one break. For example, "Failed\r\nretry" becomes "<html>Failed<br>retry</html>".
	 * The dialog is disposed in every case.
	 */
	private void handlePageCommitFailure(Throwable throwable) {
		log.error("Failed to commit page.", throwable);
		String msg = throwable.getMessage();

		if (isBlank(msg)) {
			JOptionPane.showMessageDialog(this, "Unable to commit settings. Is Service running?", $S("Error"), JOptionPane.ERROR_MESSAGE);
		}
		else {
			msg = msg.replaceAll("<html>", "").replaceAll("<HTML>", "");
			msg = msg.replaceAll("</html>", "").replaceAll("</HTML>", "");
			msg = msg.replaceAll("\\r\\n", "<br>").replaceAll("\\r", "<br>").replaceAll("\\n", "<br>");
			msg = "<html>" + msg + "</html>";

			JOptionPane.showMessageDialog(this, msg, $S("Error"), JOptionPane.ERROR_MESSAGE);
		}
		dispose();
	}

	/**
	 * Unlike a commit failure, a save failure leaves the dialog open so the page can be corrected.
	 * A CouldNotSaveOptionsException supplies its own title and message, shown without the HTML
	 * rewriting.
	 */
	private void handlePageSaveFailure(Throwable throwable) {
		log.error("Failed to validate page.", throwable);

		if (throwable instanceof CouldNotSaveOptionsException) {
			CouldNotSaveOptionsException e = (CouldNotSaveOptionsException)throwable;
			String title = e.getErrorInfo().getTitle();
			String msg = e.getErrorInfo().getError();
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
		}
		else {
			String msg = throwable.getMessage();

			if (isBlank(msg))
				JOptionPane.showMessageDialog(this, $S("A_O_D_Unable_to_save_settings"), $S("Error"), JOptionPane.ERROR_MESSAGE);
			else {
				msg = msg.replaceAll("<html>", "").replaceAll("<HTML>", "");
				msg = msg.replaceAll("</html>", "").replaceAll("</HTML>", "");
				msg = msg.replaceAll("\\r\\n", "<br>").replaceAll("\\r", "<br>").replaceAll("\\n", "<br>");
				msg = "<html>" + msg + "</html>";
				JOptionPane.showMessageDialog(this, msg, $S("Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// handles when OK button pressed for the options page
	private void handleOkButtonPressed(@Nullable final AbstractOptionsPage activePage) {
		// The model is committed only after the active page has saved. A successful commit
		// disposes the dialog, and a failed one goes through handlePageCommitFailure, which also
		// disposes it.
		Runnable commitAndDispose = () -> model.commit(this::dispose, this::handlePageCommitFailure);
		if (activePage != null) {
			optionsPageSaver.save(activePage.saver(), commitAndDispose, this::handlePageSaveFailure);
		}
		else {
			// With no active page there is nothing to save, so the model is committed directly.
			commitAndDispose.run();

		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		this.cancelled = action.equals(ButtonPanel.CANCEL_ACTION);

		if (cancelled) {
			dispose();
		}
		else if (action.equals(ButtonPanel.OK_ACTION)) {
			handleOkButtonPressed(getActivePage());
		}
		else {
			// Any command other than OK or Cancel is passed on to the active page.
			unhandledActionPerformed(e);
		}
	}

	private void unhandledActionPerformed(ActionEvent e) {
		// forward any other action to the active page if it handles actions
		try {
			AbstractOptionsPage panel = getActivePage();
			// Exceptions from the page's handler are logged and swallowed, so one faulty page
			// action does not close the dialog.
			if (panel instanceof ActionListener) ((ActionListener) panel).actionPerformed(e);
		} catch (Exception ex) {
			log.error("Failed to invoke action on active component.", ex);
		}
	}

	/**
	 * Keeps the categories expanded by re-expanding any path that gets
	 * collapsed.
	 */
	private class OptionsTreeExpansionListener implements TreeExpansionListener {
		@Override
		public void treeExpanded(TreeExpansionEvent event) {
		}

		@Override
		public void treeCollapsed(TreeExpansionEvent event) {
			// Expanding the same path again right away means no row can stay collapsed.
			JTree tree = (JTree) event.getSource();
			tree.expandPath(event.getPath());
		}
	}

	/**
	 * Switches the active page when the tree selection changes, saving the
	 * current page first.
	 */
	public class OptionsTreeSelectionListener implements TreeSelectionListener {
		/**
		 * The listener is handed to OptionPageSaver. While the flag is false, selection changes
		 * are ignored entirely and no page switch happens.
		 */
		private boolean enabled = true;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			if (isEnabled()) {
				handleValueChange(e);
			}
		}

		private void handleValueChange(final TreeSelectionEvent e) {
			// Null when the selection is cleared, which leaves the active page unchanged.
			TreePath path = e.getNewLeadSelectionPath();

			if (path == null)
				return;
			TreeNode pathNode = (TreeNode) path.getLastPathComponent();

			// If the selected node is a category, the active page becomes
			// the page that follows the category in the tree.
			final PageTreeNode pageNode;
			if (pathNode instanceof PageTreeNode) {
				pageNode = (PageTreeNode)pathNode;
			}
			else {
				// By the construction order, the sibling after a category is the first page
				// registered under it, so clicking a header opens that page.
				pageNode = (PageTreeNode) rootNode.getChildAfter(pathNode);
			}

			final AbstractOptionsPage currentPage = getActivePage();
			final Optional<AbstractOptionsPage> nextPageOptional = pageNode.peekComponent();
			final Runnable setNextActivePageNode = () -> setActivePageNode(pageNode);
			// A save is needed only when moving to a different page. An uncreated page peeks as
			// empty, which maps to null and so differs from any existing current page.
			boolean saveCurrentPage = nextPageOptional.orElse(null) != currentPage;

			if (saveCurrentPage) {
				Consumer<Throwable> saveOnPageChangeFailure = (throwable) -> {
					handlePageSaveFailure(throwable);
					// The switch runs only when the save succeeds, so the old page is still active
					// here, and restoring the old selection puts the tree back in line with it.
					optionsTree.setSelectionPath(e.getOldLeadSelectionPath());
				};
				optionsPageSaver.save(currentPage.saver(), setNextActivePageNode, saveOnPageChangeFailure);
			}
			else {
				setNextActivePageNode.run();
			}
		}
	}

}
