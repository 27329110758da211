#!/usr/bin/env bash
# Unzips the AARs (classes onto the class paths, resources beside the app's) and runs aapt: R for the app
# package, the extra packages and each AAR's package, and the resource APK that Robolectric loads.
# Usage: tools/aapt.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
T=$1
mkdir -p "$T/generated-sources/r" "$T/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/res"
rm -rf "$T/res/in" "$T/aar/res"/*
cp -r res "$T/res/in"
python3 tools/public_ids.py res "$T/res/in/values/public.xml"
dirs=(-S "$T/res/in")
packages=com.alvilin.base:com.alvilin.launcher:com.alvilin.livetv:com.belviza.tvlive
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  case "$aar" in */test/*) into="$T/test-classes" ;; *) into="$T/classes" ;; esac
  for jar in $(unzip -Z1 "$aar" | grep -E '^(classes|libs/.*)\.jar$'); do
    unzip -p "$aar" "$jar" > "$T/aar/classes.jar"
    unzip -qqo "$T/aar/classes.jar" -x 'META-INF/*' -d "$into" || { rc=$?; [ $rc = 1 ] || [ $rc = 11 ]; }
  done
  name=$(basename "$aar" .aar)
  [ "$into" = "$T/classes" ] && unzip -l "$aar" 'res/*' >/dev/null 2>&1 || continue
  packages+=:$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  # androidx 1.0.0 twins of the support library (leanback's dependencies) hold the same resources:
  # their R comes from the support library's copies
  case "$name" in androidx.core.core-1.*|androidx.coordinatorlayout.*|androidx.recyclerview.*|androidx.media.*) continue ;; esac
  unzip -qo "$aar" 'res/*' -d "$T/aar/res/$name"
  dirs+=(-S "$T/aar/res/$name/res")
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M AndroidManifest.xml "${dirs[@]}" -A assets \
  -I "$2" -F "$T/res/resources.ap_" --extra-packages "$packages"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.alvilin.livevideo\n' \
  "$T/res/resources.ap_" "$PWD/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
