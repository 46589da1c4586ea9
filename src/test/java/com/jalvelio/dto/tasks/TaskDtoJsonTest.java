/*
 * Round-trips task DTOs through the application's ObjectMapper and checks that polymorphic values
 * come back as their subtypes and still reach the right visitor method. visited runs a
 * TaskStatusValue through a visitor adapter that records only the two progress kinds; a null from
 * it means neither of those visit methods was reached. The last test checks how an Optional
 * Instant and the exclusion lists are written and read.
 */
package com.jalvelio.dto.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.agentframework.tasks.dto.TaskStatusValueVisitorAdapter;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.dto.exclusions.UserExclusionsTransferModel;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class TaskDtoJsonTest {

    /**
     * The factory's mapper is used instead of a plain ObjectMapper, so the serialization settings
     * under test are the application's own.
     */
    private final ObjectMapper mapper = new ObjectMapperFactory().createMapper();

    private <T> T roundTrip(Object value, Class<T> type) throws Exception {
        // Writes the value to a JSON string and reads it back as the given type, without looking
        // at the text.
        return mapper.readValue(mapper.writeValueAsString(value), type);
    }

    /**
     * Only these two visit methods record the subject; the adapter's other visit methods are
     * inherited unchanged.
     */
    private static TaskStatusValue visited(TaskStatusValue value) {
        AtomicReference<TaskStatusValue> seen = new AtomicReference<>();
        value.accept(new TaskStatusValueVisitorAdapter() {
            @Override
            public void visit(TaskStatusGenericProgress subject) {
                seen.set(subject);
            }

            @Override
            public void visit(TaskStatusCompoundProgress subject) {
                seen.set(subject);
            }
        });
        return seen.get();
    }

    @Test
    void genericProgressKeepsItsTypeOnTheWire() throws Exception {
        TaskStatus status = new TaskStatus(TaskStatusType.ACTIVE,
                new TaskStatusGenericProgress(new TaskProgress("C:\\data\\a.txt", 3, 10)));

        String json = mapper.writeValueAsString(status);
        // The type property names the concrete class, and reading uses it to rebuild a
        // TaskStatusGenericProgress.
        assertTrue(json.contains("\"type\":\"TaskStatusGenericProgress\""), json);

        TaskStatus read = mapper.readValue(json, TaskStatus.class);
        assertEquals(TaskStatusType.ACTIVE, read.getType());
        TaskProgress progress = assertInstanceOf(TaskStatusGenericProgress.class, visited(read.getValue())).getProgress();
        // The backslashes in the Windows path must survive JSON escaping unchanged.
        assertEquals("C:\\data\\a.txt", progress.getMessage());
        assertEquals(3, progress.getPosition());
        assertEquals(10, progress.getMaximum());
    }

    @Test
    void compoundProgressInTheTaskListDispatchesToTheCompoundVisit() throws Exception {
        TaskStatus status = new TaskStatus(TaskStatusType.ACTIVE,
                new TaskStatusCompoundProgress(new TaskProgress("all", 1, 4), null));
        // The entry's id, task type and trailing long are passed through a whole TaskStatusList,
        // so the nested status value is read back inside a list.
        TaskStatusList list = roundTrip(new TaskStatusList(List.of(new TaskStatusListEntry("7", status, "BackupTask", 5L))),
                TaskStatusList.class);

        TaskStatusListEntry entry = list.getTasks().get(0);
        assertEquals("7", entry.getId());
        assertEquals("BackupTask", entry.getTaskType());
        TaskStatusCompoundProgress compound =
                assertInstanceOf(TaskStatusCompoundProgress.class, visited(entry.getTaskStatus().getValue()));
        assertEquals("all", compound.getAllProgress().getMessage());
        // A null sub-progress stays null after the round trip.
        assertNull(compound.getSubProgress());
        // A BackupProgress comes back as a value that neither progress visit handles, so visited
        // yields null.
        assertNull(visited(roundTrip(new TaskStatus(TaskStatusType.ACTIVE, new BackupProgress()), TaskStatus.class)
                .getValue()));
        // A QUEUED status without a value keeps a null value.
        assertNull(roundTrip(new TaskStatus(TaskStatusType.QUEUED, null), TaskStatus.class).getValue());
    }

    @Test
    void successResultComesBackAsItsSubtype() throws Exception {
        TaskResult result = new TaskResult();
        // The account limit of five billion is beyond the int range, so it has to travel and come
        // back as a long.
        result.setSuccess(new RetrieveSettingsSuccess("acc", "grp", "as.example", 443, "ss.example", 8443, 5_000_000_000L));

        TaskResult read = roundTrip(result, TaskResult.class);

        assertNull(read.getError());
        RetrieveSettingsSuccess success = assertInstanceOf(RetrieveSettingsSuccess.class, read.getSuccess());
        assertEquals("acc", success.getAccountName());
        assertEquals(8443, success.getStorageServerPort());
        assertEquals(5_000_000_000L, success.getAccountLimit());
    }

    @Test
    void exclusionsCarryOptionalInstantAsIsoText() throws Exception {
        Instant before = Instant.parse("2024-03-01T10:15:30Z");
        UserExclusionsTransferModel model =
                new UserExclusionsTransferModel(true, List.of("*.tmp"), false, List.of(), true, Optional.of(before));

        String json = mapper.writeValueAsString(model);
        // The Instant is written as ISO-8601 text, not as a number, and the modified flag is not
        // written at all.
        assertTrue(json.contains("\"excludeFilesBeforeDate\":\"2024-03-01T10:15:30Z\""), json);
        assertFalse(json.contains("modified"), json);

        UserExclusionsTransferModel read = mapper.readValue(json, UserExclusionsTransferModel.class);
        assertEquals(Optional.of(before), read.getExcludeFilesBeforeDate());
        assertEquals(List.of("*.tmp"), read.getFileExclusions());
        assertFalse(read.isModified());

        // An explicit null date reads back as Optional.empty, and a list missing from the JSON
        // reads back as an empty list.
        UserExclusionsTransferModel empty = mapper.readValue("{\"excludeFilesBeforeDate\":null}",
                UserExclusionsTransferModel.class);
        assertEquals(Optional.empty(), empty.getExcludeFilesBeforeDate());
        assertEquals(List.of(), empty.getFolderExclusions());
    }
}
