#!/usr/bin/env bash
# Builds the MIDlet suite and opens it in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
exec java -Dfile.encoding=ISO-8859-1 -cp "target/robinsons.jar:target/lib/*:device" org.microemu.app.Main \
	--appclassloader system --device org/microemu/device/default/robinsons.xml \
	--propertiesjad Robinsons.jad Robinsons
