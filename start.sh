#!/usr/bin/env bash
# Starts the app: the backend stand-in (stubs/) on 127.0.0.1, then the app in Robolectric, driven by typed lines.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile < /dev/null
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath < /dev/null > /dev/null
CP=target/test-classes:target/classes:$(cat target/test.classpath)
PORT=${PORT:-18088}
java -cp "$CP" stubs.backend.BackendStub "$PORT" "${LATEST:-1.1.0}" "${MIN:-0.9.0}" > target/backend.log 2>&1 &
trap 'kill $! 2>/dev/null' EXIT
echo "backend stand-in on 127.0.0.1:$PORT (its log, with the SMS codes it sends: target/backend.log)"
java -cp "$CP" -Dapi.base="http://127.0.0.1:$PORT/" -Drobolectric.usePreinstrumentedJars=false \
  org.junit.runner.JUnitCore com.zd.partnerapp.StartApp
