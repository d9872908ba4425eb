#!/usr/bin/env bash
# Prepares what an Android build would: the support library's classes and resources from its
# AARs, R from src/main/res made by aapt, and the test config that tells Robolectric where
# the resources and the manifest are. Called by Maven in generate-sources.
# Arguments: the client's application id, the framework-res.apk that aapt links against, the
# build folder.
set -euo pipefail
APP_ID="$1"
FRAMEWORK="$2"
T="$3"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"

# The manifest as this client build has it: the package and ${applicationId} are the client's
# application id.
sed -e "s/package=\"[^\"]*\"/package=\"$APP_ID\"/" -e "s/\${applicationId}/$APP_ID/g" src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar-res/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$T/AndroidManifest.xml" --rename-manifest-package "$APP_ID" \
    -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    --custom-package com.welmevan.ubsService \
    --extra-packages "$extra" \
    -F "$T/resources.ap_"

for aar in "$T"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar-res/test-$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done

abs=$(cd "$T" && pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$abs/resources.ap_
android_merged_manifest=$abs/AndroidManifest.xml
android_custom_package=com.welmevan.ubsService
PROPS
