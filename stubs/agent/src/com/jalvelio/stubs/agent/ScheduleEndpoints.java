// Part of the stand-in for the backup agent service: GET/PUT /schedule, stored in schedule.json.
package com.jalvelio.stubs.agent;

import com.jalvelio.agentframework.settings.UserSetting;
import com.jalvelio.dto.schedule.ScheduleTransferModel;

import java.io.File;
import java.io.IOException;
import java.time.DayOfWeek;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** On and time are the settings scheduler.active / scheduler.time (profile included); PUT writes both places. */
class ScheduleEndpoints {

    private static final Pattern TIME = Pattern.compile("\\s*([01]?\\d|2[0-3]):([0-5]\\d)\\s*");
    private static final String TITLE = "Schedule not saved";

    private final File file;
    private final Settings settings;

    ScheduleEndpoints(File stateDir, Settings settings) {
        this.file = new File(stateDir, "schedule.json");
        this.settings = settings;
    }

    void register(Router router) {
        router.get("/schedule", request -> current());
        router.put("/schedule", request -> {
            save(request.body(ScheduleTransferModel.class));
            return null;
        });
    }

    private synchronized ScheduleTransferModel current() throws IOException {
        ScheduleTransferModel stored = AgentStub.load(file, ScheduleTransferModel.class,
                new ScheduleTransferModel(false, null, EnumSet.allOf(DayOfWeek.class)));
        return new ScheduleTransferModel(Boolean.parseBoolean(settings.get(UserSetting.SCHEDULER_ACTIVE)),
                settings.get(UserSetting.SCHEDULER_TIME), stored.getDays());
    }

    private synchronized void save(ScheduleTransferModel model) throws IOException {
        String time = hhmm(model.getTime());
        if (time == null) {
            throw HttpError.invalid(TITLE, "The start time must be a time of day as HH:mm, not \"" + model.getTime() + "\".");
        }
        if (model.isActive() && model.getDays().isEmpty()) {
            throw HttpError.invalid(TITLE, "Select at least one day for the automatic backups.");
        }
        ScheduleTransferModel current = current();
        if (current.isActive() == model.isActive() && time.equals(hhmm(current.getTime()))
                && current.getDays().equals(model.getDays())) {
            return;
        }
        if (settings.getProfiled().contains(UserSetting.SCHEDULER_ACTIVE.getKey())
                || settings.getProfiled().contains(UserSetting.SCHEDULER_TIME.getKey())) {
            throw HttpError.invalid(TITLE, "The backup schedule is set by your administrator and cannot be changed.");
        }
        AgentStub.save(file,
                new ScheduleTransferModel(model.isActive(), time, model.getDays()));
        settings.set(UserSetting.SCHEDULER_ACTIVE.getKey(), String.valueOf(model.isActive()));
        settings.set(UserSetting.SCHEDULER_TIME.getKey(), time);
    }

    /** "HH:mm", or null if the text is not a time of day. */
    private static String hhmm(String text) {
        Matcher m = TIME.matcher(String.valueOf(text));
        return m.matches() ? String.format("%02d:%s", Integer.parseInt(m.group(1)), m.group(2)) : null;
    }
}
