package com.jalvelio.agentconsole.tasks;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.tasks.TaskSuccessResult;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.account.FixMeRemoteTaskRunner;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
class LegacyRemoteTaskRunner implements FixMeRemoteTaskRunner
{
	private final StringResource strRes;
	private final RestEndPoint restEndPoint;
	private final RestTemplate restTemplate;
	private final UiGraphics uiGraphics;

	@Autowired
	public LegacyRemoteTaskRunner(StringResource strRes, RestEndPoint restEndPoint, RestTemplate restTemplate, UiGraphics uiGraphics)
	{
		this.strRes = strRes;
		this.restEndPoint = restEndPoint;
		this.restTemplate = restTemplate;
		this.uiGraphics = uiGraphics;
	}

	@Override
	public void run(UiText title, java.awt.Component parent, TaskStarter starter, TaskHandler handler)
	{
		// The builder calls must all come before run, which uses the configured endpoint, template
		// and graphics.
		new RemoteTaskRunner(
				restEndPoint,
				restTemplate,
				uiGraphics,
				strRes)
		.setDialogTitle(title.toText(strRes))
		.setPopupLocation(parent)
		.setCancelAllowed(false)
		.setRemoteTaskStarter(starter::start)
		.setResultHandler(new TaskResultHandler() {
			// Notifies the caller and returns AUTO whatever the error or warning count is.
			@Override
			public CloseStrategy handleSuccess(String trackingId, TaskSuccessResult result, int errorOrWarningCount)
			{
				handler.done();
				return CloseStrategy.AUTO;
			}
		})
		.run();
	}
}
