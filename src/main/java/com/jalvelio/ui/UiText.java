package com.jalvelio.ui;

import com.jalvelio.common.StringResource;

/** A text resolved when shown, e.g. {@code strRes -> strRes.getString("some.key")}. */
@FunctionalInterface
public interface UiText {

    String toText(StringResource strRes);
}
