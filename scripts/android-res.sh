#!/usr/bin/env bash
# Prepares the Android app for a plain Maven build:
#  1. puts the classes of every unpacked AAR on the class path
#     (main AARs -> target/classes, test-only AARs -> target/test-classes),
#  2. links app + AAR resources with Debian's aapt into target/app-res.apk and
#     generates final-int R.java for the app package and for every AAR package.
# Usage: android-res.sh <basedir> <builddir>
set -euo pipefail
BASE="$1"; OUT="$2"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
MAIN_AARS="$OUT/aars/main"; TEST_AARS="$OUT/aars/test"
GEN="$OUT/generated-sources/aapt"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# maven-dependency-plugin copied the .aar files (group id prepended) to $MAIN_AARS and $TEST_AARS;
# unpack each into a folder of the same name without .aar
unpack_aars() {
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  done
}
unpack_aars "$MAIN_AARS"; unpack_aars "$TEST_AARS"
aar_dirs() { [ -d "$1" ] && find "$1" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml -printf '%h\n' | sort; }

# newer FILE PATH...: true if any file under PATH... is newer than FILE (or FILE is missing)
newer() { local ref="$1"; shift; [ ! -e "$ref" ] && return 0; [ -n "$(find "$@" -newer "$ref" -print -quit 2>/dev/null)" ]; }

extract_classes() { # $1 = aar root, $2 = destination class dir (skipped while a stamp says it is up to date)
  [ -d "$1" ] || return 0
  local stamp="$1/.classes-extracted"
  [ -e "$2/.aar-classes" ] && ! newer "$stamp" "$1" && return 0
  mkdir -p "$2"
  for d in $(aar_dirs "$1"); do
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2"
    done
  done
  touch "$2/.aar-classes" "$stamp"
}
extract_classes "$MAIN_AARS" "$OUT/classes"
extract_classes "$TEST_AARS" "$OUT/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in $(aar_dirs "$MAIN_AARS"); do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

APK="$OUT/app-res.apk"
if [ -d "$GEN" ] && ! newer "$APK" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/res" "$MAIN_AARS" \
     "${ASSET_ARGS[@]:1}" "$0" "$FRAMEWORK_RES"; then
  echo "aapt: $APK is up to date"; exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$APK"
