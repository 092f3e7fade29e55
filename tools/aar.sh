#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Maven puts no AAR on a class path, so this unpacks the
# copied AARs (target/aars, target/test-aars) over the class paths, makes R with Debian's aapt, packages
# the resources for Robolectric and writes Robolectric's test_config.properties.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/robolectric" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for a in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  [ -e "$a" ] || continue
  rm -rf "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
done
for d in "$t"/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in "$t"/test-aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/robolectric/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/robolectric/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.mellenia.jindianname
PROPS
