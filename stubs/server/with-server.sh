#!/bin/bash
# Runs a command with the stand-in ad server (AdServer.java) listening on 127.0.0.1:80,
# then stops the server and exits with the command's status. Run from the project root.
java stubs/server/AdServer.java > "${AD_SERVER_LOG:-/tmp/adserver.log}" 2>&1 &
server=$!
for i in $(seq 1 100); do
	(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
	sleep 0.2
done
"$@"
status=$?
kill $server
exit $status
