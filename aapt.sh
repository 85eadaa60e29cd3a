#!/bin/bash
# Run by Maven (generate-sources, in the project dir) after the AARs were copied to target/aar/*.aar:
# AAR classes -> target/classes; aapt -> R.java for the app and each library with resources, plus
# the resource apk; then the Build-System-API config that Robolectric reads (binary resources).
set -euo pipefail
command -v aapt >/dev/null || { echo "aapt.sh: run apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  if [ -d "$d"/res ]; then
    res+=(-S "$d"/res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
# the checked-in com.vallafen.gryphon.Manifest mirrors the permission aapt writes again
rm -f $T/generated-sources/r/com/vallafen/gryphon/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.vallafen.gryphon
P
