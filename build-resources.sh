#!/usr/bin/env bash
# Run by Maven (generate-sources), after the AARs are copied to target/aars and target/test-aars.
# Unpacks them and puts each one's classes.jar on the class path, makes R and the resource APK with
# Debian's aapt, and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
    "$target/generated-test-resources/com/android/tools"

for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in "$target"/aars/*/classes.jar; do unzip -qo "$jar" -d "$target/classes"; done
for jar in "$target"/test-aars/*/classes.jar; do unzip -qo "$jar" -d "$target/test-classes"; done

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

base=$(pwd)
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=me.dekh.bhai
EOF
