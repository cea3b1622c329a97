#!/bin/bash
# Runs a command with the stand-in ad server (AdServer.java) listening on 127.0.0.1:80 and 443,
# then stops the server and exits with the command's status. Run from the project root.
# Its HTTPS hosts get a self-signed certificate, made once in target/adserver.p12, which the tests trust (pom.xml).
mkdir -p target
[ -f target/adserver.p12 ] || keytool -genkeypair -keystore target/adserver.p12 -storepass adserver -alias adserver \
	-keyalg RSA -validity 3650 -dname CN=adserver -ext SAN=dns:api.adserver.example,dns:dev.adserver.example,dns:test.adserver.example
java stubs/server/AdServer.java > "${AD_SERVER_LOG:-/tmp/adserver.log}" 2>&1 &
server=$!
for i in $(seq 1 100); do
	(exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
	sleep 0.2
done
"$@"
status=$?
kill $server
exit $status
