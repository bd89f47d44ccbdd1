#!/bin/bash
# Unpacks the aars that Maven copied to target/aars (classes into target/classes, or
# target/test-classes for test ones), makes R and target/resources.ap_ with Debian's aapt from
# src/main/res and each aar's res, and writes the test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=()
PKGS=()
for f in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    case $f in */aars/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    if [ "$out" = "$T/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prisaria.zydshoper
PROPS
