#!/bin/bash
# Links src/main/res with the resources of the unpacked AARs into target/resources.ap_ and
# generates the R classes of the libraries' packages (the app's own R stays in src/main/java).
set -e
cd "$(dirname "$0")"
LIBS=android-libs/target/aar
OUT=target/generated-sources/r
rm -rf "$OUT" && mkdir -p "$OUT"
sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' $LIBS/*/res/values*/*.xml
ARGS=(); PKGS=()
for m in $LIBS/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  [ -d "$d/res" ] || continue
  ARGS+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$m" | cut -d'"' -f2)")
done
# API-31 attributes that Debian's framework-res (API 29) lacks are left out of aapt's copy only.
mkdir -p target/aapt
sed '/android:dataExtractionRules=/d' src/main/AndroidManifest.xml > target/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M target/aapt/AndroidManifest.xml -S src/main/res "${ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$OUT" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
rm -f "$OUT/com/example/mgapp/R.java"
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
