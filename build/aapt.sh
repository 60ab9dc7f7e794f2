#!/bin/sh
# Unpacks the AARs that Maven copied (the test ones onto the test class path) and makes R for the
# app and each library with Debian's aapt. $1 is the JDK's jar tool.
set -e
T=$(pwd)/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES= PKGS=
for a in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar) out=$T/classes
  case $a in "$T"/test-aar/*) [ -f "$T/aar/$n.aar" ] && continue; out=$T/test-classes;; esac
  d=$T/unpacked/$n
  mkdir -p "$d" && (cd "$d" && "$1" xf "$a")
  [ ! -f "$d/classes.jar" ] || (cd "$out" && "$1" xf "$d/classes.jar")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
