#!/bin/bash
# Puts the classes of the AAR dependencies on the class path and makes R and the resource table.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=(); pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=system.optimizer
P
