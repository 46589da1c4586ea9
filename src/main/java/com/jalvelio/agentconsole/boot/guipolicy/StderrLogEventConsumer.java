/*
 * Writes each accepted string as its own line to standard error.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.util.function.Consumer;

class StderrLogEventConsumer implements Consumer<String>
{
    @Override
    public void accept(String s) {
		System.err.println( s );
	}
}
