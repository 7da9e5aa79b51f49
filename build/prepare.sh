#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: puts the AARs' classes on the class path,
# bundles the assets (with Leaflet and jQuery from npm), and has Debian's aapt write R and the resource
# package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/android $T/assets
RES=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    rm -rf $T/classes/META-INF
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
done
rm -rf $T/assets && mkdir -p $T/assets
cp -r src/main/assets/. $T/assets/
if [ ! -f $T/npm/node_modules/jquery/dist/jquery.min.js ]; then
  npm install --silent --no-audit --no-fund --prefix $T/npm leaflet@1.9.4 jquery@3.7.1 >/dev/null
fi
mkdir -p $T/assets/leaflet && cp -r $T/npm/node_modules/leaflet/dist/. $T/assets/leaflet/
cp $T/npm/node_modules/jquery/dist/jquery.min.js $T/assets/
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A $T/assets -J $T/generated-sources/r -F $T/android/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.transition:android.support.mediacompat:android.support.v7.cardview
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/android/resources.ap_
android_custom_package=hu.jalmetra.bajasomborgreenways
P
