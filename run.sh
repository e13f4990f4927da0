#!/usr/bin/env bash
# Builds the Music Quiz and starts it in MicroEmulator's phone window, with the quiz server
# stand-in from stubs/ beside it on localhost:${QUIZ_SERVER_PORT:-8321}; the stand-in stops when
# the MIDlet (and with it the emulator, --quit) ends. Where there is no display: xvfb-run -a ./run.sh
set -e
cd "$(dirname "$0")"
PORT=${QUIZ_SERVER_PORT:-8321}
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/test-classes:target/classes quizserver.QuizServer "$PORT" &
trap 'kill $! 2>/dev/null' EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -cp "$(cat target/classpath.txt)" \
	org.microemu.app.Main --quit target/musicquiz.jar
