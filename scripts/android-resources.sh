#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, adds their classes to target/classes,
# generates R for the app and every library package with Debian's aapt, and packs the resources
# where Robolectric finds them (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-$PWD/target}
manifest=$PWD/src/main/AndroidManifest.xml
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Test-only AARs (androidx.test for Robolectric) go on the test classpath.
mkdir -p "$target/test-classes"
for aar in "$target"/aars-test/*.aar; do
  [ -e "$target/aars/$(basename "$aar")" ] && continue
  dir="$target/aar-unpacked/test-$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/classes/webeecamtrial.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/classes/webeecamtrial.ap_
android_merged_manifest=$manifest
PROPS
