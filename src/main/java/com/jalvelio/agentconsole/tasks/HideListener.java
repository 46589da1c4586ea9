package com.jalvelio.agentconsole.tasks;

interface HideListener
{
	void hidePerformed();
}
