#!/usr/bin/env bash
# Part of the stand-in for the backup agent service: starts it, prepares target/ for it, runs the GUI, stops it.
# From the project root after `mvn package`. AGENT_DATA: the agent's state folder (default target/agent-data).
# STUB_ONLY=1: run only the agent, until Ctrl-C. Arguments go to the GUI (e.g. --page=log).
set -euo pipefail
cd "$(dirname "$0")/.."
client=$PWD/target
data=${AGENT_DATA:-target/agent-data}
for jar in a5gui.jar agent-stub.jar; do
    [ -f "$client/lib/$jar" ] || { echo "target/lib/$jar is missing: run 'mvn package' first" >&2; exit 1; }
done
mkdir -p "$data"
out=$(mktemp)
java -cp 'target/lib/*' com.jalvelio.stubs.agent.AgentStub "$data" 0 > >(tee "$out") 2>&1 &
agent=$!
trap 'rc=$?; set +e; kill $agent 2>/dev/null; wait $agent 2>/dev/null; rm -f "$out"; exit $rc' EXIT
uri=
for _ in $(seq 100); do
    uri=$(sed -n 's/^Agent stand-in listening on //p' "$out")
    [ -n "$uri" ] && break
    kill -0 $agent 2>/dev/null || break
    sleep 0.1
done
[ -n "$uri" ] || { echo "The agent stand-in did not start" >&2; exit 1; }

CLIENT_DIR=$client INSTANCE_DIR=$client BRAND_DIR=$client SESSION_URL=$uri \
    java -cp target/lib/a5gui.jar com.jalvelio.agentconsole.remote.PrepRemoteUI
if [ "${STUB_ONLY:-}" = 1 ]; then
    echo "Agent stand-in running at $uri (state: $data); Ctrl-C stops it"
    wait $agent
else
    (cd "$client" && java -jar lib/a5gui.jar "$@")
fi
