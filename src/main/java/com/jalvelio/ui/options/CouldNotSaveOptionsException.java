package com.jalvelio.ui.options;

import com.jalvelio.dto.web.ErrorInfo;

/**
 * Occurs when the options dialog could not save options data.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class CouldNotSaveOptionsException extends RuntimeException {
	private final ErrorInfo errorInfo;

	public CouldNotSaveOptionsException(ErrorInfo errorInfo) {
		// The message comes from the error info; a null errorInfo throws NullPointerException
		// here.
		super(errorInfo.getError());
		this.errorInfo = errorInfo;
	}

	ErrorInfo getErrorInfo() {
		return errorInfo;
	}
}
