/*
 * Builds the Log tab: a list of the log files in resourcePath's log folder whose names are Backup,
 * Restore or Rollup plus an underscore and a millisecond time, newest first, beside a read-only
 * text area showing the selected log or its summary. Listing and file reading are handed to
 * AsyncRequestService, and results come back through callbacks. A generation counter drops any
 * listing overtaken by a newer reload. A text result is dropped unless the same entry and summary
 * state are still selected. Showing the tab, an event asking for a log, or the summary toggle each
 * start a request.
 */
package com.jalvelio.ui.log;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.ResourcePath;

import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Log tab: the task logs ({@code <prefix>_<time>.log}) of the agent's log folder, newest first, and the text
 * of the selected one, or its summary while the {@link SummaryAction} is selected. The folder is read again each
 * time the tab is shown. Files are read off the EDT.
 */
@Component
public class LogView {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogView.class);
    /**
     * Only these three kinds with 1 to 18 digits match, so parseLong never overflows; e.g.
     * "Restore_42.log" gives kind Restore and time 42.
     */
    private static final Pattern LOG_NAME = Pattern.compile("(Backup|Restore|Rollup)_(\\d{1,18})\\.log");
    /**
     * The zone is required because an Instant has none; a localized formatter without a zone would
     * throw when formatting it.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withZone(ZoneId.systemDefault());

    private final ResourcePath resourcePath;
    private final SummaryAction summaryAction;
    private final StringResource strRes;
    private final AsyncRequestService async;
    private final JList<Entry> list = new JList<>();
    private final JTextArea text = new JTextArea();
    private final JSplitPane ui;
    /**
     * Incremented by each reload; a listing is shown only if no reload started after it.
     */
    private int generation;
    /** The log an event asked for, selected when the latest listing arrives. */
    private String wanted;

    @Autowired
    LogView(ResourcePath resourcePath, SummaryAction summaryAction, StringResource strRes, AsyncRequestService async) {
        this.resourcePath = resourcePath;
        this.summaryAction = summaryAction;
        this.strRes = strRes;
        this.async = async;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> {
            // Reacts once per settled selection, not at each adjusting step.
            if (!e.getValueIsAdjusting()) {
                showSelected();
            }
        });
        text.setEditable(false);
        JScrollPane logs = new JScrollPane(list);
        logs.setPreferredSize(new Dimension(320, 0));
        ui = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, logs, new JScrollPane(text));
        ui.addHierarchyListener(e -> {
            // Reloads each time the pane becomes showing; becoming hidden does not reload.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && ui.isShowing()) {
                reload();
            }
        });
        // A toggle re-reads the selected log in the other form; other property changes are
        // ignored.
        summaryAction.addPropertyChangeListener(e -> {
            if (Action.SELECTED_KEY.equals(e.getPropertyName())) {
                showSelected();
            }
        });
    }

    public JComponent getUI() {
        return ui;
    }

    /** Reads the folder again and selects the log {@code <prefix>_<time>.log} (on the EDT). */
    public void setItemFromEvent(String prefix, long time) {
        // Set before reload so show() prefers it to the current selection; e.g. prefix "Backup"
        // and time 42 give "Backup_42.log".
        wanted = prefix + "_" + time + ".log";
        reload();
    }

    /** Lists the logs again; only the latest listing is shown. */
    private void reload() {
        // This request's number; the callback compares it with the counter when the listing
        // arrives.
        int current = ++generation;
        async.doRequestForObject(this::readEntries, entries -> {
            if (current == generation) {
                show(entries);
            }
        }, failure -> LOGGER.warn("The logs could not be listed", failure));
    }

    /** Selects the log asked for by an event, or else the one selected before. */
    private void show(List<Entry> entries) {
        Entry selected = list.getSelectedValue();
        // An event's wanted name wins over the earlier selection; if neither matches a new entry,
        // nothing ends up selected.
        String select = wanted != null ? wanted : selected != null ? selected.file().getName() : null;
        // Cleared once used, so later plain reloads keep the user's selection.
        wanted = null;
        // Replacing the model clears the selection, which briefly empties the text before the
        // selection is restored below.
        list.setListData(entries.toArray(new Entry[0]));
        for (int i = 0; i < entries.size(); i++) {
            // Names are unique within one folder, so at most one index matches.
            if (entries.get(i).file().getName().equals(select)) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
            }
        }
    }

    private List<Entry> readEntries() {
        // listFiles gives null when the folder is missing or cannot be listed; that is treated as
        // an empty folder.
        File[] files = resourcePath.getLogDir().listFiles();
        List<Entry> entries = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            Matcher name = LOG_NAME.matcher(file.getName());
            // Directories with a matching name are skipped.
            if (name.matches() && file.isFile()) {
                long time = Long.parseLong(name.group(2));
                // The label key is built from the captured kind, e.g. ui.log.kind.Backup.
                String kind = strRes.getString("ui.log.kind." + name.group(1));
                entries.add(new Entry(file, time, kind + "  " + TIME.format(Instant.ofEpochMilli(time))));
            }
        }
        // Sorted by the time in the name, not by the file's modification time.
        entries.sort(Comparator.comparingLong(Entry::time).reversed());
        return entries;
    }

    private void showSelected() {
        Entry entry = list.getSelectedValue();
        // Captured now, so the read and the later staleness check use the same toggle state.
        boolean summary = summaryAction.isSelected();
        if (entry == null) {
            text.setText("");
            return;
        }
        async.doRequestForObject(() -> read(entry, summary), content -> {
            // A slow read cannot overwrite text for a newer selection or toggle state.
            if (entry.equals(list.getSelectedValue()) && summary == summaryAction.isSelected()) {
                text.setText(content);
                // Moves the caret back to the start, so the view opens at the top of the file.
                text.setCaretPosition(0);
            }
        }, failure -> LOGGER.warn("The log could not be shown", failure));
    }

    private String read(Entry entry, boolean summary) {
        // The summary is a sibling file, e.g. Backup_42.log_summary.
        File file = summary ? new File(entry.file().getPath() + "_summary") : entry.file();
        try {
            // The whole file is read into memory and decoded as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            // A missing file yields a message, with separate texts for a missing summary and a
            // missing log.
            return strRes.getString(summary ? "ui.log.no.summary" : "ui.log.missing");
        } catch (IOException e) {
            // Any other I/O error is shown in the text area with its message.
            return strRes.format("ui.log.unreadable", e.getMessage());
        }
    }

    /** One log in the list; shown as its kind and local date and time. */
    private record Entry(File file, long time, String text) {

        /**
         * JList renders entries through toString, so each row shows the kind and the time.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
