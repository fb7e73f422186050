#!/usr/bin/env bash
# Makes R.java and the packaged resources (target/res/resources.ap_) with Debian's aapt, and tells
# Robolectric where they are (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
aar=libs/target/aar
mkdir -p target/generated-sources/r target/res target/test-classes/com/android/tools src/main/assets
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.recyclerview:android.support.compat \
  -M src/main/AndroidManifest.xml -S src/main/res -S $aar/recyclerview-v7/res -S $aar/support-compat/res \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/res/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/res/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.bravimex.weather
PROPS
