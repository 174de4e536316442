#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts each unpacked AAR's classes.jar into the class output,
# links src/main/res with every AAR's res/ through Debian's aapt (R classes and the resource apk), and
# writes com/android/tools/test_config.properties so that Robolectric reads those binary resources.
# Usage: tools/android-resources.sh <build directory>   (Maven's generate-sources phase calls it)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
aars=$out/aars
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

# each AAR (copied by Maven to aar-files/) unpacked into aars/<groupId>.<artifactId>/
for aar in "$out"/aar-files/*.aar; do
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
done
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/generated-resources/robolectric/com/android/tools"
res_args=() packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  # androidx.test:monitor is a test dependency: surefire adds its classes.jar itself
  [ "$name" = androidx.test.monitor ] || { [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" >/dev/null; }
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
  fi
done
packages+=(com.brilazo.user com.pridelin.update)
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$out/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

cat > "$out/generated-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.brilazo.daguzhe
PROPS
