#!/bin/bash
# Unpacks the AARs that copy-dependencies left in $1/aars (classes into classes/,
# androidx.test ones into test-classes/) and makes R with Debian's aapt.
set -e
T="$1"; cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
RES=(); PKGS=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); x="$T/aar-x/$n"
  [ -d "$x" ] || { mkdir -p "$x"; unzip -qo "$aar" -d "$x"; }
  dest="$T/classes"; case "$n" in androidx.test*) dest="$T/test-classes";; esac
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1 || true
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    RES+=(-S "$x/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${RES[@]}" "${EXTRA[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
