#!/usr/bin/env bash
# Called by Maven in generate-sources: puts the AARs' classes on the class paths and makes R and
# the resource apk with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
build=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r" "$build/aar/x"
res=() pkgs=()
for scope in main test; do
  [ "$scope" = main ] && out="$build/classes" || out="$build/test-classes"
  for aar in "$build"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    x="$build/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" = main ]; then
      [ -d "$x/res" ] && res+=(-S "$x/res")
      if [ -s "$x/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" -S src/main/res "${res[@]}" \
  -A src/main/assets ${extra:+--extra-packages "$extra"}
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$build" && pwd)/resources.ap_
android_custom_package=com.prinevan.eatwhereman
PROPS
