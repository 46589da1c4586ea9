/*
 * Reads the connection transfer limit from the UI settings as a byte count, giving an empty value
 * when the stored text is not a usable number.
 */
package com.jalvelio.agentconsole.legacy;

import com.jalvelio.ui.settings.ConnectionTransferLimitSetting;
import com.jalvelio.ui.settings.UiSettings;
import com.google.common.primitives.Longs;

import java.util.OptionalLong;

import org.springframework.stereotype.Component;

@Component
class LegacyConnectionTransferLimitSetting implements ConnectionTransferLimitSetting
{
    static final String KEY = "connection.transfer.limit";

    @Override
    public OptionalLong getValue( final UiSettings settings )
    {
        String value = settings.getString(KEY);
        // Whitespace around the value is trimmed, and Guava's tryParse returns null instead of
        // throwing on text such as "10k".
        Long bytes = value == null ? null : Longs.tryParse(value.trim());
        // Negative counts also give empty, so "-1" and "abc" give the same result.
        return bytes == null || bytes < 0 ? OptionalLong.empty() : OptionalLong.of(bytes);
    }
}
